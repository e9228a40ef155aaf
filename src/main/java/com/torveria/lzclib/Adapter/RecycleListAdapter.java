/*
 * Base for list adapters. Subclasses get the context given at construction and a list that starts
 * empty and is never replaced by this class.
 */
package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own list, which callers change directly before notifying.
 */
public abstract class RecycleListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> list = new ArrayList<>();

    public RecycleListAdapter(Context context) {
        this.context = context;
    }

    public List<T> getList() {
        return list;
    }
}
