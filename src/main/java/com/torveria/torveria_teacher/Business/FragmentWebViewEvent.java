/*
 * Drives a WebView inside a ParentView state container. For a null url, the web view is hidden and
 * nothing loads; otherwise it is configured and loaded. MyWebViewClient moves the ParentView
 * between Loading, Normal and Error as pages start, finish or fail. After a clean finish, a script
 * reports the document height to HeightGetter, which sets ChildWebView's real height. Both script
 * bridges post their work to handler, and destroy releases the WebView and drops queued posts.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torveria.lzclib.Activity.PlayVideoActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ChildWebView;

public class FragmentWebViewEvent {

    /**
     * The last document height reported by script, in CSS pixels.
     */
    private int extraHeight = 0;
    public View root;
    public WebView webView;
    public ParentView parentView;
    /**
     * Created on the constructing thread, so the bridge work posted to it runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    public String url;
    private Context context;
    /**
     * density * 2 / 2 equals density; it converts the script's CSS pixels into device pixels.
     */
    private float scale = ScreenData.density * 2 / 2;


    public FragmentWebViewEvent(View root, String url, final Context context) {
        this.context = context;
        this.root = root;
        this.url = url;
        webView = (WebView) root.findViewById(R.id.web_view);
        parentView = (ParentView) root.findViewById(R.id.parent_view);
        ((DefaultParentState) parentView.getParentState()).setNullRefreshText("");
        ((DefaultParentState) parentView.getParentState()).setNetFailRefreshText("");
        // A refresh shows Loading again and reloads the same url.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                loadData();
            }
        });
        // With a null url, no clients or script bridges are installed and no load starts.
        if (StringManagerUtil.CheckNull(url)) {
            webView.setVisibility(View.GONE);
            parentView.setstaus(ParentView.Staus.Normal);
        } else {
            webView.setScrollContainer(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Cached content is used first, and the network only when nothing is cached.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.setWebViewClient(new MyWebViewClient());
            // Page progress drives the ParentView's progress display without animation.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    ((DefaultParentState) parentView.getParentState()).setProgressNoAnim(newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Returning true consumes every long press, so the WebView's own long-press handling
            // never runs.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // The names "jo" and "fin" are the window objects called by the scripts injected in
            // onPageFinished and onPageStarted.
            webView.addJavascriptInterface(new HeightGetter(), "jo");
            webView.addJavascriptInterface(new FinishGetter(), "fin");
            loadData();
        }
    }

    public void loadData() {
        webView.loadUrl(url);
    }

    public void destroy() {
        // Removing all callbacks stops any queued height or finish runnable from running after
        // destroy.
        webView.destroy();
        handler.removeCallbacksAndMessages(null);
    }

    private class FinishGetter {
        @JavascriptInterface
        public void finish() {
            // JavascriptInterface methods run on a WebView background thread, so the work is
            // posted to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("WebViewEvent", "finishLoadByJS");
                }
            });
        }
    }

    private class HeightGetter {
        @JavascriptInterface
        public void run(final String height) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer.valueOf throws on a non-integer string; the injected script sends
                    // document.body.scrollHeight as a string.
                    extraHeight = Integer.valueOf(height);
                    // For example, at density 3, a height of 1000 gives 3000 pixels plus 50*3 =
                    // 150 of padding, so the real height becomes 3150.
                    Log.i("WebViewEvent", "extraHeightextraHeightJSSSS " + (extraHeight * scale) + "---" + scale);
                    ((ChildWebView) webView).setRealHeight((int) (extraHeight * scale + 50 * ScreenData.density));
                    // requestLayout makes the new real height take effect.
                    webView.requestLayout();
                }
            });
        }
    }

    /**
     * Installed per WebView; its error flag is shared across the callbacks of one page load.
     */
    public class MyWebViewClient extends WebViewClient {
        /**
         * Set by failures and cleared in onPageStarted, so onPageFinished can tell whether this
         * load failed.
         */
        private boolean error = false;

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
            Log.i("WebViewEvent", "newScale" + newScale);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            Log.i("WebViewEvent", "onPageCommitVisible");
            super.onPageCommitVisible(view, url);
        }

        /**
         * A link whose query has a=video_fancybox opens the video player at a fixed video-library
         * address built from its id. Every other URL loads in the same WebView, and the method
         * returns true on both paths.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!StringManagerUtil.CheckNull(url)) {
                Uri uri = Uri.parse(url);
                String action = uri.getQueryParameter("a");
                if (action != null && action.equals("video_fancybox")) {
                    String id = uri.getQueryParameter("id");
                    PlayVideoActivity.playVideo(context, "http://media.example/uploads/video_library/video/" + id + ".mp4", 0);
                    return true;
                }
            }
            view.loadUrl(url);
            Log.i("WebViewEvent", "shouldOverrideUrlLoading");
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clearing the flag per page lets a reload after an error reach Normal again.
            error = false;
            Log.i("WebViewEvent", "onPageStarted");
            parentView.setstaus(ParentView.Staus.Loading);
            // Sets window.onload to call fin.finish, which only logs.
            webView.loadUrl("javascript:window.onload=function(){window.fin.finish();}");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.i("WebViewEvent", "onPageFinished");

            // When the load failed, this step is skipped, so the Error state stays visible.
            if (!error) {
                // A zero delay queues the work after the current callback. It switches to Normal,
                // then asks the page for its scroll height through "jo".
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parentView.setstaus(ParentView.Staus.Normal);
                        webView.loadUrl("javascript:window.jo.run(document.body.scrollHeight+'');");
                    }
                }, 0);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The older overload flags every error it reports and shows the Error state.
            error = true;
            parentView.setstaus(ParentView.Staus.Error);
        }

        /**
         * This overload only calls super; only the older overload and the main frame's HTTP errors
         * set the error state.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only a main-frame HTTP error changes state; errors on subresources leave the page as
            // it is.
            if (request.isForMainFrame()) {
                error = true;
                parentView.setstaus(ParentView.Staus.Error);
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
