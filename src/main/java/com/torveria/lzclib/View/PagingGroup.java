/*
 * Holds at most one page view, built by the adapter, and turns horizontal flings into page
 * requests. A fling goes through requestNext or requestLast, which set the loading flag and hand
 * off to the listener. The caller ends the load with completeLoad and moves with scrollToNext or
 * scrollToLast; these go through show, which tears down the old view and instantiates the new one.
 * notifyDataSetChanged asks the adapter for the current item's new position so that the same item
 * stays on screen.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torveria.lzclib.Adapter.PagerGroupAdapter;

/**
 * Shows one page of a PagerGroupAdapter at a time. A sideways fling goes to the next page
 * (leftwards) or the previous one (rightwards) where the adapter allows it; the listener is
 * asked to load that page and answers with completeLoad, then scrollToNext / scrollToLast.
 */
public class PagingGroup extends FrameLayout {
    public interface onLoadingPageListener {
        void loadingNext();

        void loadingLast();
    }

    private PagerGroupAdapter adapter;
    private onLoadingPageListener listener;
    private int currentPosition;
    private Object currentItem;
    private View currentView;
    /**
     * Set when a request is sent and cleared only by completeLoad, so further flings are ignored
     * until the load ends.
     */
    private boolean loading;
    private final GestureDetector detector;

    public PagingGroup(Context context) {
        this(context, null);
    }

    public PagingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Flings that are more vertical than horizontal are left alone, and equal speeds
                // count as vertical.
                if (Math.abs(vx) <= Math.abs(vy)) {
                    return false;
                }
                // A negative vx is a right-to-left swipe, which asks for the next page.
                if (vx < 0) {
                    requestNext();
                } else {
                    requestLast();
                }
                return true;
            }
        });
    }

    public void setAdapter(PagerGroupAdapter adapter) {
        this.adapter = adapter;
        currentPosition = 0;
        notifyDataSetChanged();
    }

    public void setOnLoadingPageListener(onLoadingPageListener l) {
        listener = l;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public View getCurrentView() {
        return currentView;
    }

    /** Asks for the next page when there is one and no load is running. */
    public void requestNext() {
        // The flag is set before the listener runs, so a listener that calls completeLoad at once
        // leaves it cleared again.
        if (!loading && adapter != null && adapter.getCount() > 0 && adapter.canNext(currentPosition) && listener != null) {
            loading = true;
            listener.loadingNext();
        }
    }

    public void requestLast() {
        if (!loading && adapter != null && adapter.getCount() > 0 && adapter.canLast(currentPosition) && listener != null) {
            loading = true;
            listener.loadingLast();
        }
    }

    /** Ends a load of the previous (isLast) or next page. */
    public void completeLoad(boolean isLast, boolean success) {
        // Only clears the loading flag; the page shown does not move until scrollToNext or
        // scrollToLast is called.
        loading = false;
    }

    public void scrollToNext() {
        // On the last page nothing happens, so the position never passes the adapter's count.
        if (adapter != null && currentPosition < adapter.getCount() - 1) {
            show(currentPosition + 1);
        }
    }

    public void scrollToLast() {
        if (currentPosition > 0) {
            show(currentPosition - 1);
        }
    }

    /** Rebuilds the page shown, keeping the item shown before even when items were put before it. */
    public void notifyDataSetChanged() {
        if (adapter == null || adapter.getCount() == 0) {
            clear();
            return;
        }
        // A negative result means the item is gone. e.g. if two items were put before the item at
        // 3, it comes back as 5. When it is gone, the old index is kept, capped to the new last
        // index: position 7 with 4 items shows page 3.
        int p = currentItem == null ? -1 : adapter.getPosition(currentItem);
        show(p < 0 ? Math.min(currentPosition, adapter.getCount() - 1) : p);
    }

    /**
     * The old view is always removed before the new one is built, so the group never holds two
     * pages; the item is kept so notifyDataSetChanged can find it again.
     */
    private void show(int position) {
        clear();
        currentPosition = position;
        currentItem = adapter.getItem(position);
        currentView = (View) adapter.instantiateItem(this, position);
        // Only a view with no parent is added, so one already in this group is not added twice.
        if (currentView.getParent() == null) {
            addView(currentView);
        }
    }

    private void clear() {
        if (currentView != null) {
            // destroyItem runs before removeView, so the adapter gets the view while it is still a
            // child of this group.
            adapter.destroyItem(this, currentView);
            removeView(currentView);
            currentView = null;
        }
    }

    /**
     * Intercepts only when the detector's callbacks claim the event, which with this listener
     * means a horizontal fling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return detector.onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }
}
