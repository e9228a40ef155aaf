/*
 * Provides the load-more footer for the refresh container. initView inflates the footer layout and
 * caches its three indicator views, getFootView hands the inflated root to the caller, and
 * changeState shows exactly one indicator per footer status. initView must run first, because
 * every view field stays null until it does.
 */
package com.torveria.lzclib.DefaultView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.torveria.lzclib.R;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;
import com.torveria.lzclib.ViewInterface.RefreshFoot;

public class DefaultRefreshFoot implements RefreshFoot {
    /**
     * Public view references filled by initView; the loading, failure and finish children all
     * belong to reFreshMoreView.
     */
    public View reFreshMoreView,loading,loading_failure,loading_finish;

    @Override
    public void initView(Context context) {
        reFreshMoreView= LayoutInflater.from(context).inflate(R.layout.refresh_more_view,null);
        loading= reFreshMoreView.findViewById(R.id.loading);
        loading_failure= reFreshMoreView.findViewById(R.id.loading_failure);
        loading_finish= reFreshMoreView.findViewById(R.id.loading_finish);
    }

    @Override
    public View getFootView() {
        return reFreshMoreView;
    }

    @Override
    public void changeState(RefreshScrollParentViewBase.ReFreshFootStatus reFreshStatus) {
        if(reFreshStatus==RefreshScrollParentViewBase.ReFreshFootStatus.Failure){
            loading.setVisibility(View.GONE);
            loading_finish.setVisibility(View.GONE);
            loading_failure.setVisibility(View.VISIBLE);
        }else if(reFreshStatus==RefreshScrollParentViewBase.ReFreshFootStatus.OnRefresh){
            loading.setVisibility(View.VISIBLE);
            loading_finish.setVisibility(View.GONE);
            loading_failure.setVisibility(View.GONE);
        }else if(reFreshStatus==RefreshScrollParentViewBase.ReFreshFootStatus.Finish){
            loading.setVisibility(View.GONE);
            loading_finish.setVisibility(View.VISIBLE);
            loading_failure.setVisibility(View.GONE);
        }
    }
}
