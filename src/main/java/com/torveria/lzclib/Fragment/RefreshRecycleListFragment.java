/*
 * Base fragment for a paged list. initView wires the layout, the adapter and a RefreshListPaging
 * helper. The helper reports pull-to-refresh or load-more by setting isMore and calling GetData.
 * The subclass then reports the result through onSuccessDo or onFailDeal, which hand it back to
 * the helper with the same isMore.
 */
package com.torveria.lzclib.Fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Helper.RefreshListPaging;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;

import java.util.List;

/**
 * A paged list with pull to refresh and load more. The layout holds a RefreshScrollParentViewBase
 * with id parent_view around a RecycleView with id recycle_view. GetData asks for page
 * GetPagerNumber() of REQUEST_COUNT items (isMore false: the first page) and hands the result to
 * onSuccessDo or onFailDeal.
 */
public abstract class RefreshRecycleListFragment<T> extends Fragment {
    /**
     * Page size sent with each request and passed to the helper with each result; subclasses can
     * change it.
     */
    protected int REQUEST_COUNT = 10;
    protected boolean isMore;
    protected RefreshScrollParentViewBase parentView;
    protected RecycleView recyclerView;
    protected RecycleListAdapter recycleListAdapter;
    /**
     * Holds the paging state between GetData calls.
     */
    private final RefreshListPaging paging = new RefreshListPaging();

    public RefreshRecycleListFragment() {
    }

    public abstract void GetData();

    public abstract RecycleListAdapter getAdapter();

    /**
     * Must run before any load: it sets parentView, recyclerView and recycleListAdapter, which the
     * result methods use.
     */
    protected void initView(View root) {
        parentView = (RefreshScrollParentViewBase) root.findViewById(R.id.parent_view);
        recyclerView = (RecycleView) root.findViewById(R.id.recycle_view);
        recycleListAdapter = getAdapter();
        recyclerView.setAdapter(recycleListAdapter);
        paging.listen(parentView, new RefreshListPaging.Loader() {
            @Override
            public void load(boolean more) {
                // isMore is kept in a field because the result arrives later, and onSuccessDo,
                // onFailDeal and GetPagerNumber all read it.
                isMore = more;
                GetData();
            }
        });
    }

    public void onSuccessDo(Object data) {
        // data must be a List, or the cast throws ClassCastException.
        paging.onSuccess((List) data, isMore, REQUEST_COUNT, recycleListAdapter, parentView);
    }

    public void onFailDeal() {
        paging.onFail(isMore, parentView);
    }

    protected int GetPagerNumber() {
        return paging.getPagerNumber(isMore);
    }
}
