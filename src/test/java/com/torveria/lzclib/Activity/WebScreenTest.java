package com.torveria.lzclib.Activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.JsBridge.BridgeHandler;
import com.torveria.lzclib.JsBridge.CallBackFunction;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.ParentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    static final List<String> received = new ArrayList<>();

    /** The page's Java side, registered as a bridge handler the way Match2Activity does. */
    public static class EchoInterface extends WebViewJavascriptInterface {
        @Override
        public void onFinishSetting(WebView webView) {
            jsBridgeHelper.registerHandler("echo", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    received.add(data);
                    function.onCallBack("back:" + data);
                }
            });
        }

        public void onStartLoad(String url) {
        }

        public void onCompleteLoad(String url) {
        }

        public void onThrowNewUri(Uri uri) {
        }
    }

    @Test
    public void localPageLoadsAndItsBridgeCallReachesTheJavaHandler() {
        Application app = RuntimeEnvironment.getApplication();
        WebFragment.Data data = new WebFragment.Data();
        data.html = "<html><body><p id='t'>local page</p></body></html>";
        data.setInterfaceClass(new EchoInterface());
        android.app.Activity host = Robolectric.setupActivity(android.app.Activity.class);
        WebActivity.showWeb(host, data, "Page");
        Intent intent = shadowOf(host).getNextStartedActivity();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView web = shadowOf(webView);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("local page"));

        // The page finishes: the bridge script goes in and the loading view goes away.
        web.getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(web.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));
        assertEquals(ParentView.Staus.Normal, ((ParentView) activity.findViewById(R.id.parent_view)).getStaus());

        // What the script does for callHandler('echo', 'hello', callback).
        String call = "torveriabridge://message/" + Uri.encode("{\"handlerName\":\"echo\",\"data\":\"hello\",\"callbackId\":\"js_cb_1\"}");
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "torveriabridge://ready"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, call));
        assertEquals("[hello]", received.toString());
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("_handleMessageFromNative") && answer.contains("js_cb_1") && answer.contains("back:hello"));
    }
}
