/*
 * Keeps the most recent photo bitmap and the callback the screen registers. The screen stores the
 * frame with setBitmap and then invokes the event itself, and readers take the bitmap and its
 * orientation from here.
 */
package com.torveria.torveria_teacher.Helper;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Holds the photo just taken and tells the screen when it is there. The screen sets the bitmap
 * (a frame read back from the preview, already turned upright) and fires takePhotoFinish itself.
 */
public class TakePhotoManager {

    public interface CallBackEvent {
        void takePhotoFinish();
    }

    private CallBackEvent event;
    private Bitmap bitmap;
    private int lastPicOrientation = 0;

    public TakePhotoManager(Activity activity) {
    }

    public void setEvent(CallBackEvent event) {
        this.event = event;
    }

    public CallBackEvent getEvent() {
        return event;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Takes an upright bitmap, so the orientation to record with it is 0.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Reset with every new bitmap so the orientation never belongs to an earlier picture;
        // getLastPicOrientation reports 0 after any setBitmap.
        this.lastPicOrientation = 0;
    }

    /**
     * Degrees the held picture must still be turned to stand upright (the EXIF orientation).
     */
    public int getLastPicOrientation() {
        return lastPicOrientation;
    }
}
