/*
 * Wraps a ConflictViewPager and advances it every LOOP_MS with a Runnable that reschedules itself.
 * schedule is the only place the Runnable is posted and always clears the pending one first. The
 * timer pauses on a press, resumes on release and stops while detached. ConflictViewPager, while
 * dragged sideways, stops the refresh parent scrolling and asks the listed views not to intercept,
 * then frees the refresh parent again.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that moves to its next page every few seconds and from the last page back to the
 * first; a touch holds it until released.
 */
public class LoopViewPager extends FrameLayout {
    private static final int LOOP_MS = 4000;
    private final ConflictViewPager viewPager;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = viewPager.getAdapter();
            if (a != null && a.getCount() > 1)
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % a.getCount(), true);
            // Rescheduled even with one page or none, so the loop runs once the adapter has more.
            schedule();
        }
    };

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ConflictViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initData(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        schedule();
    }

    /** The adapter's data changed: show it again from the first page. */
    public void invalidateData() {
        if (viewPager.getAdapter() == null)
            return;
        viewPager.getAdapter().notifyDataSetChanged();
        // Jumps without animation and restarts the timer, so the first page gets its full time.
        viewPager.setCurrentItem(0, false);
        schedule();
    }

    public ConflictViewPager getViewPager() {
        return viewPager;
    }

    private void schedule() {
        // Cleared first so there is never more than one pending post, which would speed up paging.
        removeCallbacks(next);
        // Nothing is posted while detached; onAttachedToWindow calls this again.
        if (isAttachedToWindow())
            postDelayed(next, LOOP_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // dispatchTouchEvent sees every event before the children, so the pause holds whichever
        // child handles the touch.
        if (action == MotionEvent.ACTION_DOWN)
            removeCallbacks(next);
        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            schedule();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * While it is dragged sideways, the refresh parent does not pull and the conflicting views do
     * not take the touch.
     */
    public static class ConflictViewPager extends ViewPager {
        private RefreshScrollParentViewBase refreshParent;
        private final List<View> conflictViews = new ArrayList<>();

        public ConflictViewPager(Context context) {
            super(context);
            addOnPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    // Dragging holds the others; SETTLING and IDLE both free the refresh parent.
                    holdOthers(state == SCROLL_STATE_DRAGGING);
                }
            });
        }

        public void setRefreshScrollParentViewBase(RefreshScrollParentViewBase parent) {
            refreshParent = parent;
        }

        public void addConflictView(View v) {
            conflictViews.add(v);
        }

        private void holdOthers(boolean hold) {
            if (refreshParent != null)
                refreshParent.setCanScroll(!hold);
            if (hold)
                for (View v : conflictViews)
                    if (v instanceof ViewGroup)
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                holdOthers(false);
            return super.onTouchEvent(ev);
        }
    }
}
