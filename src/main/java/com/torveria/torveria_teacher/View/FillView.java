/*
 * White FrameLayout that keeps itself at least as tall as ScreenData.heightPX minus the
 * head_height dimension, so short content still fills the area below the header.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.torveria_teacher.R;

public class FillView extends FrameLayout {
    public FillView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.WHITE);
    }

    public FillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * After the normal measure, a first child shorter than the minimum replaces the height with
     * the minimum and the width with the spec size. For example, 1920 px minus a 150 px header
     * gives 1770, so a 900 px child yields 1770; taller children keep super's result. At least one
     * child is required.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        View child = getChildAt(0);
        int minHeight = (int) (ScreenData.heightPX -getResources().getDimension(R.dimen.head_height));
        if (child.getMeasuredHeight() < minHeight) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), minHeight);
        }
    }
}
