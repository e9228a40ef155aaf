/*
 * Shows every replay in a LiveReplayListFragment, built with the orientation given to
 * startAllLiveReplay, under a titled screen. The activity listens for EventBusAttentionMsg on the
 * main thread. When it gets one, it marks the replay owner's follow state on each loaded item that
 * belongs to the user named in the event.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Fragment.LiveReplayListFragment;
import com.torveria.torveria_teacher.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveReplayListActivity extends TitleBaseActivity {

    private LiveReplayListFragment liveReplayListFragment;
    private String choiceOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_replay_list);
        // Registered here and unregistered in onDestroy, so follow events reach the listed replays.
        EventBus.getDefault().register(this);
        setTitleState();
        bindTitle(true, "精彩回放", -1);

        // May be null when the activity is opened without startAllLiveReplay; it is passed on to
        // the fragment unchanged.
        choiceOrientation = getIntent().getStringExtra("choiceOrientation");

        initView();
    }


    private void initView() {
        // A re-created screen gets its replay list back from the saved state.
        liveReplayListFragment = (LiveReplayListFragment) getSupportFragmentManager().findFragmentById(R.id.live_replay_content);
        if (liveReplayListFragment != null) {
            return;
        }

        liveReplayListFragment = LiveReplayListFragment.CreateFragment(null, choiceOrientation, "");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.live_replay_content, liveReplayListFragment);
        transaction.commit();
    }


    /**
     * Pass an Activity context: the intent carries no FLAG_ACTIVITY_NEW_TASK, which Android
     * requires when starting from other contexts.
     */
    public static void startAllLiveReplay(Context context, String choiceOrientation) {
        Intent intent = new Intent();
        intent.setClass(context, LiveReplayListActivity.class);
        intent.putExtra("choiceOrientation", choiceOrientation);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns early until the fragment and its adapter exist. Items are changed in place, and
     * every item whose owner id matches the event's userId is updated, not just the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg eventBusAttentionMsg) {
        if (liveReplayListFragment==null || liveReplayListFragment.getAdapter() == null) {
            return;
        }

        for (Object item : liveReplayListFragment.getAdapter().getList()) {
            LiveReplayDetail liveReplayDetail = (LiveReplayDetail) item;

            if (StringManagerUtil.equal(liveReplayDetail.getLiveUser().getUserLiveId(), eventBusAttentionMsg.userId)) {
                liveReplayDetail.getLiveUser().setLiveUserAttention(eventBusAttentionMsg.attention);
            }
        }
    }
}
