/*
 * Wraps a RecyclerView that fills this frame. initDragRecycleView must be called to give it its
 * layout manager and adapter and to attach an ItemTouchHelper, which moves items in any of four
 * directions and never swipes them away. Each move is passed on to the adapter as a pair of
 * adapter positions.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torveria.lzclib.Adapter.DragRecycleViewAdapter;

/**
 * Holds a RecyclerView whose items a long press lets the user drag to another place.
 */
public class DragScrollRecycleView extends FrameLayout {
    private final RecyclerView recyclerView;

    public DragScrollRecycleView(Context context) {
        this(context, null);
    }

    public DragScrollRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initDragRecycleView(RecyclerView.LayoutManager layoutManager, final DragRecycleViewAdapter adapter) {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // All four directions, so items can also cross columns in a grid.
        int dirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe directions are 0, so onSwiped is never reached. SimpleCallback enables long-press
        // drag by default.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(dirs, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // true tells ItemTouchHelper the item now sits at to's place. E.g. dragging the
                // third item past the fourth passes 2 and 3.
                adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
