/*
 * Shows an animated image in a Fresco drawee view inflated by the constructor. initViewByData
 * builds a controller that loads a low-resolution request first and then the full image, with
 * animations playing on their own once decoded. setGifState can then start or stop that animation.
 * getImgType reports the gif type so callers can tell this control from the still-image one, and
 * equality and hashing both go by the inflated root view.
 */
package com.torveria.lzclib.ViewHelper;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.R;
import com.torveria.lzclib.ViewInterface.ImgControl;

public class ImgControlGif implements ImgControl
{
    private View view;
    private SimpleDraweeView simpleDraweeView;

    public ImgControlGif(Context context)
    {
        // Inflated with no parent, so the caller must attach getView() to a container itself.
        view = LayoutInflater.from(context).inflate(R.layout.gif_img_view, null, false);
        simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.imgView);
    }


    @Override
    public View getView()
    {
        return view;
    }

    @Override
    public void initViewByData(WrapperUri uri)
    {
        setDataToGifImg(uri);
    }

    @Override
    public void setImgLoadFail()
    {

    }

    @Override
    public int getImgType()
    {
        return WrapperUri.ImgType_Gif;
    }

    private void setDataToGifImg(WrapperUri uri)
    {
        // Passing the view's current controller as the old one lets Fresco reuse it when the same
        // view is bound to another uri.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(uri.getLowUri()))//设置了低分辨率的图以后由低分的图片开始下载资源
                .setImageRequest(ImageRequest.fromUri(uri.getUri()))
                .setAutoPlayAnimations(true)//允许播放gif动画
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }


    public void setGifState(boolean isPlay)
    {
        //播放或暂停动画
        if (simpleDraweeView.getController() != null)
        {
            // The animatable stays null until an animated image has loaded, so a call made earlier
            // does nothing.
            Animatable animatable = simpleDraweeView.getController().getAnimatable();
            if (animatable != null)
            {
                if (isPlay)
                {
                    animatable.start();
                    //播放动画
                } else
                {
                    animatable.stop();
                }
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Matching on the root view keeps equals consistent with hashCode.
        return o instanceof ImgControlGif && view.equals(((ImgControlGif) o).view);
    }

    @Override
    public int hashCode()
    {
        return view.hashCode();
    }
}
