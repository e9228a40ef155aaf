/*
 * Hosts a WebView whose behaviour comes from a serializable Data record read from the fragment
 * arguments under "data", along with an "isDebug" flag. onCreateView reads the arguments,
 * configures views and settings, creates the JsBridgeHelper, and can build a
 * WebViewJavascriptInterface by class name. It then notifies listeners and loads either the html
 * or the url. DefaultWebViewClient sends every navigation to the bridge, to an external app for
 * non-http schemes, or back into the same WebView, and keeps an error flag that decides whether
 * ParentView ends in Normal or Error. Data.isFullLoading chooses between a full-screen loading
 * state and a thin progress bar. The chrome client feeds progress to both and shows JS alerts and
 * confirms with MyDialog.
 */
package com.torveria.lzclib.Fragment;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.JsBridge.JsBridgeHelper;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.Untils.WebViewUntil;
import com.torveria.lzclib.View.CustomProgressBar;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.lzclib.View.ParentView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 用于加载webview
 */
public class WebFragment extends Fragment {
    private static final String TAG = "WebView";
    protected WebView webView;
    protected ParentView parentView;
    private CustomProgressBar progressBar;
    private String currentUrl;
    /**
     * Starts as a default record, so data is never null before arguments are read; initIntentData
     * and startLoadUrl(Data) replace it.
     */
    protected Data data = new Data();
    /**
     * Read from the "isDebug" argument; it only turns on WebView content debugging in initView.
     */
    private boolean isDebug;
    private WebViewJavascriptInterface webViewJavascriptInterface;//javaScript与java交互
    private JsBridgeHelper jsBridgeHelper;
    /**
     * Must be set before onCreateView runs to receive onFinishSetting; set later, it only gets the
     * load and navigation events.
     */
    private LoadWebCallback loadWebCallback;

    public WebFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.comment_fragment_web, container, false);
        // The order matters: initView reads data.isFullLoading, so the arguments are read first;
        // the bridge helper needs webView, initBridgeClass needs the helper, and loadData comes
        // last so listeners can change settings in onFinishSetting before anything loads.
        initIntentData();
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initView(view);
        jsBridgeHelper = new JsBridgeHelper(webView, getActivity());

        initBridgeClass();
        if (loadWebCallback != null)
            loadWebCallback.onFinishSetting(webView);
        if (webViewJavascriptInterface != null)
            webViewJavascriptInterface.onFinishSetting(webView);
        loadData();
        return view;
    }

    /**
     * Builds the interface class named in data through its accessible no-argument constructor;
     * that class must implement WebViewJavascriptInterface. Instantiation or lookup failures are
     * only printed, which leaves the field null and the fragment working without interface hooks.
     * init runs before setParams.
     */
    private void initBridgeClass() {
        if (data.interfaceClass != null)
            try {
                webViewJavascriptInterface = (WebViewJavascriptInterface) Class.forName(data.interfaceClass).newInstance();
                webViewJavascriptInterface.init();
            } catch (java.lang.InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        if (webViewJavascriptInterface != null)
            webViewJavascriptInterface.setParams(getActivity(), webView, jsBridgeHelper);
    }

    @Override
    public void onDestroyView() {
        // Releases the interface while the view is torn down, before onDestroy destroys the
        // WebView itself.
        if (webViewJavascriptInterface != null)
            webViewJavascriptInterface.destroy();
        super.onDestroyView();
    }

    /**
     * 获取传递数据
     */
    private void initIntentData() {
        // Without arguments the current data is kept. If "data" is absent or not a Data, a fresh
        // default replaces it, whose empty url makes loadData show Error in full-screen mode.
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("data");
            isDebug = getArguments().getBoolean("isDebug", false);
            if (serializable != null && serializable instanceof Data)
                data = (Data) serializable;
            else
                data = new Data();
        }
    }

    /**
     * 停止加载页面
     */
    public void stopLoadUrl() {
        // webView is null until onCreateView has run, so calls made before that are ignored.
        if (webView != null)
            webView.stopLoading();
    }

    /**
     * 刷新当前url
     */
    public void refreshUrl() {
        if (webView != null)
            webView.reload();
    }


    /**
     * 返回上一个页面
     */
    public boolean GoBackLast() {
        // Returns true only if a history step was taken; false tells the caller the back press was
        // not used.
        boolean isBack = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isBack = true;
        }
        return isBack;
    }

    /**
     * 前进下一个页面
     */
    public boolean goForward() {
        boolean isForward = false;
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            isForward = true;
        }
        return isForward;
    }

    public Data getData() {
        return data;
    }

    /**
     * 加载新的url
     */
    public void startLoadUrl(String url) {
        // Only the url of the current record changes; if data.html is set, loadData still renders
        // that html rather than the new url.
        data.url = url;
        startLoadUrl(data);
    }

    /**
     * 加载新的webData数据
     */
    public void startLoadUrl(Data webData) {
        // The record is stored even before the view exists; onCreateView then loads it, unless
        // non-null arguments replace it in initIntentData first.
        data = webData;
        if (webView == null)
            return;
        // In full-screen mode the bar is hidden and loadData sets the Loading state. Otherwise the
        // parent goes back to Normal with -1 and the bar shows progress.
        if (data.isFullLoading) {
            progressBar.setVisibility(View.GONE);
        } else {
            parentView.setstaus(ParentView.Staus.Normal, -1);
            progressBar.setVisibility(View.VISIBLE);
        }
        loadData();
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        webView = view.findViewById(R.id.web_view);
        parentView = view.findViewById(R.id.parent_view);
        progressBar = view.findViewById(R.id.progress_view);
        // Sets the initial display mode before any load; the full-screen Loading state itself is
        // set by loadData.
        if (data.isFullLoading)
            progressBar.setVisibility(View.GONE);
        else
            parentView.setstaus(ParentView.Staus.Normal, -1);

        // Retry from the error view restores the state that matches the mode, then reloads the
        // current page with reload; it does not run loadData again.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                if (data.isFullLoading)
                    parentView.setstaus(ParentView.Staus.Loading);
                else
                    parentView.setstaus(ParentView.Staus.Normal, -1);
                refreshUrl();
            }
        });
        // setWebContentsDebuggingEnabled exists from API 19 and is static, so once enabled it
        // applies to every WebView in the process.
        if (isDebug && android.os.Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // Servers receive the default user agent with the " torveria" token appended.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " torveria");
        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new DefaultWebViewChromeClient());
    }

    /**
     * 加载javaScript
     */
    public void loadJavaScript(String js) {
        WebViewUntil.loadJavaScript(webView, js);
    }

    /**
     * 判断错误url
     */
    private boolean checkErrorRes(String url, String contentType) {
        boolean isError = true;
        if (url == null)
            isError = false;
        else if (contentType == null)
            isError = true;
        else {
            Pattern pattern = Pattern.compile("\\S*(\\.png|\\.jpg|\\.webp|\\.ico|\\.bmp|\\.gif|\\.mp4)[^\\.]*");
            if (!contentType.contains("text/html") || pattern.matcher(url.toLowerCase()).matches()) {
                isError = data.isStrictError;
            }
        }
        return isError;
    }

    /**
     * 加载页面
     */
    private void loadData() {
        if (!StringManagerUtil.CheckNull(data.url) && data.url.startsWith("file://")) {
            webView.getSettings().setJavaScriptEnabled(false);
        } else {
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // Inline html takes priority over url and is loaded as UTF-8 text/html with no base URL;
        // this path does not set the full-screen Loading state.
        if (data.html != null) {
            webView.loadDataWithBaseURL(null, data.html, "text/html", "utf-8", null);
        } else if (!StringManagerUtil.CheckNull(data.url)) {
            Log.i("webView", "load " + data.url);
            if (data.isFullLoading) {
                parentView.setstaus(ParentView.Staus.Loading);
            }
            webView.loadUrl(data.url);
            currentUrl = data.url;
        } else {
            if (data.isFullLoading) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        }
    }

    @Override
    public void onPause() {
        // Pause and resume are forwarded so the WebView suspends and resumes page activity with
        // the fragment.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    public CustomProgressBar getProgressBar() {
        return progressBar;
    }


    /**
     * Serializable so it can travel in the fragment arguments Bundle; the interface is kept as a
     * class name instead of an instance for the same reason.
     */
    public static class Data implements Serializable {
        public String url = "";
        public String html;
        /**
         * Also decides where progress goes: the full-screen state when true, the progress bar when
         * false.
         */
        public boolean isFullLoading = true;//是否全屏Loading，默认全屏
        public boolean isStrictError = true;//true代表error全屏，false代表error elements，默认全屏
        public HashMap<String, String> cssMap = new HashMap<>();//url 和css对应
        public HashMap<String, String> jsMap = new HashMap<>();//url 和js对应
        public String interfaceClass = null;//webView与javaScript做交互的类

        public Data() {
        }

        public Data(String url) {
            this.url = url;
        }

        /**
         * Only the class name is stored; the given instance is not kept, and initBridgeClass later
         * builds a new one with the no-argument constructor.
         */
        public void setInterfaceClass(WebViewJavascriptInterface webViewJavascriptInterface) {
            this.interfaceClass = webViewJavascriptInterface.getClass().getName();
        }

        /**
         * The key must equal the url string passed to onPageFinished exactly; adding the same url
         * again replaces the earlier css.
         */
        public void addCss(String url, String css) {
            cssMap.put(url, css);
        }

        public void addJs(String url, String js) {
            jsMap.put(url, js);
        }

        /**
         * Returns the removed script, or null if none was registered for that url.
         */
        public String removeJs(String url) {
            return jsMap.remove(url);
        }

        public String removeCss(String url) {
            return cssMap.remove(url);
        }

    }

    /**
     * webViewClient
     */
    protected class DefaultWebViewClient extends WebViewClient {
        /**
         * Reset in onPageStarted, set by the error callbacks, and read in onPageFinished to choose
         * the final state.
         */
        private boolean error = false;

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads return true, so the WebView never navigates on its own; a null url is
            // dropped, and a parse failure is printed and dropped.
            if (url == null) {
                return true;
            }
            try {
                Uri uri = Uri.parse(url);
                OnShouldOverrideUrlLoading(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            OnShouldOverrideUrlLoading(uri);
            return true;
        }

        /**
         * 拦截页面url,防止导航到新页面
         */
        private void OnShouldOverrideUrlLoading(Uri uri) {
            // The bridge gets the first look; if it consumes the url, no navigation or callback
            // follows.
            if (jsBridgeHelper.onShouldOverrideUrlLoading(uri.toString())) {
                return;
            }
            // For non-http(s) schemes an ACTION_VIEW intent is started only when resolveActivity
            // finds a handler. Otherwise the link is dropped and the page stays put, and the
            // callbacks fire only when an activity was started.
            if (!StringManagerUtil.equal(uri.getScheme(), "http") && !StringManagerUtil.equal(uri.getScheme(), "https")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                ComponentName componentName = intent.resolveActivity(getActivity().getPackageManager());
                if (componentName != null) {
                    getActivity().startActivity(intent);
                    if (loadWebCallback != null)
                        loadWebCallback.onThrowNewUri(uri);
                    if (webViewJavascriptInterface != null)
                        webViewJavascriptInterface.onThrowNewUri(uri);
                }
            } else {
                // http(s) links are loaded again in this WebView, so onStartLoad reports only
                // intercepted navigations and never the first load from loadData.
                webView.loadUrl(uri.toString());
                if (loadWebCallback != null)
                    loadWebCallback.onStartLoad(uri.toString());
                if (webViewJavascriptInterface != null)
                    webViewJavascriptInterface.onStartLoad(uri.toString());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start clears the error flag, tells the bridge, and shows the loading UI
            // that matches the mode.
            error = false;
            jsBridgeHelper.onPageStart();
            if (data.isFullLoading) {
                parentView.setstaus(ParentView.Staus.Loading);
                progressBar.setVisibility(View.GONE);
            } else {
                parentView.setstaus(ParentView.Staus.Normal, -1);
                progressBar.setVisibility(View.VISIBLE);

            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 页面加载完成
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // The bridge script from the raw resource is injected on every finished page, before
            // the css and js registered for that exact url.
            String js = StringManagerUtil.getStringFromRaw(getActivity(), R.raw.webview_javascript_bridge);
            WebViewUntil.loadJavaScript(webView, js);
            if (data.cssMap.get(url) != null) {
                WebViewUntil.addCss(webView, data.cssMap.get(url));
            }
            if (data.jsMap.get(url) != null) {
                WebViewUntil.loadJavaScript(webView, data.jsMap.get(url));
            }
            // The final state depends only on whether an error callback fired since onPageStarted;
            // the progress bar is hidden either way.
            if (!error) {
                parentView.setstaus(ParentView.Staus.Normal, -1);
            } else
                parentView.setstaus(ParentView.Staus.Error);
            if (loadWebCallback != null)
                loadWebCallback.onCompleteLoad(url);
            if (webViewJavascriptInterface != null)
                webViewJavascriptInterface.onCompleteLoad(url);

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }


        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError error) {
            // Only errors with code 500 or errors on the main frame count; errors for
            // sub-resources return early and leave the page state alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (error.getErrorCode() == 500) {
                    Log.i("webView", "error url=" + webResourceRequest.getUrl());
                } else if (webResourceRequest.isForMainFrame()) {
                    Log.i("webView", "error url=" + webResourceRequest.getUrl());
                } else {
                    return;
                }
            }
            // Error is shown at once and the flag is set so onPageFinished keeps Error instead of
            // resetting to Normal.
            parentView.setstaus(ParentView.Staus.Error);
            this.error = true;

            super.onReceivedError(view, webResourceRequest, error);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, webResourceRequest, errorResponse);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status 500 always counts. Other statuses go to checkErrorRes with the response
                // Content-Type header; e.g. a 404 image response with isStrictError false is
                // ignored.
                if (errorResponse.getStatusCode() == 500) {
                    Log.i("webView", "httpError url=" + webResourceRequest.getUrl() + "   " + errorResponse.getResponseHeaders().get("Content-Type"));
                } else if (checkErrorRes(webResourceRequest.getUrl().toString(), errorResponse.getResponseHeaders().get("Content-Type"))) {
                    Log.i("webView", "httpError url=" + webResourceRequest.getUrl() + "   " + errorResponse.getResponseHeaders().get("Content-Type"));
                } else {
                    return;
                }
            }
            parentView.setstaus(ParentView.Staus.Error);
            error = true;
        }
    }

    /**
     * webChrome Client
     */
    protected class DefaultWebViewChromeClient extends WebChromeClient {
        /**
         * newProgress runs from 0 to 100 and goes to both the full-screen state and the bar; the
         * cast requires the parent's state object to be a DefaultParentState.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("WebView", "newProgress " + newProgress);
            ((DefaultParentState) parentView.getParentState()).setProgressNoAnim(newProgress);
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        /**
         * The alert result is confirmed immediately, not on dismissal, so the page script carries
         * on while the dialog is still on screen.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            MyDialog myDialog = builder.message(message).canBackCancel(true).canTouchCancel(true)
                    .isConfirm(true).build();
            myDialog.showDialog();
            result.confirm();
            return true;
        }

        /**
         * Returning true means the result is settled later by the dismiss listener: confirm if the
         * OK button was clicked before dismissal, cancel on any other dismissal such as back or an
         * outside touch. The one-element array lets the anonymous listeners share that flag.
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            MyDialog.Builder builder = new MyDialog.Builder(getActivity());
            MyDialog myDialog = builder.message(message).canBackCancel(true).canTouchCancel(true)
                    .isConfirm(false).build();
            final boolean[] ok = new boolean[1];
            myDialog.setOk_button_click_listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ok[0] = true;
                }
            });
            myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ok[0])
                        result.confirm();
                    else
                        result.cancel();
                }
            });
            myDialog.showDialog();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    public LoadWebCallback getLoadWebCallback() {
        return loadWebCallback;
    }

    public void setLoadWebCallback(LoadWebCallback loadWebCallback) {
        this.loadWebCallback = loadWebCallback;
    }

    /**
     * Listener for fragment events. onFinishSetting fires once per onCreateView after setup and
     * before the first load, and onThrowNewUri fires only when an external activity was actually
     * started.
     */
    public interface LoadWebCallback {
        void onFinishSetting(WebView webView);//返回已设置好的webView

        void onStartLoad(String url);

        void onCompleteLoad(String url);

        void onThrowNewUri(Uri uri);//页面需要导航到其他程序
    }
}
