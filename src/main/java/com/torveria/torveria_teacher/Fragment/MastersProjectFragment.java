/*
 * A WebFragment whose WebView gains a JavaScript bridge as soon as the base class reports its
 * settings are done. The start, complete and new-URI load callbacks are left empty, so those
 * events get no handling here.
 */
package com.torveria.torveria_teacher.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.torveria_teacher.Business.MastersProjectWebInterface;

/**
 * The masters project (名师工程) web tab of Find. Its page asks window.mastersProject.isOpen()
 * before it opens a project: a parent with no child is sent to add one first.
 */
public class MastersProjectFragment extends WebFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before super.onCreateView runs, so the callback is already in place when the base
        // class creates and configures its WebView.
        setLoadWebCallback(new LoadWebCallback() {
            @Override
            public void onFinishSetting(WebView webView) {
                // The second argument becomes the global object name seen by page scripts.
                // Renaming it breaks every call the page makes to the bridge.
                webView.addJavascriptInterface(new MastersProjectWebInterface(getActivity()), "mastersProject");
            }

            @Override
            public void onStartLoad(String url) {
            }

            @Override
            public void onCompleteLoad(String url) {
            }

            @Override
            public void onThrowNewUri(Uri uri) {
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
