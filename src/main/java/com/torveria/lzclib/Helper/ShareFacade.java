/*
 * Picks a platform helper for a share request and keeps it for the result. share stores the
 * activity and data, then builds ShareToQQ, ShareToWX or ShareToWB. The QQ and WX types each pass
 * mode 0 or 1 to the same helper, along with the app id read by ShareManager. onActivityResult
 * later forwards activity results to the Tencent SDK, using the stored activity as listener.
 */
package com.torveria.lzclib.Helper;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Activity.ShareActivity;

import java.io.Serializable;

/**
 * 分享外观
 */
public class ShareFacade {

   private static final String TAG = "ShareFacade";

   /**
    * Serializable, so the whole object can travel as an Intent or Bundle extra.
    */
   public static final class ShareData implements Serializable{

      public enum ShareDateType{
         TEXT, IMG, TEXT_AND_IMG,VIDEO
      }
      /**
       * Decides which fields ShareToQQ reads; for example, IMG uses only shareImgPathLocal among
       * the image fields.
       */
      public ShareDateType type;
      //分享的数据内容
      public String shareContent;//分享的数据内容
      public String shareUrl;//分享的链接地址
      public String shareImgPathLocal;//分享的本地图片路径
      public String shareImgPath;//分享的网络图片路径地址
      public String videoPath;//分享的视频网络地址
      public int smallImgRes;//压缩过的小图
      //---------------------------------

      //QQ平台必须传入的数据
      public String appName;
      public String title;      //必须，分享标题

      public ShareData(ShareDateType type,String appName,String title) {
         this.type = type;
         this.appName = appName;
         this.title = title;
      }

   }





   private ShareToQQ shareToQQ;
   private ShareToWX shareToWX;
   private ShareToWB shareToWB;

   public enum ShareType implements Serializable{
      TYPE_QQ,
      TYPE_WX,
      TYPE_WB,
      TYPE_QQ_ZONE,
      TYPE_WX_Circle
   }

   /**
    * 分享
    * @param context
    * @param shareType 分享类型
    * @param shareData 分享的数据
    */
   public void share(ShareActivity context ,  ShareType shareType , ShareData shareData) {
      this.context = context;
      this.shareData = shareData;

      switch (shareType) {
         case TYPE_QQ:
            // The activity is also passed as the QQ result listener, so ShareActivity has to
            // implement IUiListener.
            shareToQQ = new ShareToQQ(this.shareData, context);
            shareToQQ.share(context,0, ShareManager.getQQAppId(context));
            break;
         case TYPE_WX:
            shareToWX = new ShareToWX(this.shareData);
            shareToWX.share(context, 0, ShareManager.getWXAppId(context));
            break;
         case TYPE_WB:
            shareToWB = new ShareToWB(this.shareData);
            shareToWB.share(context);
            break;
         case TYPE_WX_Circle:
            shareToWX = new ShareToWX(this.shareData);
            shareToWX.share(context, 1, ShareManager.getWXAppId(context));
            break;
         case TYPE_QQ_ZONE:
            shareToQQ = new ShareToQQ(this.shareData, context);
            // Uses the same helper as TYPE_QQ; mode 1 makes ShareToQQ take its zone path instead
            // of the friend path.
            shareToQQ.share(context,1, ShareManager.getQQAppId(context));
            break;
      }
   }

   private ShareActivity context;
   private ShareData shareData;

   public ShareFacade() {
   }

   public ShareData getShareData() {
      return shareData;
   }

   public void setShareData(ShareData shareData) {
      this.shareData = shareData;
   }

   /**
    * 分享回调
    * @param requestCode
    * @param resultCode
    * @param data
    */

   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Forwards only once this facade has made a QQ share, since only then is a QQ helper stored.
      if (shareToQQ != null) {
         Tencent.onActivityResultData(requestCode, resultCode, data
         , context);
      }
   }

   public ShareToQQ getShareToQQ() {
      return shareToQQ;
   }

   public ShareToWB getShareToWB() {
      return shareToWB;
   }

   public ShareToWX getShareToWX() {
      return shareToWX;
   }
}
