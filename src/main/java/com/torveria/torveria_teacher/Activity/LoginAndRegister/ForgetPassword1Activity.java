/*
 * First step of password recovery. It checks the phone number's format and asks the server to text
 * a verification code to that number. When the send succeeds, it stores the send time through
 * ForgetPassword2Activity.setHaveSendMsg so step two opens with its resend cooldown already
 * running. It then starts ForgetPassword2Activity with the phone number.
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
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

public class ForgetPassword1Activity extends TitleBaseActivity {
    private FocusEditText editText;
    private View post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);
        setTitleState();
        bindTitle(true, "找回密码", -1);
        initView();
    }

    private void initView() {
        post = findViewById(R.id.post);
        editText = (FocusEditText) findViewById(R.id.edit_text);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhone();
            }
        });
    }

    /**
     * The format check runs before any dialog or request, so an invalid number only shows a toast.
     */
    private void verifyPhone() {
        final String phone = editText.getText();
        if (!StringManagerUtil.VerifyPhone(phone)) {
            DialogUtil.ShowToast(context, "手机号格式不正确!");
            return;
        }
        DialogUtil.showDialog(context, "正在发送验证码……");
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("user_patriarch_forget_password_send_msg").build();
        requestParams.put("phone", phone);
        // No result wrapper is given; success of the call is all that matters here.
        final ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                // 发送成功后，设置禁止重新发送

                ForgetPassword2Activity.setHaveSendMsg(context, System.currentTimeMillis());

                Intent intent = new Intent();
                intent.setClass(context, ForgetPassword2Activity.class);
                intent.putExtra("phone", phone);
                // This screen is not finished, so going back from step two returns here.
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
        // Hides the keyboard when the screen pauses, for example when step two opens.
        FunUntil.hideSoftInput(editText.getEditText(), context);
    }
}
