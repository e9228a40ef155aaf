/*
 * Runs one share through ShareFacade and reports its outcome back by broadcast. share() packs the
 * share type, the share data and the caller's context tag into an intent. onCreate starts the
 * share, or closes at once if either the type or the data is missing. Results arrive through the
 * Weibo callbacks, the Tencent IUiListener callbacks, onActivityResult, or a new intent carrying a
 * WeChat response bundle. Each outcome sends one broadcast, whose action is the callback action
 * plus the tag, and then finishes the screen.
 */
package com.torveria.lzclib.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Untils.StringManagerUtil;

public class ShareActivity extends AppCompatActivity implements WbShareCallback, IUiListener {

    /**
     * Receivers listen for this action joined with their own tag, so only the activity that
     * started the share gets its result.
     */
    public static final String SendMsgCallBackAction = "com.torveria.share_activity_callback_action";
    public static final String Status = "status";
    public static final String StatusErrorStr = "statusErrorStr";
    public static final String ShareWxCallBackData = "share_wx_callback_data";
    private ShareFacade shareFacade;
    private String shareTag;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Any link in this chain may be null; when no Weibo handler exists, the intent goes
        // straight to the WeChat handling below.
        if (shareFacade != null && shareFacade.getShareToWB() != null && shareFacade.getShareToWB().getWbShareHandler() != null) {
            shareFacade.getShareToWB().getWbShareHandler().doResultIntent(intent, this);
        }
        /*分享到微信后的效果处理*/
        // A Weibo result has already been reported and finished the screen: no WeChat failure after it.
        if (!isFinishing())
            handIntentByWX(intent);
    }

    private void handIntentByWX(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(ShareWxCallBackData);
            if (bundle != null) {
                ShowMessageFromWX.Resp resp = new ShowMessageFromWX.Resp(bundle);
                // An errCode of 0 means success and ERR_USER_CANCEL means cancel; any other code
                // is a failure that carries the response's errStr.
                if (resp.errCode == 0) {
                    //成功
                    shareSucceed();
                    return;
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    //取消
                    shareCancel();
                    return;
                } else {
                    shareFail(resp.errStr);
                    return;
                }
            }
        }
        // A null intent, or one without the WeChat bundle, is reported as a failure with the code
        // "-100000".
        shareFail("-100000");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave before a result is broadcast; every other key
        // keeps its default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shareFacade = new ShareFacade();
        ShareFacade.ShareType shareType = (ShareFacade.ShareType) getIntent().getSerializableExtra("shareType");
        ShareFacade.ShareData shareData = (ShareFacade.ShareData) getIntent().getSerializableExtra("shareData");
        // If the extra is absent, the tag is null and the broadcast action ends in the text
        // "null".
        shareTag = getIntent().getStringExtra("share_tag");

        if (shareType != null && shareData != null) {
            shareFacade.share(this, shareType, shareData);
        } else {
            // Closes without sending any broadcast, so the caller hears nothing.
            finish();
        }
    }

    public static void share(Activity context, ShareFacade.ShareType shareType, ShareFacade.ShareData shareData) {
        Intent intent = new Intent();
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareData", shareData);
        // The tag is what lets the caller's receiver match the action built in the three result
        // methods.
        intent.putExtra("share_tag", StringManagerUtil.getContextTag(context));
        intent.setClass(context, ShareActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onCreate always creates shareFacade before any activity result can arrive.
        shareFacade.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWbShareSuccess() {
        shareSucceed();
    }

    @Override
    public void onWbShareCancel() {
        shareCancel();
    }

    @Override
    public void onWbShareFail() {
        // The Weibo failure callback gives no error text, so an empty string is sent.
        shareFail("");
    }

    @Override
    public void onComplete(Object o) {
        shareSucceed();
    }

    @Override
    public void onError(UiError uiError) {
        shareFail(uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        shareCancel();
    }

    /***  分享成功 */
    private void shareSucceed() {
        Intent intent = new Intent();
        intent.setAction(SendMsgCallBackAction + shareTag);
        // Status is 0 for success, 1 for cancel and 2 for failure; only a failure adds
        // StatusErrorStr.
        intent.putExtra(Status, 0);
        sendBroadcast(intent);
        finish();
    }

    private void shareFail(String errorCode) {
        Intent intent = new Intent();
        intent.putExtra(Status, 2);
        intent.setAction(SendMsgCallBackAction + shareTag);
        intent.putExtra(StatusErrorStr, errorCode);
        sendBroadcast(intent);
        finish();
    }

    /***  分享取消 */
    private void shareCancel() {
        Intent intent = new Intent();
        intent.putExtra(Status, 1);
        intent.setAction(SendMsgCallBackAction + shareTag);
        sendBroadcast(intent);
        finish();
    }


}
