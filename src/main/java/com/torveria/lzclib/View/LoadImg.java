/*
 * Starts an animation whenever its image is set or the view is attached. An Animatable drawable is
 * started directly; any other drawable is spun by a rotate animation that the view clears on
 * detach.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The loading image: an animated drawable runs, a still one turns round while the view is shown.
 */
public class LoadImg extends ImageView {
    public LoadImg(Context context) {
        super(context);
    }

    public LoadImg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRes(int drawableRes) {
        // The new drawable needs its own start.
        setImageResource(drawableRes);
        start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        start();
    }

    @Override
    protected void onDetachedFromWindow() {
        clearAnimation();
        super.onDetachedFromWindow();
    }

    private void start() {
        Drawable d = getDrawable();
        // With no drawable nothing runs.
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        } else if (d != null) {
            // The 0.5 relative pivots turn it about its centre; the linear interpolator keeps the
            // speed even with no easing at each turn, at one turn per second, forever.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        }
    }
}
