/*
 * Loads a school's grade entries, each with a teacher, from the "app_patriarch_grade_getList"
 * request, and returns the tapped entry's grade and teacher to the calling activity. onCreate
 * reads the school id and the previously chosen grade and teacher ids from the intent, then calls
 * GetData. GetData sends the committed filter held in currentSearch. Before the rows reach
 * onSuccessDo, dealBefore flags the earlier choice. Typing in the search box does nothing by
 * itself; only the confirm button, the keyboard search action or the clear button change
 * currentSearch and trigger a new load.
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
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Adapter.ChildrenGradeListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.ChildGrade;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.util.List;

public class InputGradeChildActivity extends RefreshRecycleListActivity {
    /**
     * Passed to setResult as the result code, not a request code, so the caller has to compare
     * resultCode with 9244 to pick up the extras.
     */
    public static final int INPUT_CLASS = 9244;
    private ChildrenGradeListAdapter childGradeListAdapter;
    private String schoolId;
    private String lastTeacherId;
    private String lastGradeId;
    private EditText search;
    /**
     * Holds the filter that was last committed and sent to the server. It starts empty, so the
     * first load is unfiltered, and it can differ from the box's current text until the user
     * confirms.
     */
    private String currentSearch = "";
    private Button confirm;
    private View clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_class);
        setTitleState();
        // The page size is sent as its decimal string, "2147483647", so a single page asks for as
        // many rows as an int can count.
        REQUEST_COUNT = Integer.MAX_VALUE;
        bindTitle(true, "选择年级", -1);
        initData();
        childGradeListAdapter = new ChildrenGradeListAdapter(context);
        initView();
        initMyView();
        isMore = false;
        GetData();
    }

    private void initData() {
        schoolId = getIntent().getStringExtra("schoolId");
        lastGradeId = getIntent().getStringExtra("lastGradeId");
        lastTeacherId = getIntent().getStringExtra("lastTeacherId");
    }

    private void initMyView() {
        search = (EditText) findViewById(R.id.search);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The listener reads the confirm field only when an action fires, so it can be set before
        // confirm is looked up a few lines below.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key goes through the same path as tapping confirm. It
                    // returns true only for that action, so other editor actions keep their
                    // default handling.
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
                // The box has just been emptied, so this is true only when a non-empty filter was
                // active. Clearing an already empty filter does not reload.
                if (!currentSearch.equals(InputGradeChildActivity.this.search.getText().toString())) {
                    currentSearch = "";
                    // Drops any pending list request, using the same tag that GetData assigns, so
                    // an older filtered response cannot arrive after the reset.
                    ResolveDataHelperLib.cancelAllRequest("app_patriarch_grade_getList");
                    // If the view is already in its loading state, the request is issued directly.
                    // Otherwise startload moves the view into loading.
                    if (parentView.checkIsLoadingState()) {
                        GetData();
                    } else {
                        parentView.startload();
                    }

                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing confirm again with unchanged text does nothing, which avoids a
                // duplicate request.
                if (!currentSearch.equals(InputGradeChildActivity.this.search.getText().toString())) {
                    currentSearch = InputGradeChildActivity.this.search.getText().toString();
                    ResolveDataHelperLib.cancelAllRequest("app_patriarch_grade_getList");
                    if (parentView.checkIsLoadingState()) {
                        GetData();
                    } else {
                        parentView.startload();
                    }
                    FunUntil.hideSoftInput(search, context);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // All four extras come from the same row at the tapped position in the adapter's
                // current list, so the returned grade and teacher always belong together.
                Intent intent = new Intent();
                intent.putExtra("gradeId", childGradeListAdapter.getList().get(position).getGradeMsg().getGradeId());
                intent.putExtra("gradeNames", childGradeListAdapter.getList().get(position).getGradeMsg().getGradeName());
                intent.putExtra("teacherId", childGradeListAdapter.getList().get(position).getTeacherId());
                intent.putExtra("teacherName", childGradeListAdapter.getList().get(position).getTeacherName());
                setResult(INPUT_CLASS, intent);
                finish();
            }

            @Override
            public void onHeadClick(View itemView, int position) {

            }

            @Override
            public void onFootClick(View itemView, int position) {

            }
        });
    }


    @Override
    public void GetData() {
        // Any request still in flight is cancelled before the new one starts, so responses for an
        // older filter or page are discarded.
        cancelRequest();
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new ChildGrade(),
                new ParamsBuilder(context).setMethod("app_patriarch_grade_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The selection flags are set before the rows are handed to onSuccessDo, so the
                // list first appears with the earlier choice already marked.
                dealBefore(data);
                onSuccessDo(data);
            }

            @Override
            public void onFail(String message) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // This tag is the one the clear and confirm handlers pass to cancelAllRequest.
        resolveDataHelperLib.setTAG("app_patriarch_grade_getList");
        // The arguments are, in order: the token, the page number, the page size, the school id,
        // the committed filter and the user's default lesson id.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), GetPagerNumber() + "", REQUEST_COUNT + "", schoolId, currentSearch, ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getDefaultLessonId()
        );
    }

    // Marks the entry matching the previously chosen teacher and grade as selected
    private void dealBefore(Object data) {
        List<ChildGrade> list = (List<ChildGrade>) data;
        // Example: with lastTeacherId "t1" and lastGradeId "g2", a row (t1, g2) is flagged, but
        // (t1, g3) and (t5, g2) are not. If either extra was missing, it is null, equals never
        // matches, and nothing is flagged.
        for (ChildGrade childGrade : list) {
            if (childGrade.getTeacherId().equals(lastTeacherId) && childGrade.getGradeMsg().getGradeId().equals(lastGradeId)) {
                childGrade.setSelect(true);
            }
        }
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return childGradeListAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard when the screen loses focus, so it does not stay open over the next
        // screen.
        FunUntil.hideSoftInput(search, context);
    }
}
