/*
 * Loads the grades of a school from the "app_patriarch_grade_getList" request. The user can tick
 * any number of them and save the ticked set as comma-separated ids and names. onCreate reads the
 * school id and a comma-separated list of earlier ids, then calls GetData. Each response first
 * goes through dealDataByLast, which ticks the earlier ids, and then to onSuccessDo. Row taps only
 * toggle a flag on the row object. Nothing is returned until the title action is tapped, and that
 * action collects the flagged rows in list order. The search filter works as a committed value in
 * currentSearch, which is changed only by confirm, the keyboard search key or clear.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Adapter.TeacherGradeListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.TeacherGrade;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InputGradeTeacherActivity extends RefreshRecycleListActivity<TeacherGrade> {
    /**
     * Used as the result code in setResult, with the same value as the other grade picker. A
     * caller has to tell the two apart by its request code.
     */
    public static final int INPUT_CLASS = 9244;
    private TeacherGradeListAdapter teacherGradeListAdapter;
    private String schoolId;
    private EditText search;
    private String currentSearch = "";
    private Button confirm;
    private View clear;
    /**
     * A comma-separated list of grade ids from the caller, such as "3,7". It is read on each load
     * to restore ticks.
     */
    private String lastData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_class);
        setTitleState();
        REQUEST_COUNT = Integer.MAX_VALUE;
        // Unlike the single-choice picker, this one gets a title action, and saving happens only
        // through that action.
        bindTitle(true, "选择年级", "保存");
        schoolId = getIntent().getStringExtra("schoolId");
        lastData = getIntent().getStringExtra("lastGradeIds");
        teacherGradeListAdapter = new TeacherGradeListAdapter(context);
        initView();
        initMyView();
        isMore = false;
        GetData();
    }

    private void initMyView() {
        search = (EditText) findViewById(R.id.search);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key reuses the confirm handler. It returns true only
                    // for that action, so other editor actions keep their default handling.
                    confirm.performClick();
                    flag = true;
                }
                return flag;
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
                // Reloads only when a non-empty filter was active. Clearing an empty filter does
                // nothing.
                if (!currentSearch.equals(InputGradeTeacherActivity.this.search.getText().toString())) {
                    currentSearch = "";
                    // When the view has no status yet, it is put into the loading state before
                    // startload is called. This screen does not cancel pending requests by tag; it
                    // relies on cancelRequest inside GetData.
                    if (parentView.getStaus() == ParentView.Staus.Null) {
                        parentView.setstaus(ParentView.Staus.Loading);
                    }
                    parentView.startload();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming unchanged text does nothing. The keyboard is hidden only when a new
                // filter is actually applied.
                if (!currentSearch.equals(search.getText().toString())) {
                    currentSearch = search.getText().toString();
                    if (parentView.getStaus() == ParentView.Staus.Null) {
                        parentView.setstaus(ParentView.Staus.Loading);
                    }
                    parentView.startload();
                    FunUntil.hideSoftInput(search, context);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The tick lives on the data object, so it persists until the list is replaced by
                // a new load. Only the changed row is rebound, which avoids redrawing the whole
                // list.
                boolean select = teacherGradeListAdapter.getList().get(position).isSelect();
                teacherGradeListAdapter.getList().get(position).setSelect(!select);
                teacherGradeListAdapter.notifyItemChanged(position);
            }

            @Override
            public void onHeadClick(View itemView, int position) {

            }

            @Override
            public void onFootClick(View itemView, int position) {

            }
        });
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the adapter's current rows, so only rows loaded under the current filter
                // can be saved.
                List<TeacherGrade> list = teacherGradeListAdapter.getList();
                StringBuilder gradeNameBuilder = new StringBuilder();
                StringBuilder gradeIdBuilder = new StringBuilder();

                for (TeacherGrade teachGrade : list) {
                    if (teachGrade.isSelect()) {
                        // Each entry is followed by a comma, so that ids and names stay aligned
                        // index for index.
                        gradeNameBuilder.append(teachGrade.getGradeName()).append(",");
                        gradeIdBuilder.append(teachGrade.getGradeId()).append(",");
                    }
                }
                // If nothing is selected, no id was added. A toast is shown and no result is set.
                if (StringManagerUtil.CheckNull(gradeIdBuilder.toString())) {
                    DialogUtil.ShowToast(context, "学校不能为空！");
                } else {
                    String gradeNames = gradeNameBuilder.toString();
                    String gradeIds = gradeIdBuilder.toString();

                    // Drop the trailing separator
                    gradeIds = gradeIds.substring(0, gradeIds.length() - 1);
                    gradeNames = gradeNames.substring(0, gradeNames.length() - 1);
                    Intent intent = new Intent();
                    intent.putExtra("teachGradeIds", gradeIds);
                    intent.putExtra("teachGradeNames", gradeNames);
                    setResult(INPUT_CLASS, intent);
                    finish();
                }

            }
        });
    }

    @Override
    public void GetData() {
        // Any request still in flight is cancelled before a new one is started.
        cancelRequest();
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new TeacherGrade(),
                new ParamsBuilder(context).setMethod("app_teacher_grade_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The ticks are applied before onSuccessDo receives the list, so the rows first
                // appear already ticked.
                dealDataByLast((List<TeacherGrade>) data);
                onSuccessDo(data);
            }

            @Override
            public void onFail(String message) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // The arguments are, in order: the token, the page number, the page size (the decimal
        // string of Integer.MAX_VALUE), the school id, the committed filter and the user's default
        // lesson id.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), GetPagerNumber() + "", REQUEST_COUNT + "", schoolId, currentSearch
                , ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getDefaultLessonId()
        );
    }

    // Pre-selects grades whose ids were passed in as a comma-separated list
    private void dealDataByLast(List<TeacherGrade> gradeList) {
        // A null or empty lastData leaves every row unticked.
        if (!StringManagerUtil.CheckNull(lastData)) {
            String[] lastIds = lastData.split(",");
            Set<String> set = new HashSet<>();
            // A set gives constant-time lookups per row, and repeated ids in the list collapse
            // into one. Example: "3,7,3" becomes {3, 7}.
            Collections.addAll(set, lastIds);
            for (TeacherGrade teacherGrade : gradeList) {
                // Only adds ticks and never clears them, so a row already ticked stays ticked even
                // if its id is not in the list.
                if (set.contains(teacherGrade.getGradeId()))
                    teacherGrade.setSelect(true);
            }
        }
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return teacherGradeListAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunUntil.hideSoftInput(search, context);
    }
}
