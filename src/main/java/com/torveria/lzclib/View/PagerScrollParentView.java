/*
 * Decides on each move whether a vertical drag is an over-pull, takes it from the child when it
 * is, and reports the distance to the listener. onInterceptTouchEvent records the down point and
 * sets the head and foot flags. onTouchEvent then reads those flags to pick which callback gets
 * the distance, and sends the closing zero on release.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a page's content and reports elastic over-pull: pulled down while the content is at its
 * top (onHeadPull, pixels), or up while it is at its bottom (onFootPull); 0 on release.
 */
public class PagerScrollParentView extends FrameLayout {
    public interface onPullListener {
        void onHeadPull(int distance);

        void onFootPull(int distance);
    }

    private onPullListener listener;
    private float startY;
    private boolean head, foot;

    public PagerScrollParentView(Context context) {
        super(context);
    }

    public PagerScrollParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullListener(onPullListener l) {
        listener = l;
    }

    private View content() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            head = foot = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            View c = content();
            float dy = ev.getY() - startY;
            // A drag down counts only when the content can scroll up no further; with no child,
            // any drag down counts, and the same holds for foot in the other direction.
            head = dy > 0 && (c == null || !c.canScrollVertically(-1));
            foot = dy < 0 && (c == null || !c.canScrollVertically(1));
            return head || foot;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The distance is the absolute gap from the down point, so a drag up also reports a
        // positive number; e.g. a down at y 300 and a finger now at 180 give 120.
        int distance = (int) Math.abs(event.getY() - startY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && head) listener.onHeadPull(distance);
                if (listener != null && foot) listener.onFootPull(distance);
                return true;
            // Up, cancel and any other action end the pull: each active side gets 0, and both
            // flags are cleared so the next gesture starts clean.
            default:
                if (listener != null && head) listener.onHeadPull(0);
                if (listener != null && foot) listener.onFootPull(0);
                head = foot = false;
                return true;
        }
    }
}
