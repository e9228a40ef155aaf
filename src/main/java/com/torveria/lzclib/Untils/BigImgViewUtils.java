/*
 * Geometry helpers for a zoomable ImageView. They map the drawable's intrinsic bounds through a
 * Matrix to find where the image sits on screen, and they measure two-finger gestures from
 * MotionEvent pointers 0 and 1.
 */
package com.torveria.lzclib.Untils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class BigImgViewUtils {
    private ImageView imageView;

    public BigImgViewUtils(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Maps the rectangle (0, 0, intrinsic width, intrinsic height) through matrix; for example, a
     * 100x50 drawable scaled by 2 and translated by (10, 20) gives (10, 20, 210, 120).
     */
    public RectF getMatrixMapRect(Matrix matrix) {
        RectF rectF = new RectF();
        rectF.right = imageView.getDrawable().getIntrinsicWidth();
        rectF.bottom = imageView.getDrawable().getIntrinsicHeight();
        matrix.mapRect(rectF);
        return rectF;
    }

    public PointF getMatrixCenter(Matrix matrix) {
        PointF pointF = new PointF();
        RectF rectF = getMatrixMapRect(matrix);
        float currentX = (rectF.right + rectF.left) / 2;
        float currentY = (rectF.bottom + rectF.top) / 2;
        pointF.set(currentX, currentY);
        return pointF;
    }

    /**
     * Straight-line distance from the mapped image center to the view center. The rect above has
     * center (110, 70); in a 200x100 view with center (100, 50) the result is about 22.4. The view
     * center uses integer division.
     */
    public float getCenterDistance(Matrix matrix) {
        PointF pointF = getMatrixCenter(matrix);
        int centerX = imageView.getWidth() / 2;
        int centerY = imageView.getHeight() / 2;
        return (float) Math.sqrt(Math.pow(pointF.x - centerX, 2) + Math.pow(pointF.y - centerY, 2));
    }

    /**
     * Returns 0 when pointer 1 cannot be read, for example with a single finger down.
     */
    public float distance(MotionEvent event) {
        float result = 0f;
        try {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            result = (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to the view center when pointer 1 cannot be read.
     */
    public PointF mid(MotionEvent event) {
        PointF result;
        try {
            float midX = (event.getX(1) + event.getX(0));
            float midY = (event.getY(1) + event.getY(0));
            result = new PointF(midX / 2, midY / 2);
        } catch (Exception e) {
            e.printStackTrace();
            result = new PointF(imageView.getWidth() / 2, imageView.getHeight() / 2);
        }
        return result;
    }
}
