/*
 * Lists lessons page by page on top of the refresh-list base class, optionally filtered by a
 * search term that arrives through the fragment arguments or through changeSearch. The base class
 * supplies the paging values (GetPagerNumber and REQUEST_COUNT), the recyclerView and parentView
 * fields, and the success and failure handlers; this class supplies the adapter and the request.
 * Tapping a lesson opens its detail screen.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Intent;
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
import com.torveria.torveria_teacher.Activity.Find.LessonDetailActivity;
import com.torveria.torveria_teacher.Adapter.LessonListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LessonClass;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class LessonListFragment extends RefreshRecycleListFragment implements SearchContentFragment.ChangSearch {

    /**
     * The current search filter, also written to the arguments so that a rebuilt view reads the
     * latest term.
     */
    private String searchStr;
    /**
     * True between onCreateView and onDestroyView; changeSearch reloads only while a view exists.
     */
    private boolean isCreateView;
    private boolean isShow;


    public LessonListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreateView = true;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        if (getArguments() != null) {
            searchStr = getArguments().getString("searchStr");
        }
        initAdapter();
        initView(view);
        initMyView(view);
        // isMore is reset before each new view's first request.
        isMore = false;
        GetData();
        return view;
    }

    private LessonListAdapter recycleListAdapter;

    @Override
    public RecycleListAdapter getAdapter() {
        return recycleListAdapter;
    }

    private void initAdapter() {
        recycleListAdapter = new LessonListAdapter(getActivity());
    }


    private void initMyView(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);

        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LessonDetailActivity.class);
                // pos indexes the adapter's list directly, and the lesson's id is passed as
                // "lessonId".
                intent.putExtra("lessonId", recycleListAdapter.getList().get(pos).getLessonId());
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int pos) {

            }

            @Override
            public void onFootClick(View view, int pos) {

            }
        });
    }


    //获取数据
    @Override
    public void GetData() {

        // Requests lesson_getList for the base class's current page number and page size, with
        // searchStr as the last argument, which is null when no filter was given.
        ResolveDataHelperLib helperLib = new ResolveDataHelperLib(getActivity(), new LessonClass(), new ParamsBuilder(getActivity())
                .setMethod("lesson_getList")
                .setVersion("1")
                .build());
        helperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                onSuccessDo(object);
            }

            @Override
            public void onFail(String errorMsg) {
                onFailDeal();
            }
        });
        helperLib.setDateType(1);
        // The tag lets changeSearch cancel only this fragment's requests.
        helperLib.setTAG("LessonListFragment");
        helperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), GetPagerNumber() + "", REQUEST_COUNT + "", null, null, searchStr);
    }

    @Override
    public void changeSearch(String searchStr) {
        // A term that CheckNull flags, or one equal to the current term, is ignored, so this never
        // clears the filter and never reloads twice for the same term.
        if (StringManagerUtil.CheckNull(searchStr))
            return;
        if (StringManagerUtil.equal(this.searchStr, searchStr))
            return;
        this.searchStr = searchStr;
        if (getArguments() != null) {
            getArguments().putString("searchStr", this.searchStr);
        }
        // Without a view, the new term waits in searchStr and in the arguments for the next
        // onCreateView.
        if (isCreateView) {
            ResolveDataHelperLib.cancelAllRequest("LessonListFragment");
            // If the parent view is already in its loading state the request starts directly;
            // otherwise startload is called instead.
            if (parentView.checkIsLoadingState())
                GetData();
            else
                parentView.startload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreateView = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow = isVisibleToUser;
    }
}
