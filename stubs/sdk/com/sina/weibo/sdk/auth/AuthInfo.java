// Stand-in for the Weibo SDK 4.x AuthInfo: the app's Weibo key given at start (the redirect URL
// and scope matter only to Weibo's sign-in, which is not here).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
