/*
 * Pairs the big-image viewer's presenter and view: the presenter drives loading and removal by
 * position, and the view supplies the image control at a position and reports its current
 * position.
 */
package com.torveria.lzclib.IView;

import com.torveria.lzclib.Presenter.BasePresenter;
import com.torveria.lzclib.Presenter.BigImgPresenter;
import com.torveria.lzclib.ViewInterface.ImgControl;

public interface BigImgContract {
    interface Presenter extends BasePresenter{
        /**初始化当前界面*/
        void initData(int position);
        /**再次选择刷新*/
        void onReChoiceRefresh(int position, int oldPosition);
        /**获取需要显示数据的数目*/
        int getCount();
        /**删除控件中position的数据*/
        void removeData(int position);
    }
    interface View extends BaseView<BigImgPresenter> {
        /**获取大图控件基类*/
        ImgControl getImgControlBase(int position);
        /**获取当前位置*/
        int getCurrentPosition();
    }
}
