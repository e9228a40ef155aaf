/*
 * Replaces the line's paint with a drawable stretched over the rectangle the base indicator
 * computes for the current page position. Until setDrawableRes is called, it draws the plain line.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The tab underline painted with a drawable (a gradient) instead of a solid colour.
 */
public class GradientLinePagerIndicator extends LinePagerIndicator {
    private Drawable drawable;

    public GradientLinePagerIndicator(Context context) {
        super(context);
    }

    public void setDrawableRes(int drawableRes) {
        drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to the base class's own line.
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        RectF r = getLineRect();
        // Coordinates truncate to whole pixels; a left edge of 12.7 becomes 12.
        drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
        drawable.draw(canvas);
    }
}
