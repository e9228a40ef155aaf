/*
 * Shows a paged, pull-to-refresh list of news, filtered by a category index and an optional search
 * string. Paging, the refresh view and the success and failure handling come from
 * RefreshRecycleListFragment. This class supplies the request in GetData and the adapter. When
 * setCurrentType or changeSearch changes the filter after the view exists, in-flight requests
 * tagged "NewsFragment" are cancelled and a reload starts. A search string set earlier is kept in
 * the arguments and read back in onCreateView.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Adapter.NewsListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.News;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class NewsFragment extends RefreshRecycleListFragment<News> implements SearchContentFragment.ChangSearch
{

    private String searchStr;

    /**
     * True only between onCreateView and onDestroyView. It tells changeSearch whether a reload can
     * start now or has to wait until the view is created.
     */
    private boolean isCreateView;
    // 0: 所有
    private int currentType = 0;
    //是否显示
    private boolean isShow;

    private NewsListAdapter newsListAdapter;

    public NewsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        // Arguments are read before the first GetData call, so a search set while the view didn't
        // exist applies to that first load.
        isCreateView = true;
        if (getArguments() != null)
        {
            searchStr = getArguments().getString("searchStr");
        }
        initAdapter();
        initView(rootView);
        initMyView(rootView);//初始化自己View
        isMore = false;
        GetData();
        return rootView;
    }

    private void initAdapter()
    {
        newsListAdapter = new NewsListAdapter(getActivity());
    }

    private void initMyView(View rootView)
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecycleView) rootView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        // A parent with no child is sent to the add-child flow. Otherwise the item's content page
        // opens, titled with News.typeNames at the item's type, so each type value has to be a
        // valid index into that array.
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if(ApplicationData.getUserWrapper().isPatriarchAndNoChild()){
                    AddOrEditChildActivity.AddChild(getActivity());
                }else{
                    WebActivity.showWeb(getActivity(), new WebFragment.Data(newsListAdapter.getList().get(position).getContentUrl()),News.typeNames[newsListAdapter.getList().get(position).getType()]);
                }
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

    /**
     * Does nothing when the index is unchanged. Otherwise it cancels pending list requests and
     * refetches directly if the parent view is already loading, or starts its load sequence if
     * not.
     */
    public void setCurrentType(int currentType)
    {
        if (currentType != this.currentType)
        {
            this.currentType = currentType;
            ResolveDataHelperLib.cancelAllRequest("NewsFragment");
            if (parentView.checkIsLoadingState())
            {
                GetData();
            }
            else
            {
                parentView.startload();
            }
        }
    }

    @Override
    public void GetData()
    {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new News(), new ParamsBuilder(getActivity()).setMethod("news_getList").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object data)
            {
                onSuccessDo(data);
            }

            @Override
            public void onFail(String msg)
            {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setTAG("NewsFragment_getList");
        // Maps the category index to the request's type value: 0, or any index other than 1 to 3,
        // sends null (0 means all), 1 sends "1", 2 sends "3" and 3 sends "2".
        String typeStr = null;
        if (currentType == 1)
        {
            typeStr = "1";
        }
        else if (currentType == 2)
        {
            typeStr = "3";
        }
        else if (currentType == 3)
        {
            typeStr = "2";
        }
        // This second call replaces the tag from the one above; "NewsFragment" is the tag that
        // setCurrentType and changeSearch pass to cancelAllRequest.
        resolveDataHelperLib.setTAG("NewsFragment");
        // Sends the token, the page number from GetPagerNumber and REQUEST_COUNT, both as strings,
        // then the type value and the search string, which may be null.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), GetPagerNumber() + "", REQUEST_COUNT + "", typeStr, searchStr);
    }

    @Override
    public RecycleListAdapter getAdapter()
    {
        return this.newsListAdapter;
    }

    /**
     * Ignores an empty string or one equal to the current search, so clearing the search text
     * never clears an applied filter. The new value is also written into the arguments so a later
     * onCreateView picks it up.
     */
    @Override
    public void changeSearch(String str)
    {
        if (StringManagerUtil.CheckNull(str) || StringManagerUtil.equal(this.searchStr, str))
        {
            return;
        }
        this.searchStr = str;
        if (getArguments() != null)
        {
            getArguments().putString("searchStr", this.searchStr);
        }
        if (this.isCreateView)
        {
            ResolveDataHelperLib.cancelAllRequest("NewsFragment");
            if (this.parentView.checkIsLoadingState())
            {
                GetData();
            }
            else
            {
                this.parentView.startload();
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        this.isCreateView = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        this.isShow = isVisibleToUser;
    }



}
