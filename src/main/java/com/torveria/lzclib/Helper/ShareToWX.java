/*
 * Sends one ShareData to WeChat as a SendMessageToWX request through an IWXAPI built for the given
 * app id. share fills a WXMediaMessage with title and description, then attaches one media object
 * chosen by the data's type: plain text, a bitmap decoded from the local image path, a web page
 * link for TEXT_AND_IMG, or a video URL. Image loading errors are printed, and the request is
 * still sent with whatever the message holds.
 */
package com.torveria.lzclib.Helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.File;

/**
 * description: 微信分享
 */

public class ShareToWX {
    private ShareFacade.ShareData shareData;
    private static final String TAG = "ShareFacade_WX";

    public ShareToWX(ShareFacade.ShareData shareData) {
        this.shareData = shareData;
    }

    /**
     * type picks the scene through getSceneByType. wexinId is passed to createWXAPI as the app
     * id.
     */
    public void share(Context context, int type, String wexinId) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, wexinId);
        WXMediaMessage msg = new WXMediaMessage();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives the request a transaction string made of share_wx followed by the current
        // milliseconds.
        req.transaction = buildTransaction("share_wx");
        req.scene = getSceneByType(type); //  SendMessageToWX.Req.WXSceneTimeline 分享到朋友圈
        // The message is attached before it is filled; the fields set below still reach the
        // request because req.message refers to the same object.
        req.message = msg;      // 填入之前初始化的WXMediaMessage

        msg.title = shareData.title;
        msg.description = shareData.shareContent;


        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = msg.description;
            msg.mediaObject = textObj;
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.IMG) {
            try {
                // Only shareImgPathLocal is used here, not the remote path, and 512 by 512 are
                // passed as the size arguments.
                Bitmap bitmap= FileUntil.getBitmapFromUri(context,
                        Uri.fromFile(new File(shareData.shareImgPathLocal)),512,512);
                // A 50 by 50 copy becomes the thumbnail bytes, while the full bitmap goes into the
                // image object.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 50, 50, true);

                WXImageObject imgObj = new WXImageObject(bitmap);
                msg.mediaObject = imgObj;

                msg.thumbData = FileUntil.bmpToByteArray(thumbBmp, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG
                ||shareData.type == ShareFacade.ShareData.ShareDateType.VIDEO) {
            //设置小图片
            try {
                // Web page and video shares both take their thumbnail from the smallImgRes
                // resource, turned into a URI and decoded with 100 by 100 size arguments.
                msg.thumbData = FileUntil.bmpToByteArray(FileUntil.getBitmapFromUri(
                        context, StringManagerUtil.resToUri(shareData.smallImgRes,context.getResources()),100,100), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareData.shareUrl;
                msg.mediaObject = webpage;
            }

            if (shareData.type == ShareFacade.ShareData.ShareDateType.VIDEO){
                WXVideoObject wxVideoObject =new WXVideoObject();
                wxVideoObject.videoUrl=shareData.videoPath;
                msg.mediaObject=wxVideoObject;
            }
        }

        api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // With share_wx the result is share_wx followed by the millisecond count; a null type
        // yields the count alone, so two calls in the same millisecond get equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** 1:朋友圈, 2:收藏, 其余为会话 */
    private static int getSceneByType(int type) {
        // Session is the fallback, so any type other than 1 or 2, such as 0 or 3, shares to a
        // chat.
        int scene = SendMessageToWX.Req.WXSceneSession;
        switch (type) {
            case 1:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                break;
        }
        return scene;
    }

}
