/*
 * Contract for image views chosen by image type, bound to a wrapped uri and able to show a load
 * failure.
 */
package com.torveria.lzclib.ViewInterface;

import android.view.View;

import com.torveria.lzclib.Data.WrapperUri;

public interface ImgControl
{
    public View getView();

    public void initViewByData(WrapperUri uri);

    public void setImgLoadFail();

    public int getImgType();
}
