/*
 * Lists the logged-in user's own replays as a paged, refreshable list. The base
 * RefreshRecycleListActivity drives paging through GetData, GetPagerNumber, REQUEST_COUNT and
 * onSuccessDo/onFailDeal, and reads the list through getAdapter. Tapping a row opens it in
 * LiveReplayWatchActivity. Each row's image opens a shared popup to switch the replay between
 * private and public, or to delete it after confirmation. Every request reads the token from
 * ApplicationData.getLiveHomeDetail(), so a logged-in user is required. Local rows change only in
 * the server success callbacks, and follow events update owners in place.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.torveria.lzclib.Activity.RefreshRecycleListActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Adapter.LiveReplayMineListAdapter;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ReplayLimitWindow;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveReplayMineActivity extends RefreshRecycleListActivity<LiveReplayDetail> {

    private LiveReplayMineListAdapter adapter;
    /**
     * One popup is shared by every row; its menu items and choice listener are rebuilt on each
     * image click.
     */
    private ReplayLimitWindow replayLimitWindow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_replay_mine);

        EventBus.getDefault().register(this);

        setTitleState();
        bindTitle(true, "我的回放", -1);

        adapter = new LiveReplayMineListAdapter(context);
        // This listener refers to replayLimitWindow, which is only created below; it works because
        // clicks cannot arrive before onCreate finishes.
        adapter.setOnImgClickListener(new LiveReplayMineListAdapter.onImgClickListener() {
            @Override
            public void imgClick(View view, final int adapterPosition) {
                replayLimitWindow.dismissWindow();

                final LiveReplay liveReplay = adapter.getList().get(adapterPosition).getLiveReplay();

                // Index 0 is always the privacy toggle, labelled with the state it will switch to,
                // and index 1 is always delete. For example, a private replay shows "public" then
                // "delete".
                replayLimitWindow.getData().clear();

                if (liveReplay.isPrivate()) {
                    replayLimitWindow.getData().add("公开");
                    replayLimitWindow.getData().add("删除");
                } else {
                    replayLimitWindow.getData().add("私有");
                    replayLimitWindow.getData().add("删除");
                }

                replayLimitWindow.getStringArrayAdapter().notifyDataSetChanged();

                replayLimitWindow.showPopWindow(view, getWindow().getDecorView());
                // The listener is set again on each click so it captures this row's replay and
                // position.
                replayLimitWindow.setOnChoiceListener(new ReplayLimitWindow.onChoiceListener() {
                    @Override
                    public void onChoice(int position) {
                        // Example: for a private replay, choosing 0 calls changeReplayLimit(false,
                        // ...), which sends "limit" as "0".
                        if (position == 0) {
                            //私有公开
                            changeReplayLimit(liveReplay.isPrivate() ? false : true, liveReplay.getLiveReplayId(), adapterPosition);
                        } else {
                            //删除
                            final MyDialog myDialog = new MyDialog.Builder(context)
                                    .title("提醒")
                                    .message("你确定要删除吗？")
                                    .canTouchCancel(true)
                                    .build();

                            // The delete request runs only when the confirm button is pressed.
                            myDialog.setOk_button_click_listener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteReplayVideo(liveReplay.getLiveReplayId(), adapterPosition);
                                }
                            });
                            myDialog.showDialog();
                        }
                    }

                    @Override
                    public void onShowPopupWindow() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });

        replayLimitWindow = new ReplayLimitWindow(this);

        initLayoutManager();
        initView();
        initRecycle();
        GetData();
    }


    /**
     * Shows a progress dialog and posts "live_delete_replay" with the token and replay id. On
     * success it removes the row at the position captured at click time and redraws the whole
     * list. On failure it only closes the dialog, so the row stays.
     */
    private void deleteReplayVideo(String liveReplayId, final int position) {
        DialogUtil.showDialog(context, "正在处理中……");

        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("live_delete_replay").build();

        requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("liveReplay", liveReplayId);

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                adapter.getList().remove(position);
                adapter.notifyDataSetChanged();

                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String s) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }


    /**
     * Posts "live_change_replay_limit", sending "limit" as "1" for private and "0" for public. On
     * success it updates the row's model and redraws just that row. On failure the model is left
     * as it was.
     */
    private void changeReplayLimit(final boolean isPrivate, String liveReplayId, final int position) {
        DialogUtil.showDialog(context, "正在处理中……");

        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("live_change_replay_limit").build();

        requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("liveReplay", liveReplayId);
        requestParams.put("limit", isPrivate ? "1" : "0");

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                adapter.getList().get(position).getLiveReplay().setPrivate(isPrivate);
                adapter.notifyItemChanged(position);

                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String s) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }


    @Override
    public RecycleListAdapter getAdapter() {
        return adapter;
    }


    /**
     * recyclerView is the base class's field and must be set here before initRecycle attaches
     * listeners to it; onCreate keeps that order before GetData.
     */
    private void initLayoutManager() {
        recyclerView = (RecycleView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutAnimation(null);
    }


    private void initRecycle() {
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent = new Intent();
                intent.setClass(context, LiveReplayWatchActivity.class);
                // The row's LiveReplayDetail is cast to Serializable and sent as the "bean" extra,
                // so that type must implement Serializable or the cast throws.
                intent.putExtra("bean", (Serializable) adapter.getList().get(i));
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int i) { }
            @Override
            public void onFootClick(View view, int i) { }
        });

        // Animations are turned off so notifyItemChanged after a privacy switch redraws the row
        // without a fade.
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemAnimator(null);
    }


    /**
     * Requests "live_replay_getList" and parses it into LiveReplayDetail items. The base class's
     * current page number and REQUEST_COUNT are sent as strings together with the user's token and
     * live id. Results go to onSuccessDo and failures to onFailDeal, which manage paging and
     * refresh state.
     */
    @Override
    public void GetData() {


        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context,
                new LiveReplayDetail(), new ParamsBuilder(context).setMethod("live_replay_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                onSuccessDo(o);
            }

            @Override
            public void onFail(String s) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setRequestFlag(1);
        resolveDataHelperLib.StartGetData(
                ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),
                "" + GetPagerNumber(), "" + REQUEST_COUNT,
                null, "1", null, null, ApplicationData.getLiveHomeDetail().getLiveUser().getUserLiveId());
    }


    /**
     * Runs on the main thread and changes every loaded replay whose owner id matches the event, in
     * place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg eventBusAttentionMsg) {
        for (Object item : adapter.getList()) {
            LiveReplayDetail liveReplayDetail = (LiveReplayDetail) item;

            if (StringManagerUtil.equal(liveReplayDetail.getLiveUser().getUserLiveId(), eventBusAttentionMsg.userId)) {
                liveReplayDetail.getLiveUser().setLiveUserAttention(eventBusAttentionMsg.attention);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
