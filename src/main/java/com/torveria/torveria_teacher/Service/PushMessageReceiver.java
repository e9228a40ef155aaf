/*
 * Receives the results of JPush tag, tag-check and alias operations; each callback first hands the
 * result to the base receiver, then logs the tag set from the returned message under "jgts" and
 * takes no further action.
 */
package com.torveria.torveria_teacher.Service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "jgts";

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.i(TAG, "onTagOperatorResult" + jPushMessage.getTags());

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        Log.i(TAG, "onCheckTagOperatorResult" + jPushMessage.getTags());

    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        Log.i(TAG, "onAliasOperatorResult" + jPushMessage.getTags());

    }
}
