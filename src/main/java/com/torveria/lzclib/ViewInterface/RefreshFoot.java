/*
 * Contract for a footer view that is built once and then redrawn for each footer status of the
 * scrolling parent.
 */
package com.torveria.lzclib.ViewInterface;

import android.content.Context;
import android.view.View;

import com.torveria.lzclib.View.RefreshScrollParentViewBase;

public interface RefreshFoot
{
    public void initView(Context context);

    public void changeState(RefreshScrollParentViewBase.ReFreshFootStatus mode);


    public View getFootView();
}
