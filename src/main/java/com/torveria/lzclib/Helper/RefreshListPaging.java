/*
 * Tracks how many pages a list screen holds and turns the parent view's refresh and load-more
 * events into page requests. The screen calls listen once, asks getPagerNumber for the page to
 * fetch inside its Loader, and then reports the answer through onSuccess or onFail with the same
 * isMore flag. Only onSuccess moves the page count.
 */
package com.torveria.lzclib.Helper;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;

import java.util.List;

/**
 * The paging rules the refreshable list screens share. Pages count from 0; a refresh asks for page
 * 0 again, a load more for the page after the ones held. A page shorter than the page size is the
 * last one.
 */
public class RefreshListPaging {
    /**
     * Pages held so far; because pages count from 0, it is also the number of the next page to
     * fetch.
     */
    private int loadedPages;

    public interface Loader {
        void load(boolean isMore);
    }

    /** A pull-down or centre refresh asks for the first page again; reaching the end, for more. */
    public void listen(RefreshScrollParentViewBase parentView, final Loader loader) {
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                loader.load(false);
            }
        });
        parentView.setOnCenterReFreshListener(new RefreshScrollParentViewBase.onCenterReFreshListener() {
            @Override
            public void onCenterReFresh() {
                loader.load(false);
            }
        });
        parentView.setOnLoadMoreListener(new RefreshScrollParentViewBase.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loader.load(true);
            }
        });
    }

    public int getPagerNumber(boolean isMore) {
        // Example: after a refresh loadedPages is 1, so the next load more asks for page 1; once
        // that succeeds it is 2.
        return isMore ? loadedPages : 0;
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(List data, boolean isMore, int requestCount, RecycleListAdapter adapter, RefreshScrollParentViewBase parentView) {
        List list = adapter.getList();
        if (!isMore) {
            loadedPages = 1;
            list.clear();
            list.addAll(data);
            adapter.notifyDataSetChanged();
            parentView.completeLoad(true);
            // Example with requestCount 20: a page of 20 items may be followed by more, while a
            // page of 13 means the list has ended.
            parentView.setHaveFinishLoadMore(data.size() < requestCount);
        } else {
            loadedPages++;
            list.addAll(data);
            // The new rows start where the old list ended: 20 items plus 10 gives size 30, so the
            // inserted range is 20 to 29.
            adapter.notifyItemRangeInserted(list.size() - data.size(), data.size());
            parentView.loaddingMoreComplete(data.size() < requestCount, true);
        }
        // Both paths end here, so an empty result shows the empty view and any rows bring back the
        // normal view.
        parentView.setstaus(list.isEmpty() ? ParentView.Staus.Null : ParentView.Staus.Normal);
    }

    /** A failed first load shows the error view; a failed refresh or next page keeps the list. */
    public void onFail(boolean isMore, RefreshScrollParentViewBase parentView) {
        if (isMore) {
            parentView.loaddingMoreComplete(false, false);
        } else {
            parentView.completeLoad(false);
            // Only a list still in its first load switches to the error view; a list already
            // showing content keeps it.
            if (parentView.getStaus() == ParentView.Staus.Loading)
                parentView.setstaus(ParentView.Staus.Error);
        }
    }
}
