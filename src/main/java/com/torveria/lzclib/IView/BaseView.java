/*
 * View contract that receives its presenter of type T.
 */
package com.torveria.lzclib.IView;

public interface BaseView<T> {
    void setPresenter(T presenter);

}
