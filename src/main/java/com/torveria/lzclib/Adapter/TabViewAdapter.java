package com.torveria.lzclib.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Builds one tab view per position. setChoice then updates a bound view against the current list
 * of selected positions.
 */
public abstract class TabViewAdapter {
    protected Context context;

    public TabViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getCount();

    /**
     * @param position     索引
     * @param view         被绑定的View
     * @param choice_items 当前选中项
     * @return 是否选中
     */
    public abstract boolean setChoice(int position, boolean isFirstChoice, View view, List<Integer> choice_items);

    /**
     * @return view 被绑定的View
     */
    public abstract View bindData(int position, ViewGroup container);
}
