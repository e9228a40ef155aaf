/*
 * Lists the children of the cached parent user. Tapping "新增" opens AddOrEditChildActivity to add a
 * child, and tapping a row opens it to edit that child by list position. The rows come from
 * ApplicationData, not from a request. A RefreshData event, posted after an upload, makes the list
 * reload from the updated cache. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.torveria_teacher.Adapter.ChildListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChildListActivity extends RefreshRecycleListActivity<UserChild> {

    private ChildListAdapter childListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_list);
        setTitleState();
        EventBus.getDefault().register(this);
        REQUEST_COUNT = Integer.MAX_VALUE;
        bindTitle(true, "孩子列表", "新增");
        // title_text carries the "新增" label given to bindTitle and acts as the add button.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AddOrEditChildActivity.class);
                startActivity(intent);
            }
        });
        childListAdapter = new ChildListAdapter(context);
        initView();
        initMyView();
        GetData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshData data) {
        parentView.startload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At three or more children the add button is hidden and its listener removed. This is
        // checked on every resume, and nothing here restores the button if the count later drops.
        if (ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size() >= 3) {
            title_text.setVisibility(View.GONE);
            title_text.setOnClickListener(null);
        }
    }

    private void initMyView() {
        ((DefaultParentState) parentView.getParentState()).setNull_text("你还没有添加孩子！");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                intent.setClass(context, AddOrEditChildActivity.class);
                // The row position becomes childIndex, which AddOrEditChildActivity uses to index
                // the stored child list. Row order must therefore match the order of that list.
                intent.putExtra("childIndex", position);
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int position) {

            }

            @Override
            public void onFootClick(View view, int position) {

            }
        });
    }

    @Override
    public void GetData() {
        // The cached list is handed over 100 ms later through the RecyclerView's message queue,
        // not synchronously.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSuccessDo(ApplicationData.getUserWrapper().getUserPatriarch().getChildList());
            }
        }, 100);
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return childListAdapter;
    }

    /**
     * An empty event type, used only as the signal to reload the list.
     */
    public static class RefreshData {
    }

}
