/*
 * Draws a bar from the left edge, in the lzc_progress colour, whose width is progress percent of
 * the view's width; setProgress clamps the value and redraws.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.torveria.lzclib.R;

/**
 * A thin bar that fills from the left with the page's load progress (0 to 100).
 */
public class CustomProgressBar extends View {
    private final Paint paint = new Paint();
    private int progress;

    public CustomProgressBar(Context context) {
        this(context, null);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.lzc_progress));
    }

    public void setProgress(int p) {
        // E.g. 150 becomes 100 and -5 becomes 0, so the bar never runs past the view.
        progress = Math.max(0, Math.min(100, p));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 100f makes the division float: width 720 at 25 gives 180 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
