/*
 * Lets a teacher change the school and classes bound to their account. The inner Data object
 * copies the current choice from ApplicationData when the activity is built, and its fields feed
 * both the row labels and the request. The school and class rows open picker activities with
 * startActivityForResult, and onActivityResult writes their results back into Data and the labels;
 * choosing a different school clears the picked classes. Submitting checks both values, then sends
 * token, school id and class ids through EditUser with request flag 1. A non-null reply replaces
 * the shared UserWrapper and finishes the screen; a null reply or failure only closes the dialog.
 */
package com.torveria.torveria_teacher.Activity.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.InputClassActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.InputSchoolActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.EditUser;
import com.torveria.torveria_teacher.Data.GradeMsg;
import com.torveria.torveria_teacher.Data.UserTeacher;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class EditTeamActivity extends TitleBaseActivity {

    private View post;
    private View schoolRow;//学校
    private View classRow;//班级

    private TextView schoolText;
    private TextView classText;
    /**
     * This is a field initializer, so the copy is taken when the activity object is constructed,
     * before onCreate runs.
     */
    private Data data = new Data();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_team);
        setTitleState();
        bindTitle(true, "球队修改", -1);
        initView();
    }

    private void initView() {
        post = findViewById(R.id.post);
        schoolRow = findViewById(R.id.lin3);
        classRow = findViewById(R.id.lin4);
        schoolText = (TextView) findViewById(R.id.content_name3);
        classText = (TextView) findViewById(R.id.content_name4);
        // Labels start from the copied values; for a non-teacher user, or with no stored user,
        // they are empty strings.
        schoolText.setText(data.schoolName);
        classText.setText(data.classNames);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeMessage();
            }
        });
        schoolRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputSchoolActivity.class);
                // INPUT_SCHOOL marks the school picker result in onActivityResult.
                startActivityForResult(intent, InputSchoolActivity.INPUT_SCHOOL);
            }
        });
        classRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class picker is scoped to a school, so this row will not open until a school
                // id is set.
                if (StringManagerUtil.CheckNull(data.schoolId)) {
                    DialogUtil.ShowToast(context, "请先选择学校！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, InputClassActivity.class);
                    // lastData carries the current comma-joined class ids and schoolId carries the
                    // chosen school to the picker.
                    intent.putExtra("lastData", data.classIds);
                    intent.putExtra("schoolId", data.schoolId);
                    // INPUT_CLASS marks the class picker result in onActivityResult.
                    startActivityForResult(intent, InputClassActivity.INPUT_CLASS);
                }
            }
        });
    }

    private void completeMessage() {
        // The school is checked before the classes, so with both blank only the school toast
        // appears.
        if (StringManagerUtil.CheckNull(data.schoolId)) {
            DialogUtil.ShowToast(context, "学校不能为空！");
        } else if (StringManagerUtil.CheckNull(data.classIds)) {
            DialogUtil.ShowToast(context, "班级不能为空！");
        } else {
            DialogUtil.showDialog(context, "正在上传信息……");
            ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context,
                    new EditUser(), new ParamsBuilder(context).setMethod("user_editPatriarch").build());
            resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object data) {
                    if (data != null) {
                        ApplicationData.setUserWrapper((UserWrapper) data);
                        DialogUtil.dismissDialog();
                        finish();
                    } else {
                        onFail("");
                    }
                }

                @Override
                public void onFail(String info) {
                    DialogUtil.dismissDialog();
                }
            });
            // Flag 1 makes EditUser send args[1] as studentSchoolId and args[2] as studentTeams,
            // so schoolId must come before classIds.
            resolveDataHelperLib.setRequestFlag(1);
            resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), data.schoolId
                    , data.classIds);
        }
    }

    /**
     * Holds the screen's current selection, with ids for the request and names for display. The
     * two class strings are always replaced together.
     */
    private class Data {
        String schoolId = "";
        String classIds = "";
        String schoolName = "";
        String classNames = "";

        public Data() {
            // Only a stored UserTeacher fills the fields; any other user leaves all four as empty
            // strings.
            if (ApplicationData.getUserWrapper() != null && ApplicationData.getUserWrapper().getUser() instanceof UserTeacher) {
                schoolId = ApplicationData.getUserWrapper().getUserTeacher().getSchoolId();
                schoolName = ApplicationData.getUserWrapper().getUserTeacher().getSchool();
                // A comma follows every entry, so grades with ids 3 and 7 give classIds "3,7,". An
                // empty grade list leaves both strings empty.
                for (GradeMsg team : ApplicationData.getUserWrapper().getUserTeacher().getUserBindLessonMsg().getGradeList()) {
                    classIds = classIds + team.getGradeId() + ",";
                    classNames = classNames + team.getGradeName() + ",";
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent parameter hides the Data field, hence this.data below; a null intent changes
        // nothing.
        if (data != null) {
            if (requestCode == InputSchoolActivity.INPUT_SCHOOL) {
                String schoolId = data.getStringExtra("schoolId");
                // Classes picked under another school no longer apply, so they are cleared when
                // the returned schoolId differs. A missing schoolId extra counts as different from
                // a stored one.
                if (!StringManagerUtil.equal(this.data.schoolId, schoolId)) {
                    this.data.classIds = "";
                    this.data.classNames = "";
                    classText.setText("");
                }
                // The id and name are copied even when the school is unchanged, so the label
                // always shows the picker's returned name.
                this.data.schoolId = data.getStringExtra("schoolId");
                this.data.schoolName = data.getStringExtra("schoolName");
                schoolText.setText(this.data.schoolName);
            } else if (requestCode == InputClassActivity.INPUT_CLASS) {
                // A class result replaces both the ids and the names outright rather than merging
                // with the earlier selection.
                this.data.classIds = data.getStringExtra("classIds");
                this.data.classNames = data.getStringExtra("classNames");
                classText.setText(this.data.classNames);
            }
        }
    }
}
