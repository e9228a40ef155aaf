/*
 * Routes messages between the page and Java handlers. An incoming bridge URL reaches receive,
 * which either answers an earlier Java send by its responseId or runs the registered handler; that
 * handler's callback sends the reply back under the page's callbackId. Outgoing messages go
 * through queue, which holds them in waiting until the page reports ready, then dispatches them in
 * order on the UI thread. The WebViewClient must pass page starts to onPageStart and URLs to
 * onShouldOverrideUrlLoading.
 */
package com.torveria.lzclib.JsBridge;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java side of the page bridge that raw/webview_javascript_bridge installs. The page calls
 * window.WebViewJavascriptBridge.callHandler(name, data, callback); the script turns each call
 * into a navigation to torveriabridge://message/ followed by the message as URL-encoded JSON
 * ({handlerName, data, callbackId} for a call, {responseId, responseData} for an answer), which
 * the WebViewClient hands to onShouldOverrideUrlLoading. Messages to the page go to
 * WebViewJavascriptBridge._handleMessageFromNative; those sent before the page's script is ready
 * (torveriabridge://ready) wait.
 */
public class JsBridgeHelper implements WebViewJavascriptBridge {
    public static final String SCHEME = "torveriabridge://";
    private static final String MESSAGE = SCHEME + "message/";
    private static final String READY = SCHEME + "ready";

    private final WebView webView;
    private final Activity activity;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Keyed by the ids that send makes; each entry is removed when its answer arrives, so an
     * answer runs its callback at most once.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final List<JSONObject> waiting = new ArrayList<>();
    private boolean ready;
    /**
     * Only grows, so each send with a callback gets a new id: java_cb_1, then java_cb_2.
     */
    private long uniqueId;

    public JsBridgeHelper(WebView webView, Activity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void unregisterHandler(String handlerName) {
        handlers.remove(handlerName);
    }

    /** A new page starts without the script, so messages wait until it is ready again. */
    public void onPageStart() {
        // Messages queued from now on wait for the next ready URL, while registered handlers and
        // pending callbacks stay.
        ready = false;
    }

    /** Returns true for bridge URLs, which it handles; other URLs are left to the caller. */
    public boolean onShouldOverrideUrlLoading(String url) {
        if (url == null || !url.startsWith(SCHEME))
            return false;
        if (url.startsWith(READY)) {
            ready = true;
            // Flushing in list order keeps the messages in the order they were queued.
            for (JSONObject m : waiting)
                dispatch(m);
            waiting.clear();
        } else if (url.startsWith(MESSAGE)) {
            try {
                // Text after the message prefix that is not JSON is printed and dropped, though
                // the URL still counts as handled.
                receive(new JSONObject(Uri.decode(url.substring(MESSAGE.length()))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void receive(JSONObject message) throws JSONException {
        // A message with a responseId is an answer to a Java send and never reaches a handler; an
        // unknown id is ignored.
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction f = responseCallbacks.remove(responseId);
            if (f != null)
                f.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        // A call naming an unregistered handler is dropped without any answer, so a page callback
        // waiting on it is never called.
        if (handler == null)
            return;
        handler.handler(message.isNull("data") ? null : message.optString("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                // A page call made without a callback has no callbackId, so the handler's answer
                // is discarded.
                if (callbackId == null)
                    return;
                try {
                    queue(new JSONObject().put("responseId", callbackId).put("responseData", data));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        try {
            JSONObject m = new JSONObject().put("data", data);
            if (responseCallback != null) {
                String id = "java_cb_" + (++uniqueId);
                responseCallbacks.put(id, responseCallback);
                m.put("callbackId", id);
            }
            queue(m);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void queue(JSONObject m) {
        if (ready)
            dispatch(m);
        else
            waiting.add(m);
    }

    private void dispatch(final JSONObject m) {
        // quote turns the JSON into a JavaScript string literal, so the page receives the whole
        // message as one string argument.
        final String js = "window.WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toString()) + ");";
        // Handlers and callbacks may answer from any thread, but evaluateJavascript has to run on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }
}
