package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Helper.ShareManager;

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
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, ShareManager.getWXAppId(this), false).handleIntent(intent, this))
            finish();
    }

    /** WeChat asks nothing of this app. */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }
}
