/*
 * Keeps a Context for subclasses that create and remove page objects in a container, map positions
 * to items and back, and report whether sliding past an index is allowed in either direction.
 */
package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerGroupAdapter {
    protected Context context;

    public PagerGroupAdapter(Context context) {
        this.context = context;
    }

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, View object);

    public abstract int getPosition(Object object);

    public abstract Object getItem(int position);

    //用于判断索引前后是否可滑动
    public abstract boolean canLast(int position);

    public abstract boolean canNext(int position);
}
