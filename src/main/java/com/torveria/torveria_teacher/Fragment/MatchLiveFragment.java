/*
 * Lists match items vertically from the "matchItem_getList" request, sent to the address in the
 * live_api_url resource. The isRecord argument decides whether the request carries the user token
 * and flag "1", or a null token and "0". Tapping an item without access shows a toast. With
 * access, an empty URL opens Match1Activity, and otherwise Match2Activity receives that item's
 * URL, id and name.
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
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.Find.Match1Activity;
import com.torveria.torveria_teacher.Activity.Find.Match2Activity;
import com.torveria.torveria_teacher.Adapter.MatchItemListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.MatchItem;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

public class MatchLiveFragment extends RefreshRecycleListFragment<MatchItem> {
    private MatchItemListAdapter adapter;
    /**
     * Stays false when there are no arguments or the key is absent.
     */
    private boolean isRecord=false;

    @Override
    public RecycleListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);
        adapter = new MatchItemListAdapter(getActivity());
        Bundle bundle=getArguments();
        if(bundle!=null)
            isRecord=bundle.getBoolean("isRecord",false);
        initView(view);
        initMyView();
        GetData();
        return view;
    }

    private void initMyView() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int pos_in_list) {
                // The access flag is checked first; the item URL is consulted only when access is
                // granted.
                if(adapter.getList().get(pos_in_list).isMatchItemAccessEnter()){
                    // A URL that CheckNull treats as empty sends the user to the general
                    // Match1Activity instead of an item-specific page.
                    if(StringManagerUtil.CheckNull(adapter.getList().get(pos_in_list).getMatchItemUrl())){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), Match1Activity.class);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), Match2Activity.class);
                        // All three extras come from the same list entry at pos_in_list.
                        intent.putExtra("url",adapter.getList().get(pos_in_list).getMatchItemUrl());
                        intent.putExtra("matchItemId",adapter.getList().get(pos_in_list).getMatchItemId());
                        intent.putExtra("title",adapter.getList().get(pos_in_list).getMatchItemName());
                        startActivity(intent);
                    }
                }
                else{
                    DialogUtil.ShowToast(getActivity(), "赛事未开放直播，或你无权限直播！");
                }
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
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(),new MatchItem(),new ParamsBuilder(getActivity()).setMethod("matchItem_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resluts) {
                onSuccessDo(resluts);
            }

            @Override
            public void onFail(String error) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // The request goes to the address in a string resource instead of the helper's default.
        resolveDataHelperLib.setRequestHTTP(getResources().getString(R.string.live_api_url));
        // The page size is REQUEST_COUNT itself. With isRecord true the call sends the user
        // wrapper token and "1"; with it false it sends a null token and "0".
        resolveDataHelperLib.StartGetData(isRecord?ApplicationData.getUserWrapper().getToken():null, GetPagerNumber() + "", REQUEST_COUNT + "",isRecord?"1":"0");
    }
}
