/*
 * Shows the profile of a live host who is not broadcasting, built from the LiveHomeDetail passed
 * as the "bean" extra. onCreate reads the intent first, because initFragment and initOtherView
 * both dereference liveHomeDetail. It then adds a replay list for the host and fills the header:
 * head image, name, nickname, last live time and a follow button run by LiveAttentionHelper.
 * Between onCreate and onDestroy it is registered on EventBus. Each EventBusAttentionMsg updates
 * the header button and the follow flag on matching replay items.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Business.LiveAttentionHelper;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Fragment.LiveReplayListFragment;
import com.torveria.torveria_teacher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveHomeNotLiveActivity extends TitleBaseActivity {
    private LiveHomeDetail liveHomeDetail;
    private TextView attention, livenick, username, lastTime;

    private SimpleDraweeView userhead;
    private LiveReplayListFragment liveReplayListFragment;

    private LiveAttentionHelper liveAttentionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_home_not_live);
        // Registered at creation; the matching unregister is in onDestroy, so events arrive for
        // the whole life of the screen.
        EventBus.getDefault().register(this);
        isStatusBarDeep = false;
        setTitleState(BarState.Transparency);
        bindTitle(true, "", -1);
        initIntentData();
        initFragment();
        initOtherView();
    }

    // 初始化其他控件
    private void initOtherView() {
        attention = (TextView) findViewById(R.id.attention);
        livenick = (TextView) findViewById(R.id.live_nick);
        username = (TextView) findViewById(R.id.user_name);
        userhead = (SimpleDraweeView) findViewById(R.id.user_head);
        lastTime = (TextView) findViewById(R.id.lastTime);

        // 显示上次开播时间
        lastTime.setText("上次直播时间："+StringManagerUtil.CheckEmpty(liveHomeDetail.getLiveHome().getStartLiveTime()));

        // The helper is tied to the attention TextView and this host, and the setAttentionState
        // call below sets its starting state from the detail.
        liveAttentionHelper = new LiveAttentionHelper(context, attention, liveHomeDetail.getLiveUser());
        // The same dimension is used for width and height, giving a square request, and each value
        // is truncated to int.
        FunUntil.loadImg((int) getResources().getDimension(R.dimen.live_user_head_width), (int) getResources().getDimension(R.dimen.live_user_head_width), userhead, liveHomeDetail.getLiveUser().getHeadImg());

        username.setText(liveHomeDetail.getLiveUser().getUserName());
        liveAttentionHelper.setAttentionState(liveHomeDetail.getLiveUser().isLiveUserAttention());
        livenick.setText("一刻号:" + liveHomeDetail.getLiveHome().getLiveHomeNickname());
    }

    /**
     * 初始化intent的数据
     */
    private void initIntentData() {
        // getLiveHome and getLiveUser are later called on this value without checks, so callers
        // must supply the "bean" extra.
        liveHomeDetail = (LiveHomeDetail) getIntent().getSerializableExtra("bean");
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {
        // A re-created screen gets its replay list back from the saved state.
        liveReplayListFragment = (LiveReplayListFragment) getSupportFragmentManager().findFragmentById(R.id.live_replay_content);
        if (liveReplayListFragment != null) {
            return;
        }
        // Keyed by the host's live id, with null and an empty string as the other two arguments.
        liveReplayListFragment = LiveReplayListFragment.CreateFragment(liveHomeDetail.getLiveUser().getUserLiveId(),null, "");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.live_replay_content, liveReplayListFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 关注状态变化消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg event) {
        // The header button changes only when the helper and detail are ready and the event's
        // userId equals this host's live id.
        if (liveAttentionHelper != null && liveHomeDetail != null) {
            if (StringManagerUtil.equal(liveHomeDetail.getLiveUser().getUserLiveId(), event.userId)) {
                liveAttentionHelper.setAttentionState(event.attention);
            }
        }
        // Every replay item whose live user matches the event gets its follow flag changed in
        // place; this method makes no adapter refresh call.
        for (Object o : liveReplayListFragment.getAdapter().getList()) {
            LiveReplayDetail liveReplayDetail = (LiveReplayDetail) o;
            // Items without a live user are skipped, so the getUserLiveId call cannot run on null.
            if (liveReplayDetail.getLiveUser() != null
                    && StringManagerUtil.equal(liveReplayDetail.getLiveUser().getUserLiveId(), event.userId)) {
                liveReplayDetail.getLiveUser().setLiveUserAttention(event.attention);
            }
        }
    }
}
