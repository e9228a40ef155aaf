/*
 * Shows a searchable, paged list of schools fetched with the "app_school_get" request and hands
 * the picked school back to the caller. Typing and confirming (button or keyboard search key)
 * stores the text in currentSearch, cancels pending school requests and reloads. GetData sends the
 * token, page number, page size and currentSearch. Tapping a row returns the school's id and name
 * with result code INPUT_SCHOOL and closes the screen.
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
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Adapter.SchoolListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.SchoolData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class InputSchoolActivity extends RefreshRecycleListActivity<Bean>
{
    /**
     * Passed to setResult as the result code when a school is picked, so the caller can tell this
     * screen's answer apart.
     */
    public static final int INPUT_SCHOOL = 3854;

    private EditText search;
    private Button confirm;
    private View clear;
    /**
     * Filter last sent to the server. It starts empty, so the first load is unfiltered, and
     * comparing against it lets both handlers skip reloads when the text has not changed.
     */
    private String currentSearch = "";
    private SchoolListAdapter schoolListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_school);
        setTitleState();
        bindTitle(true, "选择学校", -1);

        // Built before the views and the first GetData, because getAdapter returns this instance
        // and the row click handler reads its list.
        schoolListAdapter = new SchoolListAdapter(context);

        initView();
        initMyView();
        isMore = false;

        GetData();
    }

    private void initMyView()
    {
        search = (EditText) findViewById(R.id.search);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard search key only clicks confirm. confirm is looked up a few lines below,
        // which works because this listener runs only on a later key press.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    confirm.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        confirm = (Button) findViewById(R.id.confirm);
        clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After clearing, the check is against the empty string. If currentSearch was
                // already empty nothing reloads; otherwise, for example, "abc" becomes "" and the
                // unfiltered list is fetched again.
                search.setText("");
                if (currentSearch.equals(search.getText().toString()))
                {
                    return;
                }
                currentSearch = search.getText().toString();
                ResolveDataHelperLib.cancelAllRequest("app_school_get");
                // Pending school requests were cancelled just above. If parentView reports a
                // loading state, the fetch restarts directly with GetData; otherwise
                // parentView.startload is called instead.
                if (parentView.checkIsLoadingState())
                {
                    GetData();
                } else
                {
                    parentView.startload();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (currentSearch.equals(search.getText().toString()))
                {
                    return;
                }
                currentSearch = search.getText().toString();
                ResolveDataHelperLib.cancelAllRequest("app_school_get");
                if (parentView.checkIsLoadingState())
                {
                    GetData();
                } else
                {
                    parentView.startload();
                }
                // Unlike the clear handler, confirm also hides the keyboard. This happens only
                // when the text changed, since the early return skips it.
                FunUntil.hideSoftInput(search, context);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Intent i = new Intent();
                // position indexes the adapter's list directly, and both extras come from the same
                // entry.
                i.putExtra("schoolId", schoolListAdapter.getList().get(position).getSchoolId());
                i.putExtra("schoolName", schoolListAdapter.getList().get(position).getSchoolName());
                setResult(INPUT_SCHOOL, i);
                finish();
            }

            @Override
            public void onHeadClick(View view, int position)
            {

            }

            @Override
            public void onFootClick(View view, int position)
            {

            }
        });
    }

    @Override
    public void GetData()
    {
        cancelRequest();
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new SchoolData(), new ParamsBuilder(context)
                .setMethod("app_school_get").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object mData)
            {
                onSuccessDo(mData);
            }

            @Override
            public void onFail(String errorMessage)
            {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // The clear and confirm handlers cancel by this same tag, so renaming it here breaks their
        // cancellation.
        resolveDataHelperLib.setTAG("app_school_get");
        // Page number and REQUEST_COUNT are sent as strings, and currentSearch is the filter,
        // which is empty until the user searches.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), GetPagerNumber() + "", REQUEST_COUNT + "", currentSearch);
    }

    @Override
    public RecycleListAdapter getAdapter()
    {
        return schoolListAdapter;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        FunUntil.hideSoftInput(search, context);
    }
}
