/*
 * Lets the signed-in user change their last and first name. Both fields are prefilled from the
 * user held in ApplicationData. Saving sends them with the token through ResolveDataHelperLib and
 * EditUser under request flag 0. A non-null parsed reply replaces the shared UserWrapper and
 * closes the screen. A null reply or a failure only dismisses the progress dialog, which leaves
 * the screen open for another try.
 */
package com.torveria.torveria_teacher.Activity.Mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.EditUser;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class EditNameActivity extends TitleBaseActivity {
    private EditText lastNameEdit;//姓
    private EditText firstNameEdit;//名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);
        setContentView(R.layout.activity_input_name);
        setTitleState();
        initView();
    }

    private void initView() {
        bindTitle(true, "姓名", "保存");
        // title_text is inherited from TitleBaseActivity, and a tap on it runs save, which
        // validates both fields before any request is made.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        lastNameEdit = (EditText) findViewById(R.id.editText1);
        firstNameEdit = (EditText) findViewById(R.id.editText2);
        // If getUserWrapper() or getUser() returned null, these chained calls would throw a
        // NullPointerException before the screen shows.
        lastNameEdit.setText(ApplicationData.getUserWrapper().getUser().getUserLastName());
        firstNameEdit.setText(ApplicationData.getUserWrapper().getUser().getUserFirstName());

    }

    private void save() {
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        // Both names must pass CheckNull before anything is sent; the first failing check shows a
        // toast and returns without a request.
        if (StringManagerUtil.CheckNull(firstName)) {
            DialogUtil.ShowToast(context, "姓不能为空！");
        } else if (StringManagerUtil.CheckNull(lastName)) {
            DialogUtil.ShowToast(context, "s名不能为空！");
        } else {
            // Every path in the listener below closes this progress dialog, whether on success, on
            // a null reply or on failure.
            DialogUtil.showDialog(context, "正在上传信息……");
            ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context,
                    new EditUser(), new ParamsBuilder(context).setMethod("user_editPatriarch").build());
            resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object data) {
                    if (data != null) {
                        // The parsed reply becomes the app-wide user state, so other screens read
                        // the new name from it after this screen finishes.
                        ApplicationData.setUserWrapper((UserWrapper) data);
                        DialogUtil.dismissDialog();
                        finish();
                    } else {
                        // A null parse result is routed to onFail so the dialog is dismissed the
                        // same way as for a reported failure.
                        onFail("");
                    }
                }

                @Override
                public void onFail(String info) {
                    DialogUtil.dismissDialog();

                }
            });
            resolveDataHelperLib.setRequestFlag(0);
            // With flag 0, EditUser sends args[1] as studentLastName and args[2] as
            // studentFirstName. So lastName must come before firstName.
            resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), lastName, firstName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lastNameEdit is only the anchor view for hiding the keyboard when the screen loses
        // focus.
        FunUntil.hideSoftInput(lastNameEdit, context);
    }
}
