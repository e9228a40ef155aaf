/*
 * Empty marker interface that presenter contracts extend.
 */
package com.torveria.lzclib.Presenter;

public interface BasePresenter {
}
