/*
 * Keeps its own lists of head and foot views and, each time setAdapter runs, passes them with the
 * given adapter to a new RecycleViewHeadAdapter. The lists are passed by reference, so views added
 * later reach the wrapper, which is then told of the insert. For a grid, the span lookup is
 * wrapped: head and foot rows take every span, while other rows go to the original lookup with the
 * head rows subtracted from their position.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose adapter is wrapped in a RecycleViewHeadAdapter, so head and foot views can
 * be added; in a grid they span the whole row.
 */
public class RecycleView extends RecyclerView {
    private final List<View> headViewList = new ArrayList<>();
    private final List<View> footViewList = new ArrayList<>();
    /**
     * Null until setAdapter; before then the add calls and the click listener only fill the lists
     * or the field, and take effect once the wrapper is built.
     */
    private RecycleViewHeadAdapter wrapperAdapter;
    private RecycleViewHeadAdapter.onItemClickListener itemClickListener;

    public RecycleView(Context context) {
        super(context);
    }

    public RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A new wrapper is built on every call, so the click listener is copied onto it from the
        // field each time.
        wrapperAdapter = new RecycleViewHeadAdapter(adapter, headViewList, footViewList);
        wrapperAdapter.setOnItemClickListener(itemClickListener);
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            // Only the lookup present now is wrapped; a lookup set on the grid after this call
            // replaces the wrapper and ends full-width heads and feet.
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (wrapperAdapter != null && (wrapperAdapter.isHead(position) || wrapperAdapter.isFoot(position)))
                        return grid.getSpanCount();
                    // Item positions are shifted past the heads; e.g. with 2 heads, position 5
                    // reaches the inner lookup as 3.
                    return inner.getSpanSize(position - getHeadCount());
                }
            });
        }
        super.setLayoutManager(layout);
    }

    /** params may be null: the view keeps its own, or fills the width. */
    public void addHeadView(View view, ViewGroup.LayoutParams params) {
        fitParams(view, params);
        headViewList.add(view);
        // The new head is the last of the heads, so its adapter position is the head count minus
        // one.
        if (wrapperAdapter != null)
            wrapperAdapter.notifyItemInserted(headViewList.size() - 1);
    }

    public void addFootView(View view, ViewGroup.LayoutParams params) {
        fitParams(view, params);
        footViewList.add(view);
        // The new foot is the last row of the whole list, at item count minus one.
        if (wrapperAdapter != null)
            wrapperAdapter.notifyItemInserted(wrapperAdapter.getItemCount() - 1);
    }

    private void fitParams(View view, ViewGroup.LayoutParams params) {
        if (params != null)
            view.setLayoutParams(params);
        else if (view.getLayoutParams() == null)
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public List<View> getHeadViewList() {
        // Returns the list itself; a view added to it directly is not announced to the wrapper.
        return headViewList;
    }

    public List<View> getFootViewList() {
        return footViewList;
    }

    public int getHeadCount() {
        return headViewList.size();
    }

    public int getFootCount() {
        return footViewList.size();
    }

    public RecycleViewHeadAdapter getWrapperAdapter() {
        return wrapperAdapter;
    }

    public void setItemClickListener(RecycleViewHeadAdapter.onItemClickListener l) {
        itemClickListener = l;
        if (wrapperAdapter != null)
            wrapperAdapter.setOnItemClickListener(l);
    }
}
