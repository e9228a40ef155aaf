/*
 * Lists tactics a page at a time from the tactical_getList request, filtered by the current search
 * string. Tapping a row plays that item's tactical URL in U3dPlayActivity. SearchContentFragment
 * pushes query changes through changeSearch. Requests are tagged with this class's simple name, so
 * a new query can cancel the ones still in flight before reloading. isCreateView limits reloads to
 * while the view exists.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.Other.U3dPlayActivity;
import com.torveria.torveria_teacher.Adapter.TacticalListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.TacticalClass;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

/**
 * 战法↑
 */

public class TacticalListFragment extends RefreshRecycleListFragment implements SearchContentFragment.ChangSearch {
    /**
     * True from onCreateView until onDestroyView. changeSearch only starts a reload while it is
     * set.
     */
    private boolean isCreateView;
    /**
     * Mirrors the latest visibility hint from setUserVisibleHint.
     */
    private boolean isShow;
    private String searchStr;
    private TacticalListAdapter recycleListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        isCreateView = true;
        if (getArguments() != null) {
            // Picks up the latest query, including one stored by changeSearch while the view did
            // not exist.
            searchStr = getArguments().getString("searchStr");
        }
        initAdapter();
        initView(view);
        initMyView(view);
        isMore = false;
        GetData();
        return view;
    }

    private void initAdapter() {
        recycleListAdapter = new TacticalListAdapter(getActivity());
    }

    private void initMyView(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Takes the list view from this fragment's own layout.
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Uses the adapter's list at the click position, so the position must index the
                // current list.
                String path = recycleListAdapter.getList().get(position).getTacticalUrl();
                U3dPlayActivity.playU3d(getActivity(), new U3dPlayActivity.Data(0, path, "", ""));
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
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new TacticalClass(), new ParamsBuilder(getActivity()).setMethod("tactical_getList").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {

            @Override
            public void resolveFinish(Object obj) {
                onSuccessDo(obj);
            }

            @Override
            public void onFail(String info) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // This tag is the same name changeSearch passes to cancelAllRequest, so only this
        // fragment's requests are cancelled.
        resolveDataHelperLib.setTAG(TacticalListFragment.class.getSimpleName());
        // Arguments are the token, page number, page size, two nulls, and then the search string,
        // which may be null before any query arrives.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                GetPagerNumber() + "", REQUEST_COUNT + "", null, null, searchStr);
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return recycleListAdapter;
    }

    @Override
    public void changeSearch(String s) {
        // Ignores text that CheckNull flags, and also text equal to the current query, so an
        // unchanged search causes no reload.
        if (StringManagerUtil.CheckNull(s)) {
            return;
        }
        if (StringManagerUtil.equal(searchStr, s)) {
            return;
        }
        searchStr = s;
        // Stores the query in the arguments so a recreated view starts with it in onCreateView.
        if (getArguments() != null) {
            getArguments().putString("searchStr", searchStr);
        }
        if (isCreateView) {
            // Cancels pending tagged requests first, so results for the old query cannot arrive
            // after the new load starts.
            ResolveDataHelperLib.cancelAllRequest(TacticalListFragment.class.getSimpleName());
            // If the parent view already reports a loading state, the data is fetched directly.
            // Otherwise startload is called on it to begin a load.
            if (parentView.checkIsLoadingState()) {
                GetData();
            } else {
                parentView.startload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so that queries arriving while the view is gone are only stored, not
        // loaded.
        isCreateView = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow = isVisibleToUser;
    }
}
