/*
 * Collects a child's name, sex, school and grade through a chain of picker screens and sends them
 * to the server as either an add or an edit. onCreate reads the navigation extras and picks a
 * cached child or a blank one. initView then wires each row to its picker, and initData fills the
 * labels in edit mode. Picker answers arrive in onActivityResult, which writes them into the
 * shared userChild and refreshes the matching label. completeMessage validates that object,
 * uploads it, caches the returned user, signals the child list to reload and moves on.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import org.greenrobot.eventbus.EventBus;

public class AddOrEditChildActivity extends TitleBaseActivity {

    private View post, cancel, nameRow, sexRow, schoolRow, gradeRow;
    private TextView nameText, sexText, schoolText, gradeText, alert_msg;
    /**
     * The one child being built or edited. Every picker result is written here, and the upload
     * reads all its fields from here.
     */
    private UserChild userChild;
    //是否加载之前存在的数据
    private boolean isEdit = false;
    //返回按钮跳转到上一页的页面名（需要的话）
    private String lastPageStr, nextPager;
    //可否跳过
    private boolean canSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_child_message);
        setTitleState();
        // lastPageStr and nextPager are fully qualified class names that are later resolved with
        // Class.forName. The first serves the back button and the second is the page opened after
        // a successful upload. canSkip shows the skip button and its notice.
        canSkip = getIntent().getBooleanExtra("canSkip", false);
        lastPageStr = getIntent().getStringExtra("lastPageStr");
        nextPager = getIntent().getStringExtra("nextPager");
        int index = getIntent().getIntExtra("childIndex", -1);
        // A "childIndex" extra picks a child by its position in the cached child list, read from
        // the stored copy of the user, so edits that are not sent leave the cache as it was. When
        // the extra is absent (-1), a fresh UserChild is used. The index must still be valid in
        // that list.
        userChild = index != -1 ? ((UserWrapper) LzcDbHelper.getSerializableFromDB(context, "userWrapper")).getUserPatriarch().getChildList().get(index) : new UserChild();
        // isEdit decides the title, whether initData prefills the labels, and which server method
        // the upload calls.
        isEdit = index != -1;
        bindTitle(true, index == -1 ? "添加孩子信息" : "修改孩子信息", -1);
        // With no lastPageStr the back button only closes this screen. Otherwise it first opens
        // that class. A name that does not resolve only logs the exception, and the screen still
        // closes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringManagerUtil.CheckNull(lastPageStr)) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    try {
                        intent.setClass(context, Class.forName(lastPageStr));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            }
        });
        initView();
        initData();
    }

    /**
     * Starts the screen with no extras, so it opens in add mode with no skip button, no back
     * target and no next page.
     */
    public static void AddChild(Context mContext){
        Intent intent = new Intent();
        intent.setClass(mContext, AddOrEditChildActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Runs only in edit mode. The name is shown last name first, and sex code "1" shows as 男 while
     * any other code shows as 女. The grade label adds the teacher in parentheses when one is set:
     * grade "G" with teacher "T" shows "G(T)", and with no teacher it shows just "G".
     */
    private void initData() {
        if (isEdit) {
            nameText.setText(userChild.getChildLastName() + userChild.getChildFirstName());
            sexText.setText(userChild.getChildSex().equals("1") ? "男" : "女");
            schoolText.setText(userChild.getChildSchoolName());
            gradeText.setText(userChild.getChildGradeName() + (StringManagerUtil.CheckNull(userChild.getChildTeacherName()) ? "" : "(" + userChild.getChildTeacherName() + ")"));
        }
    }

    private void initView() {
        post = findViewById(R.id.post);
        cancel = findViewById(R.id.cancel);
        nameRow = findViewById(R.id.lin1);
        sexRow = findViewById(R.id.lin2);
        schoolRow = findViewById(R.id.lin3);
        gradeRow = findViewById(R.id.lin4);
        nameText = (TextView) findViewById(R.id.content_name1);
        sexText = (TextView) findViewById(R.id.content_name2);
        schoolText = (TextView) findViewById(R.id.content_name3);
        gradeText = (TextView) findViewById(R.id.content_name4);
        alert_msg = (TextView) findViewById(R.id.alert_msg);
        // Post uploads only after the field checks pass. Cancel, visible only when canSkip is set,
        // uploads without checks and sends the skip flag.
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeMessage(false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeMessage(true);
            }
        });
        cancel.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        alert_msg.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current first and last names plus two hint strings to the picker. Its
                // answer is recognised in onActivityResult by result code rather than by request
                // code.
                InputNameActivity.startGetName(AddOrEditChildActivity.this, userChild.getChildFirstName(), userChild.getChildLastName(), getResources().getString(R.string.input_LastName_hint), getResources().getString(R.string.input_FirstName_hint), "输入姓名");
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
        gradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grade choices depend on the school, so the grade picker is blocked until a
                // school id is set. The previous grade and teacher ids are sent along as the prior
                // selection.
                if (StringManagerUtil.CheckNull(userChild.getChildSchoolId())) {
                    DialogUtil.ShowToast(context, "你必须先选择学校！");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, InputGradeChildActivity.class);
                    intent.putExtra("lastGradeId", userChild.getChildGradeId());
                    intent.putExtra("lastTeacherId", userChild.getChildTeacherId());
                    intent.putExtra("schoolId", userChild.getChildSchoolId());
                    startActivityForResult(intent, InputGradeChildActivity.INPUT_CLASS);
                }
            }
        });
    }

    private void completeMessage(boolean isSkip) {
        // Unless skipping, the checks run in the order name, sex, school, grade and stop at the
        // first missing field with a toast. Both name parts must be set. The grade check passes
        // when either a grade id or a teacher id is present.
        if (!isSkip) {
            if (StringManagerUtil.CheckNull(userChild.getChildFirstName()) || StringManagerUtil.CheckNull(userChild.getChildLastName())) {
                DialogUtil.ShowToast(context, "姓名不能为空！");
                return;
            }
            if (StringManagerUtil.CheckNull(userChild.getChildSex())) {
                DialogUtil.ShowToast(context, "性别不能为空！");
                return;
            }
            if (StringManagerUtil.CheckNull(userChild.getChildSchoolId())) {
                DialogUtil.ShowToast(context, "学校不能为空！");
                return;
            }
            if (StringManagerUtil.CheckNull(userChild.getChildGradeId()) && StringManagerUtil.CheckNull(userChild.getChildTeacherId())) {
                DialogUtil.ShowToast(context, "年级不能为空！");
                return;
            }
        }
        // The progress dialog stays up until the request ends, and both callbacks dismiss it.
        DialogUtil.showDialog(context, "正在上传信息……");
        // The server method follows isEdit, and the reply is parsed into a new UserWrapper.
        ResolveDataHelperLib helper = new ResolveDataHelperLib(context, new UserWrapper(),
                new ParamsBuilder(context).setMethod(isEdit ? "user_edit_children_message" : "user_add_children_message").build());
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                UserWrapper userWrapper = (UserWrapper) o;
                // Replacing the app-wide user updates the child list that ChildListActivity reads.
                // The RefreshData event posted next makes that list reload from it.
                ApplicationData.setUserWrapper(userWrapper);
                DialogUtil.dismissDialog();
                EventBus.getDefault().post(new ChildListActivity.RefreshData());
                // nextPager is resolved like the back target. If it is missing or unresolvable,
                // the screen just finishes.
                if (!StringManagerUtil.CheckNull(nextPager)) {
                    Intent intent = new Intent();
                    try {
                        intent.setClass(context, Class.forName(nextPager));
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                finish();
            }

            @Override
            public void onFail(String message) {
                DialogUtil.dismissDialog();
            }
        });
        helper.setRequestFlag(1);
        // Arguments are sent in this order: token, first name, last name, sex, school id, grade
        // id, teacher id, then "1" when skipped or "2" otherwise, then the child id.
        helper.StartGetData(ApplicationData.getUserWrapper().getToken(), userChild.getChildFirstName(),
                userChild.getChildLastName(), userChild.getChildSex(), userChild.getChildSchoolId(),
                userChild.getChildGradeId(), userChild.getChildTeacherId(), isSkip ? "1" : "2", userChild.getChildId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no Intent is ignored, so the child and its labels stay unchanged.
        if (data != null) {
            // The name result is recognised by result code INPUT_NAME, not by request code. It is
            // checked first, so it takes precedence over the request-code branches.
            if (resultCode == InputNameActivity.INPUT_NAME) {
                userChild.setChildFirstName(data.getStringExtra("firstName"));
                userChild.setChildLastName(data.getStringExtra("lastName"));
                nameText.setText(userChild.getChildLastName() + userChild.getChildFirstName());
            } else if (requestCode == InputSexActivity.INPUT_SEX) {
                // Sex comes back as its label. "男" is stored as "1" and anything else as "2",
                // which matches the mapping initData reads back.
                userChild.setChildSex(data.getStringExtra("sex").equals("男") ? "1" : "2");
                sexText.setText(data.getStringExtra("sex"));
            } else if (requestCode == InputSchoolActivity.INPUT_SCHOOL) {
                String schoolId = data.getStringExtra("schoolId");
                // Grades belong to a school, so picking a different school clears the grade and
                // teacher already chosen.
                if (!StringManagerUtil.equal(userChild.getChildSchoolId(), schoolId)) {
                    userChild.setChildGradeId("");
                    userChild.setChildGradeName("");
                    userChild.setChildTeacherId("");
                    userChild.setChildTeacherName("");
                    gradeText.setText("");
                }
                // The new school id is stored only after the comparison above, which needs the old
                // id.
                userChild.setChildSchoolId(schoolId);
                userChild.setChildSchoolName(data.getStringExtra("schoolName"));
                schoolText.setText(userChild.getChildSchoolName());
            } else if (requestCode == InputGradeChildActivity.INPUT_CLASS) {
                // Grade and teacher are both replaced, even with empty values, and the label is
                // rebuilt in the same form initData uses.
                userChild.setChildGradeId(data.getStringExtra("gradeId"));
                userChild.setChildGradeName(data.getStringExtra("gradeNames"));
                userChild.setChildTeacherId(data.getStringExtra("teacherId"));
                userChild.setChildTeacherName(data.getStringExtra("teacherName"));
                gradeText.setText(userChild.getChildGradeName() + (StringManagerUtil.CheckNull(userChild.getChildTeacherName()) ? "" : "(" + userChild.getChildTeacherName() + ")"));
            }
        }
    }
}
