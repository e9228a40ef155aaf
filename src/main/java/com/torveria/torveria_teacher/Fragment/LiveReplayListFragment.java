/*
 * Shows live replay entries in a two-column grid, loaded page by page through the
 * "live_replay_getList" request, filtered by the user id, orientation and search text kept in the
 * fragment arguments. onCreateView registers with EventBus, reads the arguments, builds the grid
 * and click handler, then starts the first load. onDestroyView undoes the registration and clears
 * isCreateView. Tapping an item opens LiveReplayWatchActivity. Attention messages patch matching
 * items in place, and changeSearch saves new search text and reloads only while a view exists.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayWatchActivity;
import com.torveria.torveria_teacher.Adapter.LiveReplayListAdapter;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FitHeadRecycleItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveReplayListFragment extends RefreshRecycleListFragment<LiveReplayDetail> implements SearchContentFragment.ChangSearch {
    /**
     * Rebuilt on every onCreateView; before the first view is created getAdapter returns null.
     */
    private LiveReplayListAdapter adapter;
    /**
     * True only between onCreateView and onDestroyView; changeSearch uses it to decide whether a
     * reload may touch the view.
     */
    private boolean isCreateView;
    private FitHeadRecycleItemDecoration fitHeadRecycleItemDecoration;
    private String userId;
    /**
     * Sent with each request, and when equal to "2" it switches the adapter to mode 1 on every
     * result.
     */
    private String choiceOrientation;
    private String searchStr;

    @Override
    public RecycleListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the subscription follows the view
        // lifecycle rather than the fragment's.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_live_replay_list, container, false);
        isCreateView = true;
        adapter = new LiveReplayListAdapter(getActivity());
        // Read on every view creation, so search text saved by changeSearch is used again after
        // the view is rebuilt.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
            choiceOrientation = getArguments().getString("choiceOrientation");
            searchStr = getArguments().getString("searchStr");
        }
        // initLayoutManager assigns recyclerView, which initRecycle needs for the click listener,
        // and GetData runs last once the list is ready.
        initLayoutManager(view);
        initView(view);
        initRecycle();
        GetData();
        return view;
    }

    /**
     * Each value may be null; getString then hands null back in onCreateView.
     */
    public static LiveReplayListFragment CreateFragment(String userId, String choiceOrientation, String searchStr) {
        LiveReplayListFragment fragment = new LiveReplayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("choiceOrientation", choiceOrientation);
        bundle.putString("searchStr", searchStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initLayoutManager(View view) {
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        fitHeadRecycleItemDecoration = new FitHeadRecycleItemDecoration(2);
        // getDimension returns float pixels, truncated to int here; the same spacing is used for
        // all outer edges and both inner gaps.
        int span = (int) getResources().getDimension(R.dimen.live_grad_span);
        fitHeadRecycleItemDecoration.setOutData(span, span, span, span);
        fitHeadRecycleItemDecoration.setInnerData(span, span);
        // Two columns, vertical.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(fitHeadRecycleItemDecoration);
        recyclerView.setLayoutAnimation(null);
    }

    private void initRecycle() {
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int pos_in_list) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LiveReplayWatchActivity.class);
                // The item is passed whole as a Serializable extra.
                intent.putExtra("bean", adapter.getList().get(pos_in_list));
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int pos_in_list) {

            }

            @Override
            public void onFootClick(View view, int pos_in_list) {

            }
        });
    }

    @Override
    public void GetData() {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new LiveReplayDetail(),
                new ParamsBuilder(getActivity()).setMethod("live_replay_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resluts) {
                // The mode is chosen when each result arrives, from the current choiceOrientation:
                // "2" gives mode 1, and any other value gives mode 0.
                if (StringManagerUtil.equal(choiceOrientation, "2"))
                    adapter.setMode(1);
                else
                    adapter.setMode(0);
                onSuccessDo(resluts);
            }

            @Override
            public void onFail(String error) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setRequestFlag(1);
        // changeSearch cancels requests by this same tag, so the two strings must stay identical.
        resolveDataHelperLib.setTAG("LiveReplayListFragment");
        // The page size is twice REQUEST_COUNT, so a REQUEST_COUNT of 10 asks for 20 items.
        // Numbers become strings by concatenation, and the arguments are positional.
        resolveDataHelperLib.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(), GetPagerNumber() + "", REQUEST_COUNT * 2 + "", choiceOrientation, "1", searchStr, null, userId);
    }

    //事件被执行的线程可以通过注解的 threadMode 属性指定
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg event) {
        // Runs on the main thread and only changes items already loaded, setting the attention
        // value on every bean whose live user id matches the event.
        for (LiveReplayDetail bean : adapter.getList())
            if (StringManagerUtil.equal(bean.getLiveUser().getUserLiveId(), event.userId))
                bean.getLiveUser().setLiveUserAttention(event.attention);
    }

    @Override
    public void changeSearch(String searchStr) {
        // Empty text, as judged by CheckNull, and text equal to the current search are both
        // ignored.
        if (!StringManagerUtil.CheckNull(searchStr) && !StringManagerUtil.equal(this.searchStr, searchStr)) {
            this.searchStr = searchStr;
            // Stored in the arguments so a later onCreateView picks up the new search.
            if (getArguments() != null)
                getArguments().putString("searchStr", this.searchStr);
            if (isCreateView) {
                // Drops requests still pending under this fragment's tag before the new search
                // loads.
                ResolveDataHelperLib.cancelAllRequest("LiveReplayListFragment");
                // If the parent view is already in loading state, GetData is called directly;
                // otherwise startload is left to begin the load.
                if (parentView.checkIsLoadingState()) GetData();
                else parentView.startload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once cleared, changeSearch only records the text until the view is created again.
        isCreateView = false;
        EventBus.getDefault().unregister(this);
    }
}
