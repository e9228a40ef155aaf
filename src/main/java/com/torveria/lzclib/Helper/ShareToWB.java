/*
 * Builds a Weibo multi-message from one ShareData and hands it to a WbShareHandler that is created
 * anew on each share call. The data's type decides which parts are filled: text for TEXT and
 * TEXT_AND_IMG, an image for IMG and TEXT_AND_IMG, and a local video file for VIDEO. The handler
 * stays in a field so the caller can fetch it afterwards through getWbShareHandler.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.File;

/**
 * description: 分享到微博
 */

public class ShareToWB {
    private ShareFacade.ShareData shareData;
    private static final String TAG = "ShareFacade_WB";
    /**
     * Null until share runs; each share call replaces it with a new registered handler.
     */
    private WbShareHandler wbShareHandler;

    public ShareToWB(ShareFacade.ShareData shareData) {
        this.shareData = shareData;
    }

    public void share(Activity context) {
        //如果需要分享到微博必须要执行的操作
        wbShareHandler = new WbShareHandler(context);
        wbShareHandler.registerApp();
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        if (shareData.type == ShareFacade.ShareData.ShareDateType.TEXT
                || shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {
            TextObject textObject = new TextObject();
            textObject.text = shareData.shareContent;
            weiboMessage.textObject = textObject;
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.IMG
                || shareData.type == ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG) {

            ImageObject mediaObject = new ImageObject();
            // The local path wins; shareImgPath is used only when StringManagerUtil.CheckNull
            // flags shareImgPathLocal.
            mediaObject.imagePath = StringManagerUtil.CheckNull(shareData.shareImgPathLocal)
                    ? shareData.shareImgPath : shareData.shareImgPathLocal;
            weiboMessage.imageObject = mediaObject;
        }

        if (shareData.type == ShareFacade.ShareData.ShareDateType.VIDEO) {
            VideoSourceObject videoSourceObject=new VideoSourceObject();
            // videoPath is read as a local file path and turned into a file URI.
            videoSourceObject.videoPath= Uri.fromFile(new File(shareData.videoPath));
            weiboMessage.videoSourceObject=videoSourceObject;
        }

        //是否通过微博客户端进行分享
        wbShareHandler.shareMessage(weiboMessage, false);
    }

    public WbShareHandler getWbShareHandler() {
        return wbShareHandler;
    }
}
