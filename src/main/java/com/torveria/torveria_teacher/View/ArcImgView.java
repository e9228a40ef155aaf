/*
 * Clips the image to a shape with a straight top and a downward-bulging quadratic curve at the
 * bottom, then draws the image scaled about the top centre inside that clip. Both ratios are set
 * from outside, and each setter redraws.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Header picture whose bottom edge is an arc. The arc flattens as the header collapses
 * (arcRatio 0 = full arc, 1 = straight), and the picture zooms from its top centre on over-pull
 * (imgRatio 1.0 and up).
 */
public class ArcImgView extends AppCompatImageView {
    private float arcRatio = 0;
    private float imgRatio = 1f;
    private final Path path = new Path();

    public ArcImgView(Context context) {
        super(context);
    }

    public ArcImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getArcRatio() {
        return arcRatio;
    }

    public void setArcRatio(float ratio) {
        // Clamped to 0..1, so 1.3 acts as 1.
        arcRatio = Math.max(0, Math.min(1, ratio));
        invalidate();
    }

    public void setImgRatio(float ratio) {
        // Not clamped; a value below 1 shrinks the picture inside the clip.
        imgRatio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // The arc rises by up to a fifth of the height at the sides.
        float arc = h / 5f * (1 - arcRatio);
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h - arc);
        path.quadTo(w / 2f, h + arc, 0, h - arc);
        path.close();
        canvas.save();
        // The clip is set before scaling, so the arc stays fixed while only the picture zooms.
        canvas.clipPath(path);
        canvas.scale(imgRatio, imgRatio, w / 2f, 0);
        super.onDraw(canvas);
        // restore undoes both the clip and the scale for anything drawn afterwards.
        canvas.restore();
    }
}
