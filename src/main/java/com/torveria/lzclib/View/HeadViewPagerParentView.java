/*
 * A vertical LinearLayout measured taller than its parent by maxY, so that scrolling it by maxY
 * hides all but maxYDiff pixels of the head and leaves the rest exactly filling the view.
 * onInterceptTouchEvent decides when a vertical drag belongs to it rather than the page.
 * onTouchEvent scrolls and flings through a Scroller, and computeScroll steps the fling. Every
 * move passes through the clamping scrollTo, and the listener hears each change. The helper,
 * shared with the pages, tells whether the page is at its top.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical box whose first child, the head, scrolls away above the pager below it until only
 * maxYDiff pixels of it are left; then the current page scrolls. Dragging down brings the head
 * back once the page is at its top.
 */
public class HeadViewPagerParentView extends LinearLayout {
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final HeadViewPagerScrollHelper helper = new HeadViewPagerScrollHelper();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private OnScrollListener onScrollListener;
    private VelocityTracker velocityTracker;
    /**
     * Pixels of the head left visible when fully collapsed.
     */
    private int maxYDiff;
    /**
     * Scroll range: head height minus maxYDiff, never below 0.
     */
    private int maxY;
    /**
     * downY is where the press began and is used for the slop test; lastY is the previous event
     * and is used for per-move deltas.
     */
    private float downY, lastY;
    /**
     * Set by intercept and returned from it, so later moves of the gesture come to onTouchEvent.
     */
    private boolean dragging;

    public HeadViewPagerParentView(Context context) {
        this(context, null);
    }

    public HeadViewPagerParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration c = ViewConfiguration.get(context);
        touchSlop = c.getScaledTouchSlop();
        minFling = c.getScaledMinimumFlingVelocity();
    }

    public HeadViewPagerScrollHelper getHelper() {
        return helper;
    }

    public void setMaxYDiff(int px) {
        maxYDiff = px;
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    /** The pager gets the height left under the collapsed head. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View head = getChildAt(0);
        if (head != null) {
            // UNSPECIFIED height gives the head its natural height.
            measureChildWithMargins(head, widthMeasureSpec, 0, MeasureSpec.UNSPECIFIED, 0);
            maxY = Math.max(0, head.getMeasuredHeight() - maxYDiff);
            // E.g. a 1920 px parent, a 600 px head and maxYDiff 150: maxY is 450 and the height is
            // 2370. At scroll 450, 150 px of head show and the 1770 px below it fill the rest.
            int h = MeasureSpec.getSize(heightMeasureSpec) + maxY;
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A press stops a running fling, so the finger catches the head.
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Takes over only past the touch slop, and only when dragging up while the head is
                // not yet collapsed, or dragging down while it is not fully shown and the page is
                // at its top; otherwise the page scrolls.
                if (Math.abs(dy) > touchSlop && ((dy < 0 && getScrollY() < maxY) || (dy > 0 && getScrollY() > 0 && helper.isTop()))) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up raises scrollY: lastY 500 and y 480 scroll by +20.
                scrollTo(0, (int) (getScrollY() + lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Velocity is in px per second; positive means the finger moves down, so it is
                // negated to lower scrollY.
                int vy = (int) velocityTracker.getYVelocity();
                if (Math.abs(vy) > minFling) {
                    // The fling is bounded to 0..maxY, so it stops at fully open or fully
                    // collapsed.
                    scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxY);
                    postInvalidateOnAnimation();
                }
                // The tracker is recycled and the next gesture obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                return true;
        }
        // Always true, so the rest of a gesture stays here once it has been taken.
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Called while drawing; each frame takes the scroller's next offset and posts another
            // until the fling ends.
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Drags and flings all pass through here, so the offset stays in 0..maxY; e.g. 500 with
        // maxY 450 becomes 450.
        y = Math.max(0, Math.min(y, maxY));
        super.scrollTo(x, y);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null)
            onScrollListener.onScroll(t, maxY);
    }
}
