/*
 * Turns a ShareData into the parameter Bundle the Tencent SDK expects and starts a share to a
 * friend or to the zone. share creates a Tencent instance for the app id and picks the path by
 * mode: 0 goes to friends, anything else to the zone. Both paths throw RuntimeException when
 * required fields are missing. Both also cast the context to Activity, so a non-Activity context
 * fails with ClassCastException. Results go to the IUiListener given at construction.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.util.ArrayList;

/**
 * 分享到QQ
 */

public class ShareToQQ {

   private static final String TAG = "ShareFacade_QQ";

   private ShareFacade.ShareData shareData;
   private IUiListener iUiListener;

   public ShareToQQ(ShareFacade.ShareData shareData, IUiListener iUiListener) {
      this.shareData = shareData;
      this.iUiListener = iUiListener;
   }

   /**
    * 分享到QQ
    * @param ctx
    */
   public void share(Context ctx, int type, String appId) {
      // A new Tencent instance is made on every call from the given app id.
      Tencent mTencent = Tencent.createInstance(appId, ctx);

      if(type == 0){
         shareToQQFriend(ctx, shareData, mTencent);
      }else{
         shareToQQZone(ctx, shareData, mTencent);
      }
   }

   /**
    * 分享给QQ好友
    * @param shareData
    */
   private void shareToQQFriend(Context ctx, ShareFacade.ShareData shareData, Tencent mTencent) {

      // appName and title are required on both paths; the zone path also requires shareUrl.
      if (StringManagerUtil.CheckNull(shareData.appName)
              || StringManagerUtil.CheckNull(shareData.title)) {
         throw new RuntimeException("缺少必要参数");
      }

      Bundle params = new Bundle();
      params.putString("appName", shareData.appName);
      params.putString("title",shareData.title);

      // The type decides req_type and which fields are added. VIDEO matches no branch, so only
      // appName and title are sent.
      if(shareData.type == ShareFacade.ShareData.ShareDateType.TEXT){//纯文本
         params.putInt("req_type", 1);
         params.putString("summary",shareData.shareContent);
         params.putString("targetUrl",shareData.shareUrl);
      }else if(shareData.type == ShareFacade.ShareData.ShareDateType.IMG){
         // For IMG only the local image path is sent; shareImgPath is not used on this path.
         params.putInt("req_type",5);
         params.putString("imageLocalUrl", shareData.shareImgPathLocal);
      }else if(shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG){//混合
         params.putInt("req_type", 1);
         params.putString("summary",shareData.shareContent);
         params.putString("targetUrl",shareData.shareUrl);

         // Example: when shareImgPathLocal passes CheckNull, imageLocalUrl is sent and imageUrl is
         // left out. Otherwise shareImgPath goes in imageUrl.
         if(!StringManagerUtil.CheckNull(shareData.shareImgPathLocal)){
            params.putString("imageLocalUrl", shareData.shareImgPathLocal);
         }else{
            params.putString("imageUrl", shareData.shareImgPath);
         }
      }



      mTencent.shareToQQ((Activity) ctx, params, iUiListener);
   }

   /**
    * 分享到QQ空间
    * @param shareData
    */
   private void shareToQQZone(Context ctx, ShareFacade.ShareData shareData, Tencent mTencent) {
      if (StringManagerUtil.CheckNull(shareData.shareUrl)
              || StringManagerUtil.CheckNull(shareData.appName)
              || StringManagerUtil.CheckNull(shareData.title)) {
         throw new RuntimeException("缺少必要参数");
      }

      // TEXT is refused here rather than sent.
      if(shareData.type == ShareFacade.ShareData.ShareDateType.TEXT){
         throw new RuntimeException("qq空间不支持纯文字");
      }

      Bundle params = new Bundle();
      params.putString("appName", shareData.appName);
      // 标题
      params.putString("title", shareData.title);
      // 跳转URL
      params.putString("targetUrl", shareData.shareUrl);

      // The zone parameters take lists, so the single chosen image is wrapped in a one-element
      // list, with the local path preferred over the network one.
      ArrayList<String> imageurls = new ArrayList<>();

      if(!StringManagerUtil.CheckNull(shareData.shareImgPathLocal)){
         imageurls.add(shareData.shareImgPathLocal);
         // 本地图片路径
         params.putStringArrayList("imageLocalUrl", imageurls);
      }else{
         imageurls.add(shareData.shareImgPath);
         // 网络图片URL
         params.putStringArrayList("imageUrl", imageurls);
      }

      // VIDEO sets no req_type. IMG and TEXT_AND_IMG differ only in req_type and in whether
      // summary is sent.
      if(shareData.type == ShareFacade.ShareData.ShareDateType.IMG){
         params.putInt("req_type", 5);
      }else if(shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG){
         params.putInt("req_type", 1);
         params.putString("summary", shareData.shareContent);
      }

      mTencent.shareToQzone((Activity) ctx, params, iUiListener);

   }

}
