/*
 * Connects the RongIM client with the given token. An incorrect token and connection errors are
 * only logged under the tag lzc, and nothing is reported back to the caller.
 */
package com.torveria.torveria_teacher.Business;

import android.util.Log;

import io.rong.imlib.RongIMClient;

public class LiveTMHelper {

    public static void initRongYun(String token){
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.i("lzc", "errorCode");
            }
            @Override
            public void onSuccess(String userid) {
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.i("lzc", "errorCode" + errorCode);
            }
        });
    }
}
