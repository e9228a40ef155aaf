/*
 * Shows a two-field form prefilled with a caller's default first and last name, hints and title.
 * On save, it returns both names. Callers start it through startGetName, which packs the intent
 * extras and the request code; initData then reads those extras back into the fields. The title
 * action runs save, which refuses empty names and otherwise returns both values under the result
 * code INPUT_NAME.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.R;

public class InputNameActivity extends TitleBaseActivity {
    /**
     * Used both as the request code in startGetName and as the result code in save, so callers can
     * match 5564 on either one.
     */
    public static final int INPUT_NAME = 5564;
    /**
     * The public constants are the intent extra keys shared by startGetName and initData.
     */
    public static final String Title = "Title";
    public static final String DefaultFirstName = "DefaultFirstName";
    public static final String DefaultLastName = "DefaultLastName";
    public static final String DefaultFirstNameHint = "DefaultFirstNameHint";
    public static final String DefaultLastNameHint = "DefaultLastNameHint";
    private EditText lastNameEdit, firstNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_name);
        setTitleState();
        initView();
        // initData() must follow initView(), because it fills lastNameEdit and firstNameEdit.
        initData();
    }

    private void initData() {
        lastNameEdit.setText(getIntent().getStringExtra(DefaultLastName));
        lastNameEdit.setHint(getIntent().getStringExtra(DefaultLastNameHint));
        firstNameEdit.setText(getIntent().getStringExtra(DefaultFirstName));
        firstNameEdit.setHint(getIntent().getStringExtra(DefaultFirstNameHint));
    }

    /**
     * Each value passes through StringManagerUtil.CheckEmpty before being stored, and the activity
     * is started for a result with INPUT_NAME.
     */
    public static void startGetName(Activity context, String defaultFirstName, String defaultLastName, String defaultFirstNameHint, String defaultLastNameHint, String title) {
        Intent intent = new Intent();
        intent.setClass(context, InputNameActivity.class);
        intent.putExtra(DefaultFirstName, StringManagerUtil.CheckEmpty(defaultFirstName));
        intent.putExtra(DefaultLastName, StringManagerUtil.CheckEmpty(defaultLastName));
        intent.putExtra(DefaultFirstNameHint, StringManagerUtil.CheckEmpty(defaultFirstNameHint));
        intent.putExtra(DefaultLastNameHint, StringManagerUtil.CheckEmpty(defaultLastNameHint));
        intent.putExtra(Title, StringManagerUtil.CheckEmpty(title));
        context.startActivityForResult(intent, INPUT_NAME);
    }

    private void initView() {
        bindTitle(true, getIntent().getStringExtra(Title), "保存");
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // editText1 holds the last name and editText2 the first name. This order matters when the
        // layout or the result keys are changed.
        lastNameEdit = (EditText) findViewById(R.id.editText1);
        firstNameEdit = (EditText) findViewById(R.id.editText2);
    }

    private void save() {
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();
        // The first name is checked before the last name, so when both are empty only the
        // first-name message is shown.
        if (StringManagerUtil.CheckNull(firstName)) {
            DialogUtil.ShowToast(context, "名不能为空！");
        } else if (StringManagerUtil.CheckNull(lastName)) {
            DialogUtil.ShowToast(context, "姓不能为空！");
        } else {
            Intent intent = new Intent();
            // The result keys "firstName" and "lastName" differ from the input keys
            // DefaultFirstName and DefaultLastName, so the caller must read these literal strings.
            intent.putExtra("firstName", firstName);
            intent.putExtra("lastName", lastName);
            setResult(INPUT_NAME, intent);
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only lastNameEdit is used here as the token for hiding the keyboard.
        FunUntil.hideSoftInput(lastNameEdit, context);
    }
}
