/*
 * Second step of password recovery. It lets the user resend the code, with a 60-second cooldown,
 * and checks the typed code with the server. When the code is accepted, it opens
 * ForgetPassword3Activity with the phone and code. The cooldown state, canSend and startTime, is
 * kept in SharedPreferences under SaveTag. setHaveSendMsg from step one and onDestroy write it,
 * and initState reads it, so a countdown carries over when the screen is recreated. While cooling
 * down, TimeThread posts message 1 every second. The Handler redraws the remaining seconds and
 * re-enables the button once 60 seconds have passed since startTime.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

import java.lang.ref.WeakReference;

public class ForgetPassword2Activity extends TitleBaseActivity {
    private FocusEditText editText;
    private View post;
    private String phone;
    private TextView send_msg;
    /**
     * Wall-clock milliseconds of the last successful send; the countdown is measured from it.
     */
    private long startTime;
    /**
     * True when the resend button may be used; false during the cooldown.
     */
    private boolean canSend = true;
    private TimeThread timeThread;
    /**
     * The static Handler reaches the activity through a weak reference, so queued messages do not
     * hold the activity strongly.
     */
    private final Handler handler = new Handler(new WeakReference<>(this));
    /**
     * Name of the preferences file; the keys inside are prefixed with the class name.
     */
    private static final String SaveTag = "ForgetPassword2ActivityVerify_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);
        setTitleState();
        bindTitle(true, "找回密码", -1);
        initView();
        initData();
        // initState must follow initView because it uses send_msg.
        initState();
    }

    private void initData() {
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * Static so step one can call it before this activity exists. The keys use
     * ForgetPassword2Activity.class.getName(), which equals getClass().getName() inside this
     * activity, so initState finds them. apply updates the in-memory copy at once, so the next
     * screen sees the values straight away.
     */
    public static void setHaveSendMsg(Context context, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SaveTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(ForgetPassword2Activity.class.getName() + "canSend", false);
        editor.putLong(ForgetPassword2Activity.class.getName() + "startTime", time);
        editor.apply();
    }

    private void initState() {
        SharedPreferences sharedPreferences = getSharedPreferences(SaveTag, Context.MODE_PRIVATE);
        // With nothing stored, the defaults are true and 0: the button is enabled and no countdown
        // runs.
        canSend = sharedPreferences.getBoolean(getClass().getName() + "canSend", true);
        send_msg.setEnabled(canSend);
        startTime = sharedPreferences.getLong(getClass().getName() + "startTime", 0);
        // For a stored cooldown, the ticker restarts, and one message is sent at once so the label
        // shows the remaining seconds without waiting a second. If 60 seconds have already passed,
        // that first message re-enables the button.
        if (!canSend) {
            timeThread = new TimeThread();
            timeThread.start();
            handler.sendEmptyMessage(1);
        }
        send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg();
            }
        });
    }

    /**
     * Same request as step one. A failure only closes the dialog and leaves the button state
     * unchanged.
     */
    private void sendMsg() {
        DialogUtil.showDialog(context, "正在发送验证码……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_forget_password_send_msg").build();
        requestParams.put("phone", phone);
        final ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                sendCodeFinish(true);
            }

            @Override
            public void onFail(String failMsg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private void initView() {
        post = findViewById(R.id.post);
        editText = (FocusEditText) findViewById(R.id.edit_text);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        send_msg = (TextView) findViewById(R.id.send_msg);
    }

    /**
     * Only the success path does anything. startTime is set before the thread starts and before
     * the immediate message, so the first label computes 0 elapsed seconds and shows 60.
     */
    public void sendCodeFinish(boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.ShowToast(context, "验证码发送成功，请查收！");
            canSend = false;
            send_msg.setEnabled(canSend);
            timeThread = new TimeThread();
            startTime = System.currentTimeMillis();
            timeThread.start();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Only an empty code is rejected here; the server decides whether it is correct. The phone and
     * code go on to step three, which sends them again with the new password.
     */
    private void verifyCode() {
        final String verifyCode = editText.getText();
        if (StringManagerUtil.CheckNull(verifyCode)) {
            DialogUtil.ShowToast(context, "验证码格式不正确!");
            return;
        }
        DialogUtil.showDialog(context, "正在验证验证码……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_forget_password_verify_code").build();
        requestParams.put("phone", phone);
        requestParams.put("verifyCode", verifyCode);
        final ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                Intent intent = new Intent();
                intent.setClass(context, ForgetPassword3Activity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("verifyCode", verifyCode);
                startActivity(intent);
            }

            @Override
            public void onFail(String failMsg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunUntil.hideSoftInput(editText.getEditText(), context);
    }

    /**
     * Stops the ticker and saves the current cooldown. Example: a screen closed 20 seconds after
     * sending and reopened 10 seconds later computes 30 elapsed seconds and shows 30 remaining.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeThread != null) {
            timeThread.stopThread = true;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(SaveTag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(getClass().getName() + "canSend", canSend);
        editor.putLong(getClass().getName() + "startTime", startTime);
        editor.apply();
    }

    /**
     * Sleeps one second, then posts message 1, until stopThread is set. The flag is volatile so a
     * write from the main thread is seen here; a stop takes effect after the current sleep, so one
     * more message can arrive.
     */
    private class TimeThread extends Thread {
        private volatile boolean stopThread = false;

        @Override
        public void run() {
            while (!stopThread) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    private static class Handler extends android.os.Handler {

        private WeakReference<ForgetPassword2Activity> weakReference = null;

        private Handler(WeakReference<ForgetPassword2Activity> weakReference) {
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With sending allowed, the label returns to its idle text and the ticker is
                    // told to stop.
                    if (weakReference.get().canSend) {
                        weakReference.get().send_msg.setText("获取验证码");
                        if (weakReference.get().timeThread != null) {
                            weakReference.get().timeThread.stopThread = true;
                        }
                    } else {
                        // Whole seconds since startTime, truncated. Example: 42.7 seconds gives
                        // 42, and the label shows 18.
                        int time = (int) ((System.currentTimeMillis() - weakReference.get().startTime) / 1000);
                        // At 60 seconds the button is enabled, the ticker is stopped, and one more
                        // message is posted; it takes the canSend branch and restores the idle
                        // label.
                        if (time >= 60) {
                            weakReference.get().canSend = true;
                            weakReference.get().send_msg.setEnabled(true);
                            if (weakReference.get().timeThread != null) {
                                weakReference.get().timeThread.stopThread = true;
                            }
                            weakReference.get().handler.sendEmptyMessage(1);
                            return;
                        } else {
                            weakReference.get().send_msg.setText("重新发送(" + (60 - time) + ")");
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
