/*
 * Loads a thumbnail from a video source off the main thread and sets it on an ImageView.
 * doInBackground reads a frame with FFmpegMediaMetadataRetriever and scales it. onPostExecute sets
 * it only if the view is still reachable and a frame came back.
 */
package com.torveria.torveria_teacher.Business;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class VideoThumbAsync extends AsyncTask<String, Object, Bitmap> {
    /**
     * A weak reference lets the view be collected if the task outlives it.
     */
    private WeakReference<ImageView> imageViewWeakReference;

    public VideoThumbAsync(ImageView imageView) {
        imageViewWeakReference = new WeakReference<>(imageView);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (imageViewWeakReference.get() != null && bitmap != null) {
            imageViewWeakReference.get().setImageBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        Bitmap newBitmap = null;
        try {
            // Above ICE_CREAM_SANDWICH, the overload that takes an empty header map is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mmr.setDataSource(params[0], new HashMap<String, String>());
            } else {
                mmr.setDataSource(params[0]);
            }
            Bitmap bitmap = mmr.getFrameAtTime();
            if (bitmap == null) {
                newBitmap = null;
            } else {
                // The frame is scaled and cropped to 720 by 405, a 16:9 size, and the full frame
                // is recycled afterwards.
                newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 720, 405);
                bitmap.recycle();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            mmr.release();
        }
        return newBitmap;
    }


}
