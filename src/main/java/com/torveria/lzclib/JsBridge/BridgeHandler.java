/*
 * Handler that gets a data string and a CallBackFunction to reply through.
 */
package com.torveria.lzclib.JsBridge;

/**
 * description: js回调
 */

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
