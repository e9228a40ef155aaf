/*
 * Handles JPush broadcasts by their action. Registration ids, received notifications, rich-push
 * callbacks and connection changes are only logged. Custom messages and notification taps change
 * what the app does. For a custom message, setNotification reads a type and url from the JSON
 * extra into an intent, and showOpenNotification wraps that intent in a broadcast PendingIntent on
 * a system notification. When that broadcast arrives with an action equal to
 * JPushInterface.ACTION_NOTIFICATION_OPENED, onReceive sends it to dealNotificationClick, which
 * reads the same type and url extras.
 */
package com.torveria.torveria_teacher.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LunchActivity;
import com.torveria.torveria_teacher.R;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "jgts";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Custom messages become a local notification here: the extra string holds the
                // JSON with type and url, and the message string becomes the body text.
                setNotification(context, bundle.getString(JPushInterface.EXTRA_EXTRA), bundle.getString(JPushInterface.EXTRA_MESSAGE));

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
                dealNotificationClick(context, intent);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }

    }

    /**
     * Acts on the type extra. -1, which is also the value when the extra is absent, does nothing.
     * 1 opens the url in WebActivity as a new task titled "校园足球" unless
     * StringManagerUtil.CheckNull(url) is true. 2 starts LunchActivity unless
     * FunUntil.isProcessesWork reports the app's package. Any other type does nothing.
     */
    private void dealNotificationClick(Context context, Intent notificationData) {
        int type = notificationData.getIntExtra("type", -1);
        String url = notificationData.getStringExtra("url");
        if (type == -1) {
            return;
        }
        if (type == 1) {
            if (StringManagerUtil.CheckNull(url)) {
                return;
            }
            WebFragment.Data data = new WebFragment.Data(url);
            WebActivity.showWebNewTask(context, data, "校园足球");
        } else if (type == 2) {
            if (FunUntil.isProcessesWork(context, "com.torveria.torveria_teacher")) {
                return;
            }
            Intent intent = new Intent();
            // A BroadcastReceiver context is not an Activity, so starting an activity from it
            // requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, LunchActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 处理通知
     *
     * @param context 上下文
     * @param extra   额外信息
     * @param msg     消息内容
     */
    private void setNotification(Context context, String extra, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // optInt returns 0 and optString returns an empty string for a missing key, so a
            // message without these fields still shows a notification; tapping it does nothing,
            // because type 0 matches no branch in dealNotificationClick.
            int type = jsonObject.optInt("type");
            String url = jsonObject.optString("url");
            Intent intent = new Intent();
            intent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
            intent.putExtra("type", type);
            intent.putExtra("url", url);
            String title = context.getResources().getString(R.string.app_name);
            String ticker = context.getResources().getString(R.string.ticker);
            int smallIco = R.drawable.ico;
            int bigIco = R.mipmap.ic_launcher;
            showOpenNotification(context, title, msg, ticker, smallIco, bigIco, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知
     *
     * @param context  上下文
     * @param title    标题
     * @param content  内容
     * @param ticker   弹框提示
     * @param smallIco 小图标
     * @param bigIco   大图标
     * @param intent   意图
     */
    private void showOpenNotification(Context context, String title, String content, String ticker, int smallIco, int bigIco, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the earlier PendingIntent for an equal
        // intent, and extras are ignored in that match, so only the newest notification's tap
        // carries live type and url extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The expanded view shows the full message through BigTextStyle, while setContentText
        // supplies the collapsed single line.
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.bigText(content);
        bigTextStyle.setBigContentTitle(title);

        Notification.Builder builder = new Notification.Builder(context);
        builder
                .setAutoCancel(true)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(smallIco)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIco))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        // Because the id is fixed, each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(8024, notification);
    }
}
