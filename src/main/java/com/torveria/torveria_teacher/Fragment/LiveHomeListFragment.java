/*
 * Shows a two-column grid of live rooms fetched page by page from "live_home_getList", on top of a
 * refresh-list base class that calls GetData and takes results through onSuccessDo and onFailDeal.
 * The list kind, content filter and search text come from the arguments set by
 * getLiveHomeFragment. changeSearch replaces the search text and reloads, first cancelling
 * requests tagged "LiveHomeListFragment". A tapped item opens the watch screen or the not-live
 * screen depending on whether its room is live. While the view exists, the fragment listens on
 * EventBus so that attention changes update the users in the loaded list.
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
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeNotLiveActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeWatchActivity;
import com.torveria.torveria_teacher.Adapter.LiveHomeListAdapter;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FitHeadRecycleItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//直播列表的Fragment
public class LiveHomeListFragment extends RefreshRecycleListFragment<LiveHomeDetail> implements SearchContentFragment.ChangSearch
{
    private LiveHomeListAdapter adapter;//RecycleView适配器
    /**
     * 0 asks the server for list kind "1"; any other value asks for "2" (see GetData).
     */
    private int type = 0;//直播列表类型
    private String choiceOrientation;//内容筛选条件
    private String searchStr;//搜索内容
    private FitHeadRecycleItemDecoration fitHeadRecycleItemDecoration;//RecycleView间隔配置类
    /**
     * True between onCreateView and onDestroyView; changeSearch only reloads while it is true.
     */
    private boolean isCreateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_live_home_list, container, false);
        isCreateView = true;
        // Paired with unregister in onDestroyView; registering the same object twice without that
        // unregister makes EventBus throw.
        EventBus.getDefault().register(this);
        adapter = new LiveHomeListAdapter(getActivity());
        // Arguments are read before GetData, so the first request already uses the stored type,
        // filter and search text.
        if (getArguments() != null)
        {
            type = getArguments().getInt("type", 0);
            choiceOrientation = getArguments().getString("choiceOrientation");
            searchStr = getArguments().getString("searchStr");
        }
        initLayoutManager(view);
        initView(view);
        initRecycle();
        GetData();
        return view;
    }

    //获取对应直播参数的直播列表碎片
    public static LiveHomeListFragment getLiveHomeFragment(int type, String choiceOrientation,String searchStr)
    {
        // Parameters go into the arguments bundle so they survive fragment recreation and are read
        // back in onCreateView.
        LiveHomeListFragment fragment = new LiveHomeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("choiceOrientation", choiceOrientation);
        bundle.putString("searchStr", searchStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    //初始化RecycleView
    private void initLayoutManager(View view)
    {
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        // Two columns; the decoration below is built with the same column count of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        fitHeadRecycleItemDecoration = new FitHeadRecycleItemDecoration(2);
        // One dimension is used for the outer edges and the inner gaps, so all spacing in the grid
        // is equal.
        int span = (int) getResources().getDimension(R.dimen.live_grad_span);
        fitHeadRecycleItemDecoration.setOutData(span, span, span, span);
        fitHeadRecycleItemDecoration.setInnerData(span, span);
        recyclerView.addItemDecoration(fitHeadRecycleItemDecoration);
        recyclerView.setLayoutAnimation(null);
    }

    private void initRecycle()
    {
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                Intent intent = new Intent();
                // The room's live flag picks the target screen; both screens receive the whole
                // item as the "bean" extra.
                if (adapter.getList().get(position).getLiveHome().isLive())
                {
                    intent.setClass(getActivity(), LiveHomeWatchActivity.class);//观看直播
                } else
                {
                    intent.setClass(getActivity(), LiveHomeNotLiveActivity.class);//直播预约
                }
                intent.putExtra("bean", adapter.getList().get(position));//传递Serializable对象
                startActivity(intent);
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

    //Http获取数据
    @Override
    public void GetData()
    {
        // A new helper is built for every request and parses the reply into LiveHomeDetail items.
        ResolveDataHelperLib helper = new ResolveDataHelperLib(getActivity(),
                new LiveHomeDetail(), new ParamsBuilder(getActivity())
                .setMethod("live_home_getList").build());

        helper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object Data)
            {
                // Filter "2" switches the adapter to mode 1 before the data is handed on; every
                // other filter value uses mode 0.
                if (StringManagerUtil.equal(choiceOrientation, "2"))
                {
                    adapter.setMode(1);
                } else
                {
                    adapter.setMode(0);
                }
                // Hands the parsed page to the base class, which fills the adapter and ends the
                // refresh.
                onSuccessDo(Data);
            }

            @Override
            public void onFail(String error)
            {
                onFailDeal();
            }
        });
        helper.setUrlType(1);
        helper.setDateType(1);
        helper.setRequestFlag(1);
        // The tag lets changeSearch cancel a request still in flight by passing the same string to
        // cancelAllRequest.
        helper.setTAG("LiveHomeListFragment");
        // Positional values: token, page number from the base class, page size of twice
        // REQUEST_COUNT, filter, list kind ("1" when type is 0, otherwise "2"), search text and a
        // trailing null. With a REQUEST_COUNT of 10, each page asks for 20 rooms.
        helper.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),
                GetPagerNumber() + "",
                REQUEST_COUNT * 2 + "",
                choiceOrientation,
                (type == 0 ? "1" : "2"),
                searchStr,
                null);
    }

    @Override
    public RecycleListAdapter getAdapter()
    {
        return adapter;
    }

    //EventBus方式传递
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg eventBusAttentionMsg)
    {
        // Runs on the main thread and changes every loaded item whose live user id matches, so a
        // user who appears in several rooms is updated in all of them.
        for (LiveHomeDetail liveHomeDetail : adapter.getList())
        {
            if (StringManagerUtil.equal(liveHomeDetail.getLiveUser().getUserLiveId(), eventBusAttentionMsg.userId))
            {
                liveHomeDetail.getLiveUser().setLiveUserAttention(eventBusAttentionMsg.attention);
            }
        }
    }

    @Override
    public void changeSearch(String search)
    {
        // A search that CheckNull rejects, or one equal to the current text, is ignored, so no
        // request is repeated for the same text.
        if (StringManagerUtil.CheckNull(search) || StringManagerUtil.equal(searchStr, search))
        {
            return;
        }
        searchStr = search;
        if (getArguments() != null)
        {
            // Writing the text back into the arguments keeps it if the view is recreated, because
            // onCreateView reads searchStr from there.
            getArguments().putString("searchStr", searchStr);
        }
        //通过刷新方式请求数据
        if (isCreateView)
        {
            // Cancels the earlier request so that its late reply cannot arrive after the new
            // search.
            ResolveDataHelperLib.cancelAllRequest("LiveHomeListFragment");
            // When the parent view is already in its loading state, GetData is called directly;
            // otherwise startload on the parent view begins a refresh.
            if (parentView.checkIsLoadingState())
            {
                GetData();
            } else
            {
                parentView.startload();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that a later changeSearch only stores the text and sends no request.
        isCreateView = false;
        EventBus.getDefault().unregister(this);
    }
}
