/*
 * Collects a student's name, sex, school and classes, then submits them to the server to finish
 * the profile. Each row opens a picker screen for a result. onActivityResult copies the returned
 * extras into the shared Data holder and updates the row's text. completeMessage checks that every
 * value is filled in and sends them with the user's token. On success it stores the returned
 * UserWrapper and moves on to MainActivity.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class CompleteStudentMessageActivity extends TitleBaseActivity {
    /**
     * Values gathered from the picker screens and read by completeMessage. All fields start as
     * empty strings except sex, which stays null until a sex is picked.
     */
    private Data data = new Data();
    private View nameRow, sexRow, schoolRow, classRow;
    private View post;
    private TextView nameText, sexText, schoolText, classText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_student_message);
        setTitleState();
        bindTitle(true, "完善学生资料", -1);
        // The title's back control opens LoginActivity and closes this screen, instead of
        // returning to whatever is below it in the stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        initView();
    }

    private void initView() {
        post = findViewById(R.id.post);
        nameRow = findViewById(R.id.lin1);
        sexRow = findViewById(R.id.lin2);
        schoolRow = findViewById(R.id.lin3);
        classRow = findViewById(R.id.lin4);
        nameText = (TextView) findViewById(R.id.content_name1);
        sexText = (TextView) findViewById(R.id.content_name2);
        schoolText = (TextView) findViewById(R.id.content_name3);
        classText = (TextView) findViewById(R.id.content_name4);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeMessage();
            }
        });
        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputNameActivity.class);
                startActivityForResult(intent, InputNameActivity.INPUT_NAME);
            }
        });
        sexRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputSexActivity.class);
                startActivityForResult(intent, InputSexActivity.INPUT_SEX);
            }
        });
        schoolRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputSchoolActivity.class);
                startActivityForResult(intent, InputSchoolActivity.INPUT_SCHOOL);
            }
        });
        classRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputClassActivity.class);
                // The current class ids go out as "lastData" so the picker can tick them again.
                // The school id picks which school's classes it lists.
                intent.putExtra("lastData", data.classIds);
                intent.putExtra("schoolId", data.schoolId);
                startActivityForResult(intent, InputClassActivity.INPUT_CLASS);
            }
        });
    }

    private void completeMessage() {
        // Checks run in a fixed order: both name parts, then sex, then school, then classes. The
        // first empty value shows a toast, and no request is sent.
        if (StringManagerUtil.CheckNull(data.firstName) || StringManagerUtil.CheckNull(data.lastName)) {
            DialogUtil.ShowToast(context, "姓名不能为空！");
            return;
        } else if (StringManagerUtil.CheckNull(data.sex)) {
            DialogUtil.ShowToast(context, "性别不能为空！");
            return;
        } else if (StringManagerUtil.CheckNull(data.schoolId)) {
            DialogUtil.ShowToast(context, "学校不能为空！");
            return;
        } else if (StringManagerUtil.CheckNull(data.classIds)) {
            DialogUtil.ShowToast(context, "班级不能为空！");
            return;
        }

        // The progress dialog is dismissed in both the success and the failure callback.
        DialogUtil.showDialog(context, "正在上传信息……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new UserWrapper(), new ParamsBuilder(context).setMethod("user_complete_student_message").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resultData) {
                // The server's reply replaces the stored user globally before MainActivity opens.
                // Finishing keeps Back from returning to this form.
                ApplicationData.setUserWrapper((UserWrapper) resultData);
                DialogUtil.dismissDialog();
                Intent intent = new Intent();
                intent.setClass(context, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(String errorData) {
                // On failure only the dialog closes, and the entered values stay in Data so the
                // user can press post again.
                DialogUtil.dismissDialog();
            }
        });
        // Arguments go in this order: token, first name, last name, sex code, school id, class
        // ids. The sex code is "1" when sex equals "男" and "2" for any other value.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                data.firstName,
                data.lastName,
                data.sex.equals("男") ? "1" : "2",
                data.schoolId,
                data.classIds
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that is backed out without setting a result gives a null intent, and then
        // nothing here changes.
        if (data == null) {
            return;
        }
        // The name branch tests resultCode, while the other branches test requestCode. The name is
        // shown as the last name followed by the first name with no separator, so last "Li" and
        // first "Ming" display "LiMing".
        if (resultCode == InputNameActivity.INPUT_NAME) {
            this.data.firstName = data.getStringExtra("firstName");
            this.data.lastName = data.getStringExtra("lastName");
            nameText.setText(this.data.lastName + this.data.firstName);
        } else if (requestCode == InputSexActivity.INPUT_SEX) {
            this.data.sex = data.getStringExtra("sex");
            sexText.setText(this.data.sex);
        } else if (requestCode == InputSchoolActivity.INPUT_SCHOOL) {
            this.data.schoolId = data.getStringExtra("schoolId");
            this.data.schoolName = data.getStringExtra("schoolName");
            schoolText.setText(this.data.schoolName);
            // The class row is made visible once a school is chosen, because the class picker
            // needs schoolId. Classes already chosen are kept when the school changes.
            classRow.setVisibility(View.VISIBLE);
        } else if (requestCode == InputClassActivity.INPUT_CLASS) {
            // classIds and classNames arrive as comma-joined lists built by InputClassActivity.
            this.data.classIds = data.getStringExtra("classIds");
            this.data.classNames = data.getStringExtra("classNames");
            classText.setText(this.data.classNames);
        }
    }


    private class Data {
        String sex;
        String schoolId = "";
        String classIds = "";
        String firstName = "";
        String lastName = "";
        String schoolName = "";
        String classNames = "";
    }

}
