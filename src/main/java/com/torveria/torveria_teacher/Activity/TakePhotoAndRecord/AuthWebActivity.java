/*
 * Shows a page in the inherited WebActivity, registering a load callback whose four handlers do
 * nothing. The screen closes itself in onRestart, so whenever the user comes back to it after it
 * was stopped it finishes instead of showing the page again. showWeb starts it with the page
 * description under the "data" extra.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;

public class AuthWebActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragment comes from WebActivity and has to be set by super.onCreate before this call.
        fragment.setLoadWebCallback(new WebFragment.LoadWebCallback() {
            @Override
            public void onStartLoad(String url) {
            }

            @Override
            public void onCompleteLoad(String url) {
            }

            @Override
            public void onFinishSetting(WebView webView) {

            }

            @Override
            public void onThrowNewUri(Uri uri) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    public static void showWeb(Context context, WebFragment.Data data) {
        Intent intent = new Intent();
        intent.setClass(context, AuthWebActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
