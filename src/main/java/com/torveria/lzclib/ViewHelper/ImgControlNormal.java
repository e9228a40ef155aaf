/*
 * Shows a still image in a custom image view and moves it between loading, loaded and failed
 * states. initViewByData resets the view, passes on the flags from the wrapped uri and marks it
 * loading. The caller then supplies a placeholder bitmap, the real bitmap with its uri, or the
 * failed state. Each state method sets the uri, move, fail and loading flags together before
 * setting the image.
 */
package com.torveria.lzclib.ViewHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.BigImgImageView;
import com.torveria.lzclib.ViewInterface.ImgControl;

public class ImgControlNormal implements ImgControl
{
    private View view;
    private BigImgImageView imageView;

    public ImgControlNormal(Context context)
    {
        view = LayoutInflater.from(context).inflate(R.layout.big_img_view, null, false);
        imageView = (BigImgImageView) view.findViewById(R.id.img);
    }

    @Override
    public View getView()
    {
        return view;
    }


    public BigImgImageView getImageView()
    {
        return imageView;
    }

    @Override
    public void setImgLoadFail()
    {
        setDefaultFailHolder();
    }

    @Override
    public int getImgType()
    {
        return WrapperUri.ImgType_Normal;
    }

    @Override
    public void initViewByData(WrapperUri uri)
    {
        imageView.initSet();
        imageView.setNeedToLoadRealBigImg(uri.isNeedShowReal());
        imageView.setMessageUri(uri.getMessageUri());
        imageView.setLoading(true);
    }

    public void setImageViewData(Bitmap bitmap, Uri uri)
    {
        // A null bitmap leaves the view as it was, for example still showing the loading holder.
        // Moving is switched on only here, once a real bitmap and its uri are shown.
        if (bitmap != null)
        {
            imageView.setUri(uri);
            imageView.setCanMove(true);
            imageView.setLoadingFail(false);
            imageView.setLoading(false);
            imageView.setImageBitmap(bitmap);
            imageView.setAnim(false);
        }
    }

    public void setHolderBitmap(Bitmap bitmap)
    {
        if (bitmap != null)
        {
            // A placeholder has no uri and can't be moved, while loading stays true so the view
            // still reads as pending.
            imageView.setUri(null);
            imageView.setCanMove(false);
            imageView.setLoadingFail(false);
            imageView.setLoading(true);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setDefaultHolder()
    {
        imageView.setUri(null);
        imageView.setCanMove(false);
        imageView.setLoadingFail(false);
        imageView.setLoading(true);
        imageView.setImageResource(R.drawable.holder);
    }

    public void setDefaultFailHolder()
    {
        imageView.setUri(null);
        imageView.setCanMove(false);
        // Reached through setImgLoadFail. It shows the same holder drawable as setDefaultHolder,
        // but with the fail flag on and loading off.
        imageView.setLoadingFail(true);
        imageView.setLoading(false);
        imageView.setImageResource(R.drawable.holder);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ImgControlNormal && view.equals(((ImgControlNormal) o).view);
    }

    @Override
    public int hashCode()
    {
        return view.hashCode();
    }
}
