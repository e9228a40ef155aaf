/*
 * Extends the JieCao standard player with two independent additions. When its height is not fixed,
 * it measures itself at 16:9 from the width. setThumbImg fetches a thumbnail through the Fresco
 * pipeline and shows a copy of it in the inherited thumbImageView.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The JieCao player, 16:9 unless its height is fixed, with a thumbnail loaded through Fresco.
 */
public class VideoPlayer extends JCVideoPlayerStandard {
    private static final float ASPECT_RATIO = 16f / 9f;

    public VideoPlayer(Context context) {
        super(context);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAspectRatio() {
        return ASPECT_RATIO;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a height that is not EXACTLY, together with a positive width size, is replaced: the
        // new height is exactly width / ASPECT_RATIO, truncated, so a width of 1080 gives 607.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getSize(widthMeasureSpec) > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / ASPECT_RATIO), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Loads the thumbnail at w x h into thumbImageView. */
    public void setThumbImg(Uri uri, int w, int h) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Unless both sizes are positive, no resize options are set and the image is decoded at
        // full size.
        if (w > 0 && h > 0)
            builder.setResizeOptions(new ResizeOptions(w, h));
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        // Results arrive on the main thread through UiThreadImmediateExecutorService, because the
        // view may only be touched there.
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The bitmap is copied because the pipeline's bitmap stays valid only during this
                // callback; a null result leaves the thumbnail unchanged.
                if (bitmap != null)
                    thumbImageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
