/*
 * Holds the page now under the head and tells the parent whether that page's scrollable view is at
 * its top. setCurrentScrollable must be called when the page changes, or the old page is asked.
 */
package com.torveria.lzclib.View;

import android.view.View;

/**
 * Knows the scrollable view of the page now shown under a HeadViewPagerParentView.
 */
public class HeadViewPagerScrollHelper {
    public interface HeadViewPagerFragment {
        View getScrollableView();
    }

    private HeadViewPagerFragment current;

    public void setCurrentScrollable(HeadViewPagerFragment f) {
        current = f;
    }

    /** True when the page's content is at its top (or there is none), so the head may come back. */
    public boolean isTop() {
        View v = current == null ? null : current.getScrollableView();
        // canScrollVertically(-1) is false when nothing is left above.
        return v == null || !v.canScrollVertically(-1);
    }
}
