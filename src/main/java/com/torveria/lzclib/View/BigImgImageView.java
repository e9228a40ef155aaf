/*
 * Draws one drawable through a single Matrix that every step edits in place. fit sets it to a
 * centred whole-image scale and stores that scale, and zoom scales about a point clamped between
 * that scale and four times it. keepInside then re-centres or pins the image after every zoom or
 * drag. New images and size changes refit, and touch handling runs only while canMove is set, with
 * the loading flags drawn as text over the image.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Untils.BigImgViewUtils;

/**
 * Shows one image fitted to the view. When it may move, two fingers zoom it, one finger moves a
 * zoomed image and a double tap zooms in or back. While it loads, or after it failed, a line of
 * text says so.
 */
public class BigImgImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private final BigImgViewUtils utils = new BigImgViewUtils(this);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    /**
     * The scale at which the whole image fits: the zoom floor and the base of the "zoomed" test.
     */
    private float fitScale = 1f;
    /**
     * Finger distance at the previous multi-touch event; each move zooms by the ratio to it.
     */
    private float lastDistance;
    /**
     * Previous single-finger position, used for drag deltas.
     */
    private PointF last = new PointF();
    private boolean loading, loadingFail, canMove, anim, needToLoadRealBigImg;
    private Uri uri;
    private BigImgShowData.MessageUri messageUri;

    public BigImgImageView(Context context) {
        super(context);
        init(context);
    }

    public BigImgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!canMove || getDrawable() == null)
                    return false;
                // The 1.01 margin keeps float rounding after fit from counting as zoomed. E.g.
                // fitScale 0.5: at 0.5 a double tap zooms to 1.0, and at 1.0 it goes back to 0.5.
                if (currentScale() > fitScale * 1.01f)
                    fit();
                else
                    zoom(2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires click listeners only once no double tap can follow.
                return performClick();
            }
        });
    }

    /** Back to a fresh view: no image state, not movable. */
    public void initSet() {
        uri = null;
        loading = false;
        loadingFail = false;
        canMove = false;
        // The drawable itself stays set; only the flags and the matrix go back to identity.
        matrix.reset();
        setImageMatrix(matrix);
        invalidate();
    }

    public void setNeedToLoadRealBigImg(boolean need) {
        needToLoadRealBigImg = need;
    }

    public void setMessageUri(BigImgShowData.MessageUri messageUri) {
        this.messageUri = messageUri;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public void setLoadingFail(boolean loadingFail) {
        this.loadingFail = loadingFail;
        invalidate();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** With anim on, the next image fades in. */
    public void setAnim(boolean anim) {
        this.anim = anim;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadingFail() {
        return loadingFail;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Alpha is set to 0 first so the fade starts from invisible; the fade lasts 300 ms.
        if (anim) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
        // Runs after super so the new drawable's size is used.
        fit();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit returns early while the view has no size, so this call fits the image once the size
        // is known.
        fit();
    }

    /** Fits the whole image in the view, centred. */
    private void fit() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0)
            return;
        float dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight();
        if (dw <= 0 || dh <= 0)
            return;
        // E.g. a 1080x1920 view and a 2000x1000 image: min(0.54, 1.92) = 0.54, so the image is
        // drawn 1080x540 and moved down (1920-540)/2 = 690.
        fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // MSCALE_X is the zoom level because the matrix here is only ever scaled evenly and
        // translated, never rotated.
        return v[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float px, float py) {
        // The target scale is clamped first and then turned back into a relative factor. E.g.
        // fitScale 0.5, current 1.8, factor 2: the target is min(2.0, 3.6) = 2.0, so the factor
        // becomes 2.0/1.8 ≈ 1.11.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, currentScale() * factor));
        factor = target / currentScale();
        matrix.postScale(factor, factor, px, py);
        keepInside();
    }

    /** A smaller side stays centred; a larger side leaves no gap at its edges. */
    private void keepInside() {
        // The rect from utils is taken as the image's bounds on screen.
        RectF r = utils.getMatrixMapRect(matrix);
        float dx = 0, dy = 0;
        // E.g. a view 1080 wide and an image 800 wide at left 100: dx = 140-100 = 40 centres it.
        // An image 1500 wide at left 50 gets dx = -50, so no gap shows on the left.
        if (r.width() <= getWidth()) dx = (getWidth() - r.width()) / 2 - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < getWidth()) dx = getWidth() - r.right;
        if (r.height() <= getHeight()) dy = (getHeight() - r.height()) / 2 - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < getHeight()) dy = getHeight() - r.bottom;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove || getDrawable() == null)
            return super.onTouchEvent(event);
        // The detector sees every event first, so taps and double taps are found alongside drag
        // and pinch.
        gestureDetector.onTouchEvent(event);
        // Measured before this event changes the matrix.
        boolean zoomed = currentScale() > fitScale * 1.01f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = utils.distance(event);
                // The parent may not take the touch while two fingers pinch.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = utils.distance(event);
                    // A zero distance, e.g. two pointers on the same spot, would divide by zero or
                    // collapse the scale, so that step is skipped.
                    if (lastDistance > 0 && d > 0) {
                        PointF mid = utils.mid(event);
                        zoom(d / lastDistance, mid.x, mid.y);
                    }
                    // Stored every move, so each step zooms only by its own change in distance.
                    lastDistance = d;
                } else if (zoomed) {
                    RectF r = utils.getMatrixMapRect(matrix);
                    float dx = event.getX() - last.x;
                    // At an edge the drag goes to the pager, so the next page can be reached.
                    boolean atEdge = (dx > 0 && r.left >= 0) || (dx < 0 && r.right <= getWidth());
                    getParent().requestDisallowInterceptTouchEvent(!atEdge);
                    matrix.postTranslate(dx, event.getY() - last.y);
                    keepInside();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Of pointers 0 and 1, the one that stays restarts the drag, so the image does not
                // jump when one finger lifts.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
        }
        // The view keeps the whole gesture once it may move.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading || loadingFail)
            canvas.drawText(loadingFail ? "加载失败" : "加载中……", getWidth() / 2f, getHeight() / 2f, textPaint);
    }
}
