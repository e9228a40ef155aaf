/*
 * Fills in the base class's hooks for a RecycleView. addExtraView runs during inflation. It wraps
 * the refresh head in a RefreshScrollViewHeadWrapper whose negative top padding equals the head
 * height, so the base can reveal the head by changing that padding. It then adds the load-more
 * foot, gives the list a vertical linear layout if it has none, and on every scroll updates the
 * sticky tags and checks for load more.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Pull to refresh and load more for a RecycleView, its first child: the refresh head is the
 * list's first head row and the load-more foot its last foot row.
 */
public class RefreshRecycleParentView extends RefreshScrollParentViewBase<RecycleView> {
    public RefreshRecycleParentView(Context context) {
        super(context);
    }

    public RefreshRecycleParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void scrollToTop(boolean smoothScroll) {
        if (scrollView == null)
            return;
        if (smoothScroll)
            scrollView.smoothScrollToPosition(0);
        else
            scrollView.scrollToPosition(0);
    }

    @Override
    protected void checkOnScroll(HashMap<View, View> groupViews) {
        for (Map.Entry<View, View> e : groupViews.entrySet())
            dealTag(e.getKey(), e.getValue());
    }

    @Override
    protected void addExtraView() {
        RefreshScrollViewHeadWrapper wrapper = new RefreshScrollViewHeadWrapper(getContext());
        wrapper.addView(refreshHead.getHeadView(), 0);
        // The padding hides the whole head at rest; e.g. a 60 px head gives padding -60, and a 25
        // px pull makes it -35.
        wrapper.setPadding(0, -refreshHeadHeight, 0, 0);
        scrollView.addHeadView(wrapper, null);
        scrollView.addFootView(refreshFoot.getFootView(), null);
        // A list needs a layout manager to show rows; one that is already set is kept.
        if (scrollView.getLayoutManager() == null)
            scrollView.setLayoutManager(new LinearLayoutManager(getContext()));
        scrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkOnScroll(stickyTagHelper.groupViews);
                checkLoadMore();
            }
        });
    }

    @Override
    public boolean isReadyForPullStart() {
        // When the list cannot scroll up it is at its top, so a pull down may start;
        // isReadyForPullEnd checks the bottom the same way.
        return !scrollView.canScrollVertically(-1);
    }

    @Override
    public boolean isReadyForPullEnd() {
        return !scrollView.canScrollVertically(1);
    }
}
