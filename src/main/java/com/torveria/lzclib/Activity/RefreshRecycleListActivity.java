/*
 * Gives a subclass a paged list with pull-to-refresh. initView connects the adapter and hands the
 * parent view to RefreshListPaging, which calls load(more) on refresh or on load-more. The
 * subclass's GetData fetches a page, using GetPagerNumber for the page number. It reports back
 * through onSuccessDo or onFailDeal, which pass isMore so paging can tell a refresh from a
 * load-more. setContentView must run before initView.
 */
package com.torveria.lzclib.Activity;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Helper.RefreshListPaging;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;

import java.util.List;

/**
 * The activity form of RefreshRecycleListFragment. parentView and recyclerView are found as soon
 * as the content is set; initView sets the adapter and the refresh and load-more listeners.
 */
public abstract class RefreshRecycleListActivity<T> extends TitleBaseActivity {
    /**
     * Page size that onSuccessDo hands to paging along with each result.
     */
    protected int REQUEST_COUNT = 10;
    /**
     * Set before each GetData call; true when the running request is a load-more, false when it is
     * a refresh.
     */
    protected boolean isMore;
    protected RefreshScrollParentViewBase parentView;
    protected RecycleView recyclerView;
    protected RecycleListAdapter recycleListAdapter;
    private final RefreshListPaging paging = new RefreshListPaging();

    public abstract void GetData();

    public abstract RecycleListAdapter getAdapter();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        parentView = (RefreshScrollParentViewBase) findViewById(R.id.parent_view);
        recyclerView = (RecycleView) findViewById(R.id.recycle_view);
    }

    protected void initView() {
        recycleListAdapter = getAdapter();
        recyclerView.setAdapter(recycleListAdapter);
        paging.listen(parentView, new RefreshListPaging.Loader() {
            @Override
            public void load(boolean more) {
                isMore = more;
                GetData();
            }
        });
    }

    public void onSuccessDo(Object data) {
        // data must be a List; otherwise the raw cast throws ClassCastException.
        paging.onSuccess((List) data, isMore, REQUEST_COUNT, recycleListAdapter, parentView);
    }

    public void onFailDeal() {
        paging.onFail(isMore, parentView);
    }

    protected int GetPagerNumber() {
        return paging.getPagerNumber(isMore);
    }

    /** Drops the requests this screen started that are still running. */
    protected void cancelRequest() {
        HttpUtil.cancelAllHttpRequest(this);
    }
}
