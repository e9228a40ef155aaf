// Stand-in for the QQ Connect SDK's Tencent: sharing to QQ or Qzone needs the QQ app, which is not
// here. This takes the share request, keeps it readable (getLastShareParams, isLastShareToQzone),
// and reports its outcome to the listener on the main thread: onError when the request lacks
// what a share needs (title, and the link or image its req_type asks for), onComplete otherwise.
// onActivityResultData hands a returned result (OK or cancelled) to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Tencent {
    private static Bundle lastShareParams;
    private static boolean lastShareToQzone;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The activity is ignored here, while the QQ Connect SDK starts QQ's share screen from it.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, false, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, true, listener);
    }

    private void share(Bundle params, boolean toQzone, final IUiListener listener) {
        lastShareParams = new Bundle(params);
        lastShareToQzone = toQzone;
        final String error = check(params);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(new UiError(-6, error, null));
                } else {
                    listener.onComplete(null);
                }
            }
        });
    }

    /** The reason a share request cannot be sent, or null. */
    private String check(Bundle params) {
        if (TextUtils.isEmpty(appId) || "0".equals(appId)) {
            return "no QQ app id";
        }
        if (TextUtils.isEmpty(params.getString("title"))) {
            return "title is missing";
        }
        int reqType = params.getInt("req_type", 0);
        if (reqType == 1 && TextUtils.isEmpty(params.getString("targetUrl"))) {
            return "targetUrl is missing";
        }
        if (reqType == 5 && params.get("imageLocalUrl") == null && params.get("imageUrl") == null) {
            return "image is missing";
        }
        if (reqType != 1 && reqType != 5) {
            return "unsupported req_type " + reqType;
        }
        return null;
    }

    /**
     * requestCode is not checked here, so any result counts as a QQ result and true is returned
     * whenever there is a listener; the QQ Connect SDK handles only its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data == null ? null : data.getExtras());
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static Bundle getLastShareParams() {
        return lastShareParams;
    }

    public static boolean isLastShareToQzone() {
        return lastShareToQzone;
    }
}
