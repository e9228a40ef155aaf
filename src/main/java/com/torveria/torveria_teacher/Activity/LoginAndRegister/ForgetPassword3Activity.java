/*
 * Final step of password recovery. It checks the new password's format and sends it to the server
 * with the phone number and verification code from step two. On success it opens the screen held
 * in the public static nextClass and finishes. nextClass is not assigned in this class, so
 * whatever value it holds when the request succeeds decides the next screen.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

import java.util.regex.Pattern;

public class ForgetPassword3Activity extends TitleBaseActivity {
    private FocusEditText editText;
    private View post;
    private String verifyCode;
    private String phone;
    /**
     * Destination class after a successful reset; read only inside the success callback.
     */
    public static Class nextClass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password3);
        setTitleState();
        bindTitle(true, "找回密码", -1);
        initData();
        initView();
    }

    private void initData() {
        verifyCode = getIntent().getStringExtra("verifyCode");
        phone = getIntent().getStringExtra("phone");
    }

    private void initView() {
        post = findViewById(R.id.post);
        editText = (FocusEditText) findViewById(R.id.edit_text);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        final String password = editText.getText().toString();
        // Accepts 8 to 16 characters, each an ASCII letter, digit, '.', '*', '+' or '-'. matches()
        // tests the whole string. Example: "abc12345" passes, "abc1234" is too short, and
        // "abc_12345" fails on the underscore.
        Pattern pattern = Pattern.compile("([a-zA-Z]|[0-9]|[.]|[\\*]|[\\+]|[\\-]){8,16}");
        if (!pattern.matcher(password).matches()) {
            DialogUtil.ShowToast(context, "密码格式错误！");
            return;
        }
        // The progress dialog is dismissed in both callbacks.
        DialogUtil.showDialog(context, "正在验证验证码……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_forget_password_new_password").build();
        requestParams.put("phone", phone);
        requestParams.put("verifyCode", verifyCode);
        requestParams.put("newPassword", password);
        final ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                Intent intent = new Intent();
                intent.setClass(context, ForgetPassword3Activity.nextClass);
                startActivity(intent);
                // Only this screen is finished here; steps one and two did not finish themselves
                // when starting the next step.
                finish();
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
        // Hides the keyboard when the screen pauses, so it does not stay open over the next
        // screen.
        FunUntil.hideSoftInput(editText.getEditText(), context);
    }
}
