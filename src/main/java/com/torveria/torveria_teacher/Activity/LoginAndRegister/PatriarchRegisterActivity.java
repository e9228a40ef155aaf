/*
 * Registers a parent account by phone in two steps: the user requests an SMS code, which starts a
 * 60-second resend cooldown, and then submits the phone, password and code. The cooldown state
 * (canSend and startTime) is shared by three parts: the activity, a background TimeThread that
 * posts message 1 about once a second, and a Handler that updates the send button's text and ends
 * the cooldown. onDestroy saves that state to SharedPreferences and initState reads it back, so
 * reopening the screen resumes a running countdown. A successful registration finishes the
 * activity.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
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
import java.util.regex.Pattern;

public class PatriarchRegisterActivity extends TitleBaseActivity {
    private FocusEditText phoneEv;
    private FocusEditText passwordEv;
    private FocusEditText verifyCodeEv;
    private TextView sendMsgBtn;
    /**
     * True when no cooldown is running; it becomes false after a code is sent successfully and
     * true again once the Handler measures 60 elapsed seconds.
     */
    private boolean canSend = true;
    /**
     * The static nested Handler reaches this activity only through a WeakReference.
     */
    private final Handler handler = new Handler(new WeakReference<>(this));
    private TimeThread timeThread;
    /**
     * Wall-clock millis of the last successful send; the Handler derives the remaining seconds
     * from it, so the countdown does not depend on how many ticks were delivered.
     */
    private long startTime;
    /**
     * Name of the preferences file; keys inside it are prefixed with the class name.
     */
    private final String SaveCode = "PatriarchRegisterActivityVerify_code";
    private View postBtn;
    private TextView user_agreement;
    private ImageView check;
    /**
     * The agreement box starts checked; postBtn is enabled only while it is checked.
     */
    private boolean isCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patriarch_registe);
        setTitleState();
        bindTitle(true, "注册一刻", -1);
        initView();
        initState();
    }

    /**
     * 初始化view
     */
    private void initView() {
        postBtn = findViewById(R.id.post);
        sendMsgBtn = (TextView) findViewById(R.id.send_msg);
        phoneEv = (FocusEditText) findViewById(R.id.phone);
        passwordEv = (FocusEditText) findViewById(R.id.password);
        verifyCodeEv = (FocusEditText) findViewById(R.id.verify_code);
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
        check = (ImageView) findViewById(R.id.check);
        user_agreement = (TextView) findViewById(R.id.user_agreement);
        user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        user_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebFragment.Data data = new WebFragment.Data();
                data.html = StringManagerUtil.getStringFromRaw(context, R.raw.user_agreement);
                WebActivity.showWeb(context, data, "用户协议");
            }
        });

        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image and enabled state are computed from the value before the flip: tapping
                // while isCheck is true shows select_tag_false and disables postBtn, then isCheck
                // becomes false.
                check.setImageResource(!isCheck ? R.drawable.select_tag : R.drawable.select_tag_false);
                postBtn.setEnabled(!isCheck);
                isCheck = !isCheck;
            }
        });
    }

    /**
     * 初始化状态
     */
    private void initState() {
        // Restores the cooldown saved in onDestroy; with no saved entry, canSend defaults to true
        // and startTime to 0.
        final SharedPreferences sharedPreferences = getSharedPreferences(SaveCode, Context.MODE_PRIVATE);
        canSend = sharedPreferences.getBoolean(getClass().getName() + "canSend", true);
        sendMsgBtn.setEnabled(canSend);
        startTime = sharedPreferences.getLong(getClass().getName() + "startTime", 0);
        // A restarted cooldown gets a fresh thread, plus an immediate message so the button text
        // is right without waiting a second; if 60 seconds already passed, that first message ends
        // the cooldown.
        if (!canSend) {
            timeThread = new TimeThread();
            timeThread.start();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 检查号码是否合格
     */
    private void verifyPhone() {
        String phone = phoneEv.getText().trim();
        // Taps during the cooldown are ignored without any toast.
        if (canSend) {
            if (StringManagerUtil.VerifyPhone(phone)) {
                sendMsg(phone);
            } else {
                DialogUtil.ShowToast(context, context.getString(R.string.phone_format_fail));
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param phone
     */
    private void sendMsg(String phone) {
        DialogUtil.showDialog(context, "正在发送验证码……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_register_send_msg")
                .build();
        requestParams.put("phone", phone);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // Only success starts the cooldown; onFail just closes the dialog and leaves
                // canSend true, so the user can retry at once.
                sendCodeFinish(true);
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    /**
     * 所有操作结束后调用
     *
     * @param isSuccess
     */
    public void sendCodeFinish(boolean isSuccess) {
        if (isSuccess) {
            DialogUtil.ShowToast(context, "验证码发送成功，请查收！");
            // startTime is set before the thread starts and before the first message, so the first
            // tick computes 0 elapsed seconds and shows a count of 60.
            canSend = false;
            sendMsgBtn.setEnabled(canSend);
            timeThread = new TimeThread();
            startTime = System.currentTimeMillis();
            timeThread.start();
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunUntil.hideSoftInput(phoneEv.getEditText(), context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping only sets the flag, so a thread that is mid-sleep can still post one more
        // message after this.
        if (timeThread != null) {
            timeThread.stopThread = true;
        }
        final SharedPreferences sharedPreferences = getSharedPreferences(SaveCode, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved under class-name-prefixed keys that initState reads back on the next launch.
        editor.putBoolean(getClass().getName() + "canSend", canSend);
        editor.putLong(getClass().getName() + "startTime", startTime);
        editor.apply();
    }

    /**
     * 验证码等信息
     */
    private void verifyCode() {
        String code = verifyCodeEv.getText().toString().trim();
        String phone = phoneEv.getText().toString().trim();
        String password = passwordEv.getText().toString().trim();
        if (StringManagerUtil.CheckNull(code)) {
            DialogUtil.ShowToast(context, "验证码不能为空");
            return;
        }
        if (!StringManagerUtil.VerifyPhone(phone)) {
            DialogUtil.ShowToast(context, context.getString(R.string.phone_format_fail));
            return;
        }
        // Accepts 8 to 16 characters drawn from letters, digits, '.', '*', '+' and '-', and
        // matches() must cover the whole string: "abc12345" passes, while "abc 1234" (space) and
        // "abc1234" (7 chars) fail.
        Pattern pattern = Pattern.compile("([a-zA-Z]|[0-9]|[.]|[\\*]|[\\+]|[\\-]){8,16}");
        if (!pattern.matcher(password).matches()) {
            DialogUtil.ShowToast(context, context.getString(R.string.password_format_fail));
            return;
        }

        // Checks run in order (code, then phone, then password), and only the first failing one
        // shows a toast.
        register(code, phone, password);
    }

    /**
     * 提交注册
     *
     * @param code
     * @param phone
     * @param password
     */
    private void register(String code, String phone, String password) {
        DialogUtil.showDialog(context, "注册中……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_register")
                .build();
        requestParams.put("phone", phone);
        requestParams.put("password", password);
        requestParams.put("verifyCode", code);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // The result object is not read; success simply closes the screen.
                finish();
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData();
    }

    private static class Handler extends android.os.Handler {
        private WeakReference<PatriarchRegisterActivity> weakReference = null;

        private Handler(WeakReference<PatriarchRegisterActivity> weakReference) {
            super();
            this.weakReference = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Once canSend is true, this branch restores the label and stops the thread,
                    // ending the ticks.
                    if (weakReference.get().canSend) {
                        weakReference.get().sendMsgBtn.setText("获取验证码");
                        if (weakReference.get().timeThread != null) {
                            weakReference.get().timeThread.stopThread = true;
                        }
                    } else {
                        // Integer division truncates: with startTime 45,700 ms ago, time is 45 and
                        // the label shows a count of 15.
                        int time = (int) ((System.currentTimeMillis() - weakReference.get().startTime) / 1000);
                        // At 60 seconds it re-enables sending, stops the thread and posts one more
                        // message 1, which takes the canSend branch above to restore the label;
                        // the early return skips the countdown text.
                        if (time >= 60) {
                            weakReference.get().canSend = true;
                            weakReference.get().sendMsgBtn.setEnabled(true);
                            if (weakReference.get().timeThread != null) {
                                weakReference.get().timeThread.stopThread = true;
                            }
                            weakReference.get().handler.sendEmptyMessage(1);
                            return;
                        }
                        weakReference.get().sendMsgBtn.setText("重新发送(" + (60 - time) + ")");
                    }
                // Case 1 falls through here to break, so super.handleMessage runs for every
                // message.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private class TimeThread extends Thread {
        /**
         * volatile so the flag written on the main thread is seen by the loop on this thread.
         */
        private volatile boolean stopThread = false;

        @Override
        public void run() {
            super.run();
            while (!stopThread) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only stopThread does.
                    e.printStackTrace();
                }
                // Each tick goes through the Handler, so every UI change happens on the main
                // thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }
}
