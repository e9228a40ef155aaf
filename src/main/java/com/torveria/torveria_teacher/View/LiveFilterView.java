/*
 * Bottom-anchored menu of square text buttons: init builds one TextView per background and word,
 * stacks them all at the bottom center and sizes this view to fit the opened column. show slides
 * every button but the first upward into place, and hide slides them back and then hides them;
 * each call first cancels the animators still running from the previous one. Clicks report the
 * button index, and show and hide report the open state, through the single
 * onMenuItemClickListener. The back key also closes the menu.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical menu of icons stacked at the bottom, each a placeholder shape with its word. The first
 * icon is always visible, and the others slide up on show.
 */
public class LiveFilterView extends FrameLayout {
    private List<TextView> imageViewList = new ArrayList<>();
    /**
     * Buttons are squares of the live_filter_width dimension, with a gap of half that size between
     * them.
     */
    private float icoWidth = getResources().getDimension(R.dimen.live_filter_width), interval = icoWidth / 2;
    private onMenuItemClickListener onMenuItemClickListener;
    private boolean isShow = false;
    /**
     * The animators of the latest show() or hide(); the next one cancels those still running.
     */
    private List<ObjectAnimator> animators = new ArrayList<>();

    public LiveFilterView(@NonNull Context context) {
        super(context);
    }

    public LiveFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFilterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Expects words to be at least as long as res, and this view to already have layout params
     * (for example from XML), because they are resized in place rather than replaced.
     */
    public void init(final int[] res, String[] words) {
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hide();
                    return true;
                }
                return false;
            }
        });
        imageViewList.clear();
        int maxWidth = (int) (icoWidth + getPaddingLeft() + getPaddingRight());
        int maxHeight = 0;
        for (int i = 0; i < res.length; i++) {
            TextView imageView = new TextView(getContext());
            imageView.setBackgroundResource(res[i]);
            imageView.setText(words[i]);
            imageView.setTextColor(Color.WHITE);
            imageView.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = new LayoutParams((int) icoWidth, (int) icoWidth);
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            imageView.setLayoutParams(layoutParams);
            imageViewList.add(imageView);
            maxHeight += icoWidth;
            maxHeight += interval;
            imageView.setVisibility(GONE);
            final int finalI = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(finalI);
                    }
                }
            });
        }
        // Only the first button starts visible; the rest stay GONE until show.
        if (imageViewList.size() != 0)
            imageViewList.get(0).setVisibility(VISIBLE);
        // The loop added one gap per button, so one is taken off: 3 buttons of width 40 give 3 *
        // 40 + 3 * 20 - 20 = 160 px of height.
        maxHeight -= interval;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Added in reverse, so the first button is added last and draws over the others stacked at
        // the same spot.
        for (int i = imageViewList.size() - 1; i >= 0; i--) {
            addView(imageViewList.get(i));
        }
        layoutParams.width = maxWidth;
        layoutParams.height = maxHeight;
    }

    public void show() {
        if (onMenuItemClickListener != null)
            onMenuItemClickListener.onStateChange(true);
        isShow = true;
        cancelAnimators();
        // Button i rises by i times (icoWidth + interval) over i * 200 ms. With width 40 the third
        // button (i = 2) moves up 120 px in 400 ms, so the buttons reach evenly spaced slots at
        // different times.
        for (int i = 0; i < imageViewList.size(); i++) {
            if (i != 0) {
                View view = imageViewList.get(i);
                view.setVisibility(VISIBLE);
                ObjectAnimator transAnim = ObjectAnimator.ofFloat(imageViewList.get(i),
                        "translationY", 0, -(icoWidth + interval) * i);
                transAnim.setDuration(i * 200);
                transAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                transAnim.start();
                animators.add(transAnim);
            }
        }
    }

    public void hide() {
        if (onMenuItemClickListener != null)
            onMenuItemClickListener.onStateChange(false);
        isShow = false;
        cancelAnimators();
        for (int i = 0; i < imageViewList.size(); i++) {
            if (i != 0) {
                View view = imageViewList.get(i);
                ObjectAnimator transAnim = ObjectAnimator.ofFloat(imageViewList.get(i),
                        "translationY", view.getTranslationY(), 0);
                transAnim.setDuration(i * 200);
                final int finalI = i;
                transAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The last button has the longest duration, so its end marks the end of
                        // the whole animation; the other buttons are hidden only then, and only
                        // when a listener is set.
                        if (finalI == imageViewList.size() - 1 && onMenuItemClickListener != null) {
                            for (int j = 0; j < imageViewList.size(); j++) {
                                if (j != 0)
                                    imageViewList.get(j).setVisibility(GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                transAnim.start();
                animators.add(transAnim);
            }
        }
    }

    /**
     * Cancelling keeps an older animation from overwriting translationY after a newer one has
     * started.
     */
    private void cancelAnimators() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
    }

    public onMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(onMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public interface onMenuItemClickListener {
        void onMenuItemClick(int which);

        void onStateChange(boolean show);
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Only changes the flag; the buttons are not moved.
     */
    public void setShow(boolean show) {
        isShow = show;
    }
}
