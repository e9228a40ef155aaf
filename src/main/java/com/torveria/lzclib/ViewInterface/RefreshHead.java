/*
 * Contract for a refresh header. It follows the pull distance and status changes, shows whether a
 * refresh succeeded, and reports its full height and a separate refresh height to the scrolling
 * parent.
 */
package com.torveria.lzclib.ViewInterface;

import android.content.Context;
import android.view.View;

import com.torveria.lzclib.View.RefreshScrollParentViewBase;

public interface RefreshHead
{
    public  void initView(Context context);

    public void refreshFinish(boolean isSuccess);

    public  void refreshModeChange(RefreshScrollParentViewBase.ReFreshStatus mode);

    public  void refreshPull(int moveY, RefreshScrollParentViewBase.ReFreshStatus mode);

    public View getHeadView();

    public int getHeadHeight();

    public int getRefreshHeight();
}
