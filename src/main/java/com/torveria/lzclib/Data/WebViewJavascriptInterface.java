/*
 * Base for the page-specific Java side of a WebFragment. Its lifecycle runs in this order: made
 * with no arguments, then init, then setParams, then the load callbacks, then destroy. Subclasses
 * reach the page through the protected context, web view and bridge fields.
 */
package com.torveria.lzclib.Data;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.JsBridge.JsBridgeHelper;

/**
 * The page-specific Java side of a WebFragment: WebFragment makes it by class name (so a public
 * no-argument constructor), gives it the activity, the web view and the JS bridge, and reports
 * the page's loading to it.
 */
public abstract class WebViewJavascriptInterface implements WebFragment.LoadWebCallback {
    protected Context context;
    protected WebView webView;
    protected JsBridgeHelper jsBridgeHelper;

    public WebViewJavascriptInterface() {
    }

    /** Runs right after it is made, before setParams. */
    public void init() {
    }

    public void setParams(Activity activity, WebView webView, JsBridgeHelper jsBridgeHelper) {
        // The activity is kept as the context.
        this.context = activity;
        this.webView = webView;
        this.jsBridgeHelper = jsBridgeHelper;
    }

    /** The page's view is going; drop the references to it. */
    public void destroy() {
        // After destroy all three fields are null, so code that runs later must not rely on them.
        context = null;
        webView = null;
        jsBridgeHelper = null;
    }
}
