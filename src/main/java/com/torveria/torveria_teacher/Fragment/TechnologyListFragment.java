/*
 * Shows a paged, refreshable list of technology items fetched through the "technology_getList"
 * request and filtered by a search string. Tapping an item opens U3dPlayActivity with that item's
 * URL. The search text comes from the fragment arguments when the view is created, and later from
 * changeSearch. isCreateView tracks whether a view currently exists, so a new search reloads
 * immediately only while the view is alive; otherwise the text is kept in the arguments for the
 * next onCreateView.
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
import com.torveria.torveria_teacher.Adapter.TechnologyListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.TechnologyClass;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class TechnologyListFragment extends RefreshRecycleListFragment implements SearchContentFragment.ChangSearch{
    private TechnologyListAdapter recycleListAdapter;
    private String searchStr;
    private boolean isCreateView;
    private boolean isShow;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreateView=true;
        View view=inflater.inflate(R.layout.fragment_lesson_list, container, false);
        if(getArguments()!=null){
            searchStr=getArguments().getString("searchStr");
        }

        // The adapter is created before the inherited initView runs, so getAdapter already returns
        // this instance during that setup.
        initAdapter();
        initView(view);
        initMyView(view);
        isMore =false;
        // The first load uses whatever search text the arguments held, which may be null.
        GetData();
        return view;


    }

    private void initAdapter(){
        recycleListAdapter=new TechnologyListAdapter(getActivity());

    }


    private void initMyView(View view) {
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);//不使用item动画

        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes the adapter's list directly, so it must refer to a loaded item.
                String path=recycleListAdapter.getList().get(position).getTechnologyUrl();
                // The path is the only real payload; the two trailing strings are passed empty.
                U3dPlayActivity.playU3d(getActivity(),new U3dPlayActivity.Data(1,path,"",""));
            }

            @Override
            public void onHeadClick(View v, int position) {

            }

            @Override
            public void onFootClick(View v, int position) {

            }
        });

    }




    @Override
    public void GetData() {
        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(getActivity(),new TechnologyClass(),
                new ParamsBuilder(getActivity()).setMethod("technology_getList").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                onSuccessDo(object);
            }

            @Override
            public void onFail(String message) {
                onFailDeal();

            }
        });
        resolveDataHelperLib.setDateType(1);
        // The tag must match the one passed to cancelAllRequest in changeSearch, or a new search
        // could not cancel this fragment's earlier requests.
        resolveDataHelperLib.setTAG("TechnologyListFragment");


        // Page number and page size are sent as strings; the search text goes in the seventh
        // argument, after three nulls.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                ""+GetPagerNumber(),""+REQUEST_COUNT,null,null,null,searchStr);
    }




    @Override
    public RecycleListAdapter getAdapter() {
        return recycleListAdapter;
    }

    @Override
    public void changeSearch(String str) {
        // Empty or unchanged search text is ignored, so clearing the search box does not trigger a
        // reload.
        if(!StringManagerUtil.CheckNull(str)&&!StringManagerUtil.equal(searchStr,str)){
            searchStr=str;
            if(getArguments()!=null){
                // Stored back into the arguments so a view recreated later loads with the latest
                // search text.
                getArguments().putString("searchStr",searchStr);
            }
            if(isCreateView){
                // Requests still in flight for the old search are cancelled before a new load
                // starts, so their results cannot replace the new list.
                ResolveDataHelperLib.cancelAllRequest("TechnologyListFragment");
                // If the wrapper is already in its loading state, data is fetched directly;
                // otherwise startload moves the wrapper into loading.
                if(parentView.checkIsLoadingState()){
                    GetData();
                }else {
                    parentView.startload();
                }
            }


        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, changeSearch only records the text, and the next onCreateView fetches with
        // it.
        isCreateView=false;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isShow=isVisibleToUser;
    }
}
