/*
 * Keeps a Context for subclasses, which report an item count and return a View for each position
 * in a ViewGroup.
 */
package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ImgListAdapter {

    protected Context context;

    public ImgListAdapter(Context context) {
        this.context = context;
    }

    public abstract int getCount();

    public abstract View bindData(int position, ViewGroup view);
}
