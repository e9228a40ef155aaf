/*
 * Runs script in a WebView's page and, on top of that, adds CSS by injecting a script that appends
 * a style element.
 */
package com.torveria.lzclib.Untils;

import android.os.Build;
import android.webkit.WebView;

public class WebViewUntil {

    /** Runs js in the page shown by webView. */
    public static void loadJavaScript(WebView webView, String js) {
        if (webView == null || js == null) {
            return;
        }
        // evaluateJavascript exists only from API 19; before that, script runs through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    /** Adds css to the page as a style element. */
    public static void addCss(WebView webView, String css) {
        if (css == null) {
            return;
        }
        // Backslashes are escaped first so the added ones are not doubled; then quotes and
        // newlines, so the css fits in a single-quoted JS string, e.g. a'b becomes a\'b.
        String quoted = css.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "");
        loadJavaScript(webView, "(function(){var s=document.createElement('style');s.type='text/css';"
                + "s.appendChild(document.createTextNode('" + quoted + "'));"
                + "(document.head||document.documentElement).appendChild(s);})()");
    }
}
