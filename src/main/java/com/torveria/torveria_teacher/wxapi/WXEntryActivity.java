/*
 * Passes each WeChat SDK response, with this activity, to ShareManager, then closes the activity.
 */
package com.torveria.torveria_teacher.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.torveria.lzclib.Activity.WXEntryActivityDefault;
import com.torveria.lzclib.Helper.ShareManager;

public class WXEntryActivity extends WXEntryActivityDefault {
    @Override
    public void onResp(BaseResp resp) {
        ShareManager.onWXCallbackDo(this, resp);
        // Runs after the callback, so the handler still receives an unfinished activity.
        finish();
    }
}
