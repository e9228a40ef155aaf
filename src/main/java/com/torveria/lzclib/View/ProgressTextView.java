/*
 * Keeps an integer progress and rewrites the text after every change, with show doing the
 * formatting. Direct sets and the animator both write current_progress and then redraw. Every new
 * set cancels any running animation first, so two never fight over the value.
 */
package com.torveria.lzclib.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a progress number, with a "%" sign unless setIsShowSin(false); the number can run to its
 * new value by animation.
 */
public class ProgressTextView extends TextView {
    private int current_progress;
    /**
     * Caps each new value, but a lower max does not cut a value already set; there is no lower
     * bound, so negatives show as written.
     */
    private int max_progress = 100;
    private boolean isShowSin = true;
    private ValueAnimator animator;

    public ProgressTextView(Context context) {
        super(context);
        show();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show();
    }

    public void reset() {
        cancelAnim();
        current_progress = 0;
        show();
    }

    public void setIsShowSin(boolean isShowSin) {
        this.isShowSin = isShowSin;
        show();
    }

    public void setCurrentProgressByAnim(int progress) {
        setCurrentProgressByAnim(progress, 300);
    }

    public void setCurrentProgressByAnim(int progress, int timeMs) {
        cancelAnim();
        // Starts from the value shown now, even in mid-animation, since cancel leaves the last
        // animated value in place; e.g. from 40 toward 150 with max 100 it counts 40 to 100.
        animator = ValueAnimator.ofInt(current_progress, Math.min(progress, max_progress));
        animator.setDuration(timeMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores its value, so getCurrent_progress follows the animation as it
                // runs.
                current_progress = (Integer) animation.getAnimatedValue();
                show();
            }
        });
        animator.start();
    }

    public void setCurrentProgress(int progress) {
        cancelAnim();
        current_progress = Math.min(progress, max_progress);
        show();
    }

    public void setMax_progress(int max_progress) {
        this.max_progress = max_progress;
    }

    public int getCurrent_progress() {
        return current_progress;
    }

    private void cancelAnim() {
        if (animator != null)
            animator.cancel();
    }

    private void show() {
        setText(current_progress + (isShowSin ? "%" : ""));
    }
}
