/*
 * Shows the current user's circle posts in a refreshable list, loaded in pages of ten from the
 * "circle_getList" request. After each successful load, lastId becomes the cursor for the next
 * page. Tapping praise updates the CircleData and the visible row at once, then sends
 * "circle_setPraise" and undoes the change if that request fails. Two broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, carry praise and comment changes made
 * elsewhere back to the matching row. Rows are found by list index plus the list's header count,
 * and only rows currently on screen are redrawn.
 */
package com.torveria.torveria_teacher.Activity.Mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.Circle.DetailCircleActivity;
import com.torveria.torveria_teacher.Adapter.TorveriaCircleAdapter;
import com.torveria.torveria_teacher.Business.UserCircleViewHolder;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;

public class MineCircleActivity extends RefreshRecycleListActivity<CircleData> {
    /**
     * circleId of the last item in the adapter after a successful load; sent as the paging cursor
     * only when isMore is true, and stays null until a load returns at least one item.
     */
    private String lastId;

    private PraiseReceiver praiseReceiver;
    private CommentReceiver commentReceiver;

    /**
     * Broadcasts are matched by these exact action strings, so senders must use the same values.
     */
    private static final String PraiseAction = "com.torveria.torveriaPraise.action";
    private static final String CommentAction = "com.torveria.torveriaComment.action";

    private TorveriaCircleAdapter torveriaCircleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_circle);

        setTitleState();
        // Patriarch users get a different title from every other role.
        bindTitle(true, ApplicationData.getUserWrapper().isPatriarch() ? "球员生涯" : "我的一刻", -1);

        // Page size, sent as a string in each GetData request.
        REQUEST_COUNT = 10;
        // Created before initMyView because initRecycleViewListener sets a listener on it and
        // getAdapter returns it; a later creation would leave those calls with null.
        torveriaCircleAdapter = new TorveriaCircleAdapter(context);
        initView();

        initMyView();

        praiseReceiver = new PraiseReceiver();
        commentReceiver = new CommentReceiver();
        // Registered for the whole activity lifetime; the matching unregister calls are in
        // onDestroy.
        registerReceiver(commentReceiver, new IntentFilter(CommentAction));
        registerReceiver(praiseReceiver, new IntentFilter(PraiseAction));

        // With isMore false, the first request sends a null cursor and so asks for the first page.
        isMore = false;
        GetData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (praiseReceiver != null)
            unregisterReceiver(praiseReceiver);
        if (commentReceiver != null)
            unregisterReceiver(commentReceiver);
    }

    /**
     * Expects int extras "count" and "position"; -1 is the default for a missing extra, so a
     * broadcast missing either one is ignored.
     */
    private class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int count = intent.getIntExtra("count", -1);
                int position = intent.getIntExtra("position", -1);
                if (count != -1 && position != -1)
                    refreshCount(position, count);
            }
        }
    }

    /**
     * Here "count" is a String extra and isPraise defaults to false. The position is range-checked
     * against the adapter's item count before any row is touched.
     */
    public class PraiseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean isPraise = intent.getBooleanExtra("isPraise", false);
                int position = intent.getIntExtra("position", -1);
                String count = intent.getStringExtra("count");
                if (position >= 0 && position < torveriaCircleAdapter.getItemCount()) {
                    refreshPraise(position, isPraise, count);
                }
            }
        }
    }

    /**
     * Converts a list index to an adapter position by adding the header rows, e.g. one header and
     * list index 3 give adapter position 4. If that row is off screen,
     * findViewHolderForAdapterPosition returns null and nothing is redrawn.
     */
    private void refreshPraise(final int position, boolean isPraise, String count) {
        int adapterPosition = position + recyclerView.getHeadCount();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        if (viewHolder != null && viewHolder instanceof UserCircleViewHolder) {
            UserCircleViewHolder userCircleViewHolder = ((UserCircleViewHolder) viewHolder);
            userCircleViewHolder.setPraise(isPraise, count);
        }
    }

    @Override
    public void GetData() {
        // Cancels pending requests registered under this context before issuing a new list
        // request.
        ResolveDataHelperLib.cancelAllRequest(context);

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new CircleData(),
                new ParamsBuilder(context).setVersion("1").setMethod("circle_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                onSuccessDo(data);
                // lastId is read after onSuccessDo so that it reflects the list as updated by this
                // response. An empty list leaves the previous cursor in place.
                if (torveriaCircleAdapter.getList().size() != 0)
                    lastId = torveriaCircleAdapter.getList().get(torveriaCircleAdapter.getList().size() - 1).getCircleId();

            }

            @Override
            public void onFail(String code) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setRequestFlag(1);

        // The cursor is lastId only when loading more, otherwise null; the page size goes as the
        // string "10".
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                isMore ? lastId : null, REQUEST_COUNT + "", null, "2");
    }

    private void initMyView() {
        ((DefaultParentState) parentView.getParentState()).setNull_text("你的生涯还没有记录！");
        recyclerView = (RecycleView) findViewById(R.id.recycle_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(null);
        // Must run after recyclerView is assigned, because the item click listener is set on it.
        initRecycleViewListener();
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return torveriaCircleAdapter;
    }

    private void initRecycleViewListener() {
        // Optimistic toggle, with position as a list index. Worked example: havePraise false and
        // count "5" send isPraise true, then set the flag to true and the count to "6". A count
        // that fails VerifyNumber is left unchanged, and only the flag flips.
        torveriaCircleAdapter.setOnPraiseClickListener(new TorveriaCircleAdapter.OnPraiseClickListener() {
            @Override
            public void praise(int position) {
                CircleData circleData = torveriaCircleAdapter.getList().get(position);
                // The request is built from the new state (the negated flag) before the local flag
                // is flipped.
                praiseEvent(context, circleData.getCircleId(), !circleData.isHavePraise(), circleData, position);
                circleData.setHavePraise(!circleData.isHavePraise());
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise()))
                    circleData.setCirclePraise((Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1)) + "");
                refreshPraise(position, circleData.isHavePraise(), circleData.getCirclePraise());
            }
        });
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onHeadClick(View v, int position) {

            }

            @Override
            public void onItemClick(View v, int position) {
                // The click position indexes the data list directly. It is passed on as "position"
                // so that broadcasts returning it map back to this same row.
                CircleData circleData = torveriaCircleAdapter.getList().get(position);
                Intent intent = new Intent();
                intent.setClass(context, DetailCircleActivity.class);
                intent.putExtra("data", circleData);
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override
            public void onFootClick(View v, int position) {

            }
        });
    }

    /**
     * Cancels any earlier request tagged "praise", then sends "circle_setPraise" with isPraise "1"
     * to praise or "2" to withdraw. Success needs no work because the caller has already applied
     * the change locally.
     */
    private void praiseEvent(final Context context, String circleId, final boolean isPraise, final CircleData circleData, final int position) {
        ResolveDataHelperLib.cancelAllRequest("praise");
        RequestParams params = new ParamsBuilder(context).setVersion("1").setMethod("circle_setPraise").build();
        params.put("token", ApplicationData.getUserWrapper().getToken());
        params.put("circleId", circleId);
        params.put("isPraise", isPraise ? "1" : "2");

        ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context.getApplicationContext(), null, params);
        resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
            }

            @Override
            public void onFail(String code) {
                // roll back the optimistic praise change
                circleData.setHavePraise(!circleData.isHavePraise());
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise()))
                    circleData.setCirclePraise((Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1)) + "");
                refreshPraise(position, circleData.isHavePraise(), circleData.getCirclePraise());
            }
        });
        // The tag is what the next praiseEvent's cancelAllRequest("praise") matches on.
        resolveDataHelperNoAlertLib.setTAG("praise");
        resolveDataHelperNoAlertLib.StartGetData();
    }

    /**
     * Same index-to-adapter-position mapping as refreshPraise. Only an on-screen
     * UserCircleViewHolder gets the new comment count.
     */
    private void refreshCount(int position, int count) {
        int adapterPosition = position + recyclerView.getHeadCount();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(adapterPosition);
        if (viewHolder != null && viewHolder instanceof UserCircleViewHolder) {
            UserCircleViewHolder userCircleViewHolder = ((UserCircleViewHolder) viewHolder);
            userCircleViewHolder.setCommentCount(count);
        }
    }
}
