/*
 * Sends a data string, with or without a callback for the reply.
 */
package com.torveria.lzclib.JsBridge;

/**
 * description:安卓端下发接口
 */

public interface WebViewJavascriptBridge {
    public void send(String data);

    public void send(String data, CallBackFunction responseCallback);
}
