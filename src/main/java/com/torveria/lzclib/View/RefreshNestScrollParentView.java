/*
 * A NestedScrollView-backed pull-to-refresh parent. It finds the first
 * RefreshScrollViewHeadWrapper among the children of the scroll view's first child and inserts the
 * refresh head view into it. A negative top padding equal to refreshHeadHeight keeps the head out
 * of sight. Every scroll change reruns the sticky-tag check on stickyTagHelper's groupViews. Pull
 * readiness comes from the scroll position at the top and bottom edges.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class RefreshNestScrollParentView extends RefreshScrollParentViewBase<NestedScrollView> {
    /**
     * The scroll view's single direct child, whose children are searched for the wrapper.
     */
    protected ViewGroup scrollChildView;
    protected RefreshScrollViewHeadWrapper reFreshBottom;

    public RefreshNestScrollParentView(Context context) {
        super(context);
    }

    public RefreshNestScrollParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshNestScrollParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void scrollToTop(boolean smoothScroll) {
        if (scrollView != null) {
            if (smoothScroll) {
                scrollView.smoothScrollTo(0, 0);
            } else {
                scrollView.scrollTo(0, 0);
            }
        }
    }

    @Override
    protected void checkOnScroll(HashMap<View, View> groupViews) {
        // Each key/value pair is handed to dealTag in the map's iteration order.
        for (Map.Entry<View, View> viewViewEntry :groupViews.entrySet())
            dealTag(viewViewEntry.getKey(),viewViewEntry.getValue());
    }

    @Override
    protected void addExtraView() {
        // The cast assumes the scroll view's first child is a ViewGroup. Without a child or with
        // another type, this line fails.
        scrollChildView = (ViewGroup) scrollView.getChildAt(0);
        for (int i = 0; i < scrollChildView.getChildCount(); i++) {
            if (scrollChildView.getChildAt(i) instanceof RefreshScrollViewHeadWrapper) {
                reFreshBottom = (RefreshScrollViewHeadWrapper) scrollChildView.getChildAt(i);
                break;
            }
        }
        // Only the first wrapper found is used. A layout without one fails at setup with this
        // exception.
        if (reFreshBottom == null)
            throw new RuntimeException("必须包含一个RefreshScrollViewHeadWrapper");
        // Index 0 puts the head above the wrapper's existing content, which the negative padding
        // then pushes out of view.
        reFreshBottom.addView(refreshHead.getHeadView(), 0);
        // negative top padding hides the refresh head until pulled
        reFreshBottom.setPadding(reFreshBottom.getPaddingLeft(),
                -refreshHeadHeight,
                reFreshBottom.getPaddingRight(),
                reFreshBottom.getPaddingBottom());
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The sticky check reruns on every scroll step, not only when scrolling stops.
                checkOnScroll(stickyTagHelper.groupViews);
            }
        });
    }

    @Override
    public boolean isReadyForPullStart() {
        // True only when scrolled exactly to the top.
        return scrollView.getScrollY() == 0;
    }

    @Override
    public boolean isReadyForPullEnd() {
        View scrollViewChild = scrollView.getChildAt(0);
        if (scrollViewChild != null) {
            // getHeight() is this parent's height, e.g. child 1500 and parent 600 means ready once
            // scrollY reaches 900.
            return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        // An empty scroll view is never ready for a bottom pull.
        return false;
    }
}
