/*
 * Round capture button that tells a tap from a hold. A press shorter than the system long-press
 * timeout reports takePhotoFinish, while a longer hold switches to video mode, reports recordVideo
 * and later reports recordFinish or recordCancel on release. Two posted runnables drive the
 * timing: one enters video mode and one marks the recording as long enough, and each release or
 * cancel removes both. While in video mode, setProgress fills a clockwise arc that shows as a ring
 * between an outer background circle and an inner circle of 0.8 radius.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torveria.torveria_teacher.R;

public class PhotoAndVideoButton extends View {
    private Paint paint;
    private State state = State.Normal;
    private int colorBg, colorProgress, colorPress;
    private int maxProgress = 100, progress = 0;
    private onPressListener onPressListener;
    private PointerDownListener pointerDownListener;
    /**
     * Inner circle radius as a fraction of the outer one, so the visible progress ring is the
     * remaining 0.2 of the radius.
     */
    private static final float ratio = 0.8f;
    private Runnable changeState, recordValidRun;
    private boolean recordValid = false;

    //最少录制多少毫秒才生效
    private static final int minRecordMillis = 4000;

    public PhotoAndVideoButton(Context context) {
        super(context);
        init(context);
    }

    public PhotoAndVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoAndVideoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private enum State {
        Normal, TakePhoto, Video;
    }


    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        colorBg = ContextCompat.getColor(context, R.color.PhotoAndVideo_colorBg);
        colorProgress = ContextCompat.getColor(context, R.color.PhotoAndVideo_colorProgress);
        colorPress = ContextCompat.getColor(context, R.color.PhotoAndVideo_colorPress);

        changeState = new Runnable() {
            @Override
            public void run() {
                state = State.Video;
                if (onPressListener != null)
                    onPressListener.recordVideo();
                // The recording only counts once minRecordMillis (4000 ms) has passed. Releasing sooner
                // reports recordCancel.
                recordValid = false;
                postDelayed(recordValidRun, minRecordMillis);
            }
        };

        recordValidRun = new Runnable() {
            @Override
            public void run() {
                recordValid = true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec for both sides, so the view is measured square and the radius
        // onDraw takes from the width fits the height too.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2, centerY = getHeight() / 2, radius = getWidth() / 2;

        //外背景
        paint.setColor(colorBg);
        canvas.drawCircle(centerX, centerY, radius, paint);

        //进度条
        paint.setColor(colorProgress);
        // Example: progress 25 of 100 sweeps 90 degrees, a quarter pie from 12 to 3 o'clock, which
        // the inner circle then covers except for the outer ring.
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        //-90是从中上开始顺时针  360*progress/maxProgress  是画出来进度条的1/4还是1/2 还是3/4
        canvas.drawArc(r, -90f, 360f * progress / maxProgress, true, paint);

        //内容
        paint.setColor(colorPress);
        canvas.drawCircle(centerX, centerY, radius * ratio, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button consumes nothing, so the touch can reach views behind it.
        if (!isEnabled()) return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Every press starts as a photo and becomes a video only if changeState runs
                // before the release.
                state = State.TakePhoto;
                postDelayed(changeState, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                // Removing both runnables first keeps a late changeState from starting a recording
                // after release, and keeps recordValidRun from marking a later recording.
                removeCallbacks(changeState);
                removeCallbacks(recordValidRun);
                if (state == State.TakePhoto) {
                    if (onPressListener != null)
                        onPressListener.takePhotoFinish();
                } else if (state == State.Video) {
                    if (onPressListener != null) {
                        // recordValid is true only if the hold lasted the long-press timeout plus
                        // 4000 ms.
                        if (recordValid)
                            onPressListener.recordFinish();
                        else
                            onPressListener.recordCancel();
                        reset();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(changeState);
                removeCallbacks(recordValidRun);
                if (state == State.Video) {
                    if (onPressListener != null)
                        onPressListener.recordCancel();
                    reset();
                }
                state = State.Normal;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (null != pointerDownListener) {
                    pointerDownListener.pointerDown(event);
                }
                break;
        }
        // Returns true for every action while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Progress outside video mode is ignored, so the arc grows only during a recording.
        if (state == State.Video) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Clears the arc, drops a pending switch to video and returns to the Normal state with a
     * redraw.
     */
    public void reset() {
        progress = 0;
        removeCallbacks(changeState);
        state = State.Normal;
        invalidate();
    }

    public PhotoAndVideoButton.onPressListener getOnPressListener() {
        return onPressListener;
    }

    public void setOnPressListener(PhotoAndVideoButton.onPressListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    public interface onPressListener {
        void takePhotoFinish();

        void recordVideo();

        void recordFinish();

        void recordCancel();
    }

    public void setPointerDownListener(PointerDownListener pointerDownListener) {
        this.pointerDownListener = pointerDownListener;
    }

    public PointerDownListener getPointerDownListener() {
        return pointerDownListener;
    }

    public interface PointerDownListener {

        void pointerDown(MotionEvent event);

    }

}
