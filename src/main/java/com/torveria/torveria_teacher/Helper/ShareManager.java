/*
 * Sends a web page link to WeChat or QQ through their SDKs. shareToWeChat builds a webpage message
 * with the app icon as thumbnail and picks the target scene from type; shareToQQ creates a Tencent
 * instance and posts a parameter Bundle, with outcomes reported to a BaseUiListener. A null title
 * falls back to a string resource on both paths, while QQ also falls back for a null summary and
 * URL. Neither method checks whether the request was accepted.
 */
package com.torveria.torveria_teacher.Helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.torveria_teacher.R;

public class ShareManager {

    /**
     * Type 1 maps to scene 1 and type 2 to scene 2; any other value, such as 0 or 5, gives 0. In
     * the WeChat SDK these are the timeline, favorites and chat scenes.
     */
    private static int getSceneByType(int type) {
        int ret = 0;
        switch (type) {
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            default:
                break;
        }
        return ret;
    }

    private static String buildTransaction(final String type) {
        // The result is the type prefix followed by the current millisecond clock, or the clock
        // alone for a null type, so each request gets a distinct transaction id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Logs the error code and message; completion and cancellation are ignored.
     */
    public static class BaseUiListener implements IUiListener {
        Context context;

        public BaseUiListener(Context context) {
            this.context = context;
        }

        @Override
        public void onComplete(Object result) {
        }

        @Override
        public void onError(UiError error) {
            Log.i("lzc", error.errorCode + " " + error.errorMessage);
        }

        @Override
        public void onCancel() {

        }
    }

    public static void shareToWeChat(Context context, int type, String url, String title, String content) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.description = content;
        // Only the title has a fallback; a null content leaves the description null.
        msg.title = title == null ? context.getResources().getString(R.string.share_title) : title;
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico);
        // The thumbnail is the app icon resource, decoded and turned into bytes on every call.
        msg.thumbData = FileUntil.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = getSceneByType(type);
        api.sendReq(req);
    }

    public static void shareToQQ(Activity context,BaseUiListener baseUiListener, String url, String title, String content) {
        // A new Tencent instance is created for each share.
        Tencent mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", context);
        share(context, mTencent, baseUiListener, url, title, content);
    }

    private static void share(Activity context, Tencent mTencent, BaseUiListener listener, String url, String title, String content) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title == null ? context.getResources().getString(R.string.share_title) : title);
        // Each null argument falls back to its own string resource, so a caller may pass only a
        // URL and still get a full share card.
        params.putString("summary", content == null ? context.getResources().getString(R.string.share_content) : content);
        params.putString("targetUrl", url == null ? context.getResources().getString(R.string.share_url) : url);
        params.putString("appName", context.getString(R.string.app_name));
        // QQ always gets this fixed remote logo image, not the local icon used for WeChat.
        params.putString("imageUrl", "http://assets.example/uploads/appupdate/app_logo1.0.png");
        mTencent.shareToQQ(context, params, listener);
    }
}
