/*
 * Lists one school's classes page by page, lets the user tick up to MaxCount of them, and returns
 * the ticked ones to the caller. GetData requests a page with the token, page number, page size,
 * school id and current search text. Each reply is passed through dealDataByLast, which ticks any
 * classes that were chosen before, and is then handed to the base list via onSuccessDo.
 * selectCount is shared by the item-click handler and dealDataByLast and must match the ticks in
 * the list. Pressing the title's save control joins the ticked ids and names with commas and
 * returns them under the INPUT_CLASS code.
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
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Adapter.TeamListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.Team;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InputClassActivity extends RefreshRecycleListActivity<Team> {
    /**
     * This is the request code the caller uses, and also the result code passed to setResult when
     * saving.
     */
    public static final int INPUT_CLASS = 9244;
    /**
     * The limit on ticked classes. It applies both to taps and to pre-ticking from lastData.
     */
    private static final int MaxCount = 5;
    private EditText search;
    private String currentSearch = "";
    private String schoolId;
    private String lastData;
    private View clear;
    private Button confirm;
    /**
     * Counts the ticked rows across all pages loaded so far.
     */
    private int selectCount = 0;
    private TeamListAdapter teamListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_class);
        setTitleState();
        bindTitle(true, "选择班级", "保存");
        // schoolId filters the class request. lastData is the comma-joined id list from an earlier
        // pick, and may be empty.
        schoolId = getIntent().getStringExtra("schoolId");
        lastData = getIntent().getStringExtra("lastData");
        teamListAdapter = new TeamListAdapter(context);
        initView();
        initMyView();
        // isMore is cleared before the first load, so the first reply is treated as a first page
        // and selectCount resets.
        isMore = false;
        GetData();
    }


    private void initMyView() {
        search = (EditText) findViewById(R.id.search);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard's search key does the same thing as pressing the confirm
                    // button.
                    confirm.performClick();
                    return true;
                }
                return false;
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                // The list reloads only if a search was active. If currentSearch is already empty,
                // clearing the box fetches nothing.
                if (!currentSearch.equals(search.getText().toString())) {
                    currentSearch = "";
                    if (parentView.getStaus() == ParentView.Staus.Null) {
                        parentView.setstaus(ParentView.Staus.Loading);
                    }
                    parentView.startload();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list reloads only when the text differs from the last search, so pressing
                // again with the same text does not fetch again.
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
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                boolean haveSelect = ((TeamListAdapter) recycleListAdapter).getList().get(position).isSelect();
                // Unticking is always allowed, but ticking is refused at the cap. With 5 ticked,
                // tapping a sixth row shows a toast, and tapping a ticked row drops the count to
                // 4.
                if (!haveSelect && selectCount >= MaxCount) {
                    DialogUtil.ShowToast(context, "最多关注" + MaxCount + "个");
                    return;
                }
                ((TeamListAdapter) recycleListAdapter).getList().get(position).setSelect(!haveSelect);
                if (haveSelect) {
                    selectCount--;
                } else {
                    selectCount++;
                }
                // position indexes the data list, and the wrapper adapter places header rows
                // first, so the head count is added to reach the right row.
                recyclerView.getWrapperAdapter().notifyItemChanged(recyclerView.getWrapperAdapter().getHeadCount() + position);
            }

            @Override
            public void onHeadClick(View v, int position) {

            }

            @Override
            public void onFootClick(View v, int position) {

            }
        });
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder stringBuilderName = new StringBuilder();
                StringBuilder stringBuilderId = new StringBuilder();
                // Every ticked team adds its name and id followed by a comma, so ids 12 and 15
                // build "12,15,".
                for (Team team : ((TeamListAdapter) recycleListAdapter).getList()) {
                    if (team.isSelect()) {
                        stringBuilderName.append(team.getTeamName()).append(",");
                        stringBuilderId.append(team.getTeamId()).append(",");
                    }
                }
                // An empty id string means nothing is ticked, so a toast shows and the screen
                // stays open.
                if (StringManagerUtil.CheckNull(stringBuilderId.toString())) {
                    DialogUtil.ShowToast(context, "学校不能为空！");
                    return;
                }
                String classIds = stringBuilderId.toString();
                String classNames = stringBuilderName.toString();
                // The trailing comma is cut off, turning "12,15," into "12,15". The check above
                // guarantees there is at least one character to remove.
                classIds = classIds.substring(0, classIds.length() - 1);
                classNames = classNames.substring(0, classNames.length() - 1);
                Intent intent = new Intent();
                intent.putExtra("classIds", classIds);
                intent.putExtra("classNames", classNames);
                setResult(INPUT_CLASS, intent);
                finish();
            }
        });
    }

    @Override
    public void GetData() {
        cancelRequest();
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new Team(), new ParamsBuilder(context).setMethod("app_class_get").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resultData) {
                // Earlier selections are marked before the list is handed on, so the rows are
                // drawn already ticked. A first page replaces the list, and its ticks with it.
                if (!isMore) selectCount = 0;
                dealDataByLast((List<Team>) resultData);
                onSuccessDo(resultData);
            }

            @Override
            public void onFail(String errorData) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // Arguments go in this order: token, page number, page size, school id, search text. An
        // empty search text is sent when no search is active.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                GetPagerNumber() + "",
                REQUEST_COUNT + "",
                schoolId,
                currentSearch
        );
    }

    /**
     * Splits lastData on commas into a set of ids, then ticks each team in this page whose id is
     * in the set, until selectCount reaches MaxCount. For lastData "3,7" and a page holding team
     * 7, team 7 is ticked and the count rises by one. The method runs on every page that loads.
     */
    private void dealDataByLast(List<Team> resultData) {
        if (!StringManagerUtil.CheckNull(lastData)) {
            String[] lastDatas = lastData.split(",");
            Set<String> ids = new HashSet<>();
            Collections.addAll(ids, lastDatas);
            for (Team team : resultData) {
                if (ids.contains(team.getTeamId())) {
                    if (selectCount < MaxCount) {
                        team.setSelect(true);
                        selectCount++;
                    }
                }
            }
        }
    }

    @Override
    public RecycleListAdapter getAdapter() {
        // The item and save handlers cast recycleListAdapter to TeamListAdapter, matching the
        // single adapter created in onCreate and returned here.
        return teamListAdapter;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the screen is paused, so it does not stay open over
        // the next screen.
        FunUntil.hideSoftInput(search, context);
    }


}
