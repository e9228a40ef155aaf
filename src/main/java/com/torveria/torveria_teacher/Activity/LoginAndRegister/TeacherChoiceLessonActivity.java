/*
 * Lets a teacher or advanced admin choose a textbook, a volume (semester) and grades, prefilled
 * from the cached user. The selection is uploaded through "user_choice_classes", and the
 * UserWrapper that comes back replaces the cached one. Volume and grades are picked in other
 * activities via startActivityForResult, and their results are written into the Data holder. The
 * intent extras canSkip, isEdit, lastPageStr and nextPager control the skip button, where back
 * goes and which screen opens after a successful upload; edit mode always disables skipping.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.GradeMsg;
import com.torveria.torveria_teacher.Data.UserBindLessonMsg;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class TeacherChoiceLessonActivity extends TitleBaseActivity {
    private View volumesRow;
    private View gradeRow;
    private TextView lessonText;
    private TextView volumesText;
    private TextView gradeText;
    /**
     * Holds the current selection; gradeIds and gradeNames are comma-joined lists in matching
     * order.
     */
    private Data data = new Data();
    private View lessonRow;
    private View post;
    private View cancel;
    private boolean canSkip;
    private boolean isEdit = false;
    private String lastPageStr;
    private String nextPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_choice_lesson_message);
        setTitleState();
        canSkip = getIntent().getBooleanExtra("canSkip", false);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        lastPageStr = getIntent().getStringExtra("lastPageStr");
        nextPager = getIntent().getStringExtra("nextPager");
        // Edit mode overrides the canSkip extra, so the skip button is never shown when editing.
        if (isEdit) {
            canSkip = false;
        }
        bindTitle(true, "课程安排", -1);

        // The left view inherited from TitleBaseActivity either finishes or opens the activity
        // whose fully qualified class name is in lastPageStr.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringManagerUtil.CheckNull(lastPageStr)) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    try {
                        // An unknown class name only prints a trace, and the screen still finishes
                        // below.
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
     * 修改
     *
     * @param context
     */
    public static void EditBindMessage(Context context) {
        // Edit mode passes no lastPageStr or nextPager, so both back and a successful upload just
        // finish.
        Intent intent = new Intent();
        intent.setClass(context, TeacherChoiceLessonActivity.class);
        intent.putExtra("isEdit", true);
        context.startActivity(intent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Fields start from the cached user's current bindings, an advanced admin's or a teacher's.
        UserWrapper user = ApplicationData.getUserWrapper();
        UserBindLessonMsg bind = user.isAdvanceAdmin() ? user.getUserAdvancedAdmin().getUserBindLessonMsg() : user.getUserTeacher().getUserBindLessonMsg();
        // The lesson comes from the user's extra message (default lesson), not from the bind
        // message used for volume and grades.
        data.lessonId = StringManagerUtil.CheckEmpty(ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getDefaultLessonId());
        data.lessonName = StringManagerUtil.CheckEmpty(ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getDefaultLessonName());
        data.volumesId = StringManagerUtil.CheckEmpty(bind.getVolumesId());
        // Example: grades with ids 3 and 4 build "3,4,", and the trim below makes it "3,4"; an
        // empty grade list leaves "".
        for (GradeMsg grade : bind.getGradeList()) {
            data.gradeIds += grade.getGradeId() + ",";
            data.gradeNames += grade.getGradeName() + ",";
        }
        // Trims only when something was appended, so an empty string is never cut.
        if (!StringManagerUtil.CheckNull(data.gradeIds)) {
            data.gradeIds = data.gradeIds.substring(0, data.gradeIds.length() - 1);
        }
        if (!StringManagerUtil.CheckNull(data.gradeNames)) {
            data.gradeNames = data.gradeNames.substring(0, data.gradeNames.length() - 1);
        }

        lessonText.setText(data.lessonName);
        if (!StringManagerUtil.CheckNull(data.volumesId)) {
            // "1" shows the first term, and any other non-empty value shows the second.
            volumesText.setText(data.volumesId.equals("1") ? "上学期" : "下学期");
        }

        gradeText.setText(data.gradeNames);
    }

    /**
     * 初始化view
     */
    private void initView() {
        post = findViewById(R.id.post);
        cancel = findViewById(R.id.cancel);
        // The skip button is visible only when canSkip is true.
        cancel.setVisibility(canSkip ? View.VISIBLE : View.GONE);
        lessonRow = findViewById(R.id.lin1);
        volumesRow = findViewById(R.id.lin2);
        gradeRow = findViewById(R.id.lin3);
        lessonText = (TextView) findViewById(R.id.content_name1);
        volumesText = (TextView) findViewById(R.id.content_name2);
        gradeText = (TextView) findViewById(R.id.content_name3);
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
        cancel.setVisibility(!canSkip ? View.GONE : View.VISIBLE);
        volumesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputVolumesActivity.class);
                startActivityForResult(intent, InputVolumesActivity.INPUT_VOLUMES);
            }
        });
        gradeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, InputGradeTeacherActivity.class);
                // The current ids go to the picker as the extra "lastGradeIds".
                intent.putExtra("lastGradeIds", data.gradeIds);
                startActivityForResult(intent, InputGradeTeacherActivity.INPUT_CLASS);
            }
        });
    }

    /**
     * 完成
     *
     * @param isSkip
     */
    private void completeMessage(boolean isSkip) {
        // Skipping (isSkip true) uploads without validation and sends flag "1"; submitting
        // requires all three fields and sends "2".
        if (!isSkip) {
            if (StringManagerUtil.CheckNull(data.lessonId)) {
                DialogUtil.ShowToast(context, "课本不能为空！");
                return;
            }
            if (StringManagerUtil.CheckNull(data.volumesId)) {
                DialogUtil.ShowToast(context, "上下册不能为空！");
                return;
            }
            if (StringManagerUtil.CheckNull(data.gradeIds)) {
                DialogUtil.ShowToast(context, "年级不能为空！");
                return;
            }
        }

        DialogUtil.showDialog(context, "正在上传信息……");
        // A fresh UserWrapper is passed as the target for the response, and resolveFinish casts
        // its result to UserWrapper.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new UserWrapper(), new ParamsBuilder(context).setMethod("user_choice_classes").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                // The cached user is replaced before navigating, so the next screen sees the new
                // bindings.
                ApplicationData.setUserWrapper((UserWrapper) o);
                DialogUtil.dismissDialog();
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
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
            }
        });
        // Arguments are positional: token, lessonId, volumesId, gradeIds and the skip flag; when
        // skipping, empty fields are sent as they are.
        resolveDataHelperLib.setRequestFlag(2);
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), data.lessonId, data.volumesId, data.gradeIds, isSkip ? "1" : "2");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent is ignored, so the current selection stays.
        if (data != null) {
            // The volume result is recognised by a resultCode equal to INPUT_VOLUMES, and the
            // grade result by requestCode INPUT_CLASS.
            if (resultCode == InputVolumesActivity.INPUT_VOLUMES) {
                this.data.volumesId = data.getStringExtra("volumes");
                volumesText.setText(this.data.volumesId.equals("1") ? "上学期" : "下学期");
            } else if (requestCode == InputGradeTeacherActivity.INPUT_CLASS) {
                // The picker returns ids and names as separate extras, and they replace the whole
                // previous selection.
                this.data.gradeIds = data.getStringExtra("teachGradeIds");
                this.data.gradeNames = data.getStringExtra("teachGradeNames");
                gradeText.setText(this.data.gradeNames);
            }
        }
    }

    /**
     * Fields start as "" so the += joins in initData and the CheckNull tests begin from an empty
     * value.
     */
    private class Data {
        String lessonId = "";
        String lessonName = "";
        String volumesId = "";
        String gradeIds = "";
        String gradeNames = "";
    }
}
