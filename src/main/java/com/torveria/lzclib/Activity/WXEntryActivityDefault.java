/*
 * Passes each launch intent to an API object built with the app id from the manifest meta-data:
 * the first intent in onCreate, later ones in onNewIntent. handleIntent dispatches to onReq or
 * onResp. If it does not accept the intent, the screen closes at once. onReq finishes, and the
 * subclass's onResp handles the answer.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The base of the app's wxapi.WXEntryActivity, the screen WeChat starts with its answer: it hands
 * the intent to the WeChat API, which calls onResp (written by the subclass) or onReq.
 */
public abstract class WXEntryActivityDefault extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent from then on.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The third argument, false, creates the API object without the signature check.
        if (!WXAPIFactory.createWXAPI(this, getWXAppId(), false).handleIntent(intent, this))
            finish();
    }

    /** The "wx_appId" meta-data of the application, as ShareManager registers it. */
    private String getWXAppId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the application has no meta-data or no "wx_appId" key.
            return info.metaData == null ? null : info.metaData.getString("wx_appId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** WeChat asks nothing of this app. */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }
}
