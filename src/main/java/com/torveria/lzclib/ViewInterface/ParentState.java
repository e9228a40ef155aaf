/*
 * Contract for the per-status views of a parent container: they are built into the parent, looked
 * up or switched by status with optional animation, and set up for progress display and a center
 * offset.
 */
package com.torveria.lzclib.ViewInterface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.View.ParentView;

public interface ParentState
{
    public void initView(Context context, ViewGroup parent);

    public View getStateView(ParentView.Staus s);

    public void changeState(ParentView.Staus s, boolean isHasAnim);

    public void onDetached();

    public void setRefreshListener(ParentView.ReFreshDataListener refreshListener);

    public void bindData(boolean is_show_progress,int centerViewOffY);
}
