/*
 * Robolectric tests for the web screen and its fragment. The first test launches WebActivity with
 * inline HTML and a bridge interface, then feeds the shadow WebView's client a failed sub-resource
 * and a finished page. It drives the JavaScript bridge by passing in the custom-scheme URLs the
 * page script would load. It then checks that the Java handler receives the data and that its
 * answer is evaluated back into the page. The second test gives the fragment a URL before it is
 * attached, checks that the URL loads once the view exists, and checks that cancelling the confirm
 * dialog cancels the JsResult.
 */
package com.torveria.lzclib.Activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * This is static because the handler writes into it from inside the interface instance, while
     * the test body reads it afterwards.
     */
    static final List<String> received = new ArrayList<>();

    /** The page's Java side, registered as a bridge handler the way Match2Activity does. */
    public static class EchoInterface extends WebViewJavascriptInterface {
        @Override
        public void onFinishSetting(WebView webView) {
            // jsBridgeHelper comes from WebViewJavascriptInterface. Registering "echo" here, in
            // onFinishSetting, is what lets the message the test sends later find a handler.
            jsBridgeHelper.registerHandler("echo", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    received.add(data);
                    // The "back:" prefix lets the test tell the answer apart from the request
                    // inside the evaluated script.
                    function.onCallBack("back:" + data);
                }
            });
        }

        /**
         * The load and URI callbacks are left empty because this test checks only the bridge.
         */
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

        // One of its pictures fails to load; the page finishes: the bridge script goes in and the
        // loading view goes away.
        web.getWebViewClient().onReceivedError(webView, subResource("http://img.example/missing.png"), new WebResourceError() {
            public int getErrorCode() {
                return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
            }

            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        // The finish callback must both inject the bridge script and return the parent view to
        // Normal, even though an error was reported first for a sub-resource.
        web.getWebViewClient().onPageFinished(webView, "about:blank");
        assertTrue(web.getLastEvaluatedJavascript().contains("window.WebViewJavascriptBridge"));
        assertEquals(ParentView.Staus.Normal, ((ParentView) activity.findViewById(R.id.parent_view)).getStaus());

        // What the script does for callHandler('echo', 'hello', callback).
        String call = "torveriabridge://message/" + Uri.encode("{\"handlerName\":\"echo\",\"data\":\"hello\",\"callbackId\":\"js_cb_1\"}");
        // The ready URL is consumed first. The message URL then carries URL-encoded JSON with
        // handlerName, data and callbackId. Both calls must return true, so the WebView never
        // navigates to them.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "torveriabridge://ready"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, call));
        assertEquals("[hello]", received.toString());
        // The answer is the last script evaluated. It must name the JS-side dispatcher, repeat the
        // callbackId js_cb_1 and carry the handler's reply.
        String answer = web.getLastEvaluatedJavascript();
        assertTrue(answer, answer.contains("_handleMessageFromNative") && answer.contains("js_cb_1") && answer.contains("back:hello"));
    }

    /**
     * Builds a GET request that is not for the main frame and has no headers, so onReceivedError
     * sees a failed sub-resource rather than the page itself.
     */
    public static WebResourceRequest subResource(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void aUrlGivenBeforeTheScreenShowsLoadsAndAConfirmTheUserCancelsIsCancelled() {
        WebFragment fragment = new WebFragment();
        // The URL is set before the fragment has a view, and the assertion below expects it to be
        // loaded once commitNow creates the view.
        fragment.startLoadUrl("http://news.app.example/n1.html");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = (WebView) fragment.getView().findViewById(R.id.web_view);
        assertEquals("http://news.app.example/n1.html", shadowOf(webView).getLastLoadedUrl());

        // The receiver does nothing; shadowOf(result) records whether the result was confirmed or
        // cancelled.
        JsResult result = new JsResult(r -> {
        });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "http://news.app.example/n1.html", "删除这条评论？", result));
        // Clicking cancel in the dialog that onJsConfirm opened must, after the main looper runs,
        // leave the result cancelled.
        ShadowDialog.getLatestDialog().findViewById(R.id.lzc_dialog_cancel).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }
}
