/*
 * Single-method callback that receives a result string.
 */
package com.torveria.lzclib.JsBridge;

/**
 * description:安卓端下发调用
 */

public interface CallBackFunction {
    void onCallBack(String data);
}
