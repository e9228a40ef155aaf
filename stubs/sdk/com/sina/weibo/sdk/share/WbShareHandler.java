// Stand-in for the Weibo SDK 4.x WbShareHandler: sharing needs the Weibo app, which is not here.
// shareMessage keeps the message readable (getLastMessage) and, as the Weibo app would, answers
// with a new intent to the sharing activity (single top, so it arrives in onNewIntent) carrying
// EXTRA_RESULT: RESULT_SUCCESS when the message has something to post and Weibo was set up
// (WbSdk.install and registerApp), RESULT_FAIL otherwise. doResultIntent turns that extra into the
// callback (RESULT_CANCEL gives onWbShareCancel); an intent without it gives no call.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String EXTRA_RESULT = "_weibo_resp_errcode";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private static WeiboMultiMessage lastMessage;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
        registered = WbSdk.getAuthInfo() != null && !TextUtils.isEmpty(WbSdk.getAuthInfo().getAppKey());
    }

    /**
     * clientOnly is ignored in this stub; in the Weibo SDK it chooses whether a share may fall
     * back from the Weibo app to the web page.
     */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
        boolean hasContent = message.textObject != null && !TextUtils.isEmpty(message.textObject.text)
                || message.imageObject != null && !TextUtils.isEmpty(message.imageObject.imagePath)
                || message.videoSourceObject != null && message.videoSourceObject.videoPath != null;
        final Intent result = new Intent(activity, activity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(EXTRA_RESULT, registered && hasContent ? RESULT_SUCCESS : RESULT_FAIL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(result);
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }

    public static WeiboMultiMessage getLastMessage() {
        return lastMessage;
    }
}
