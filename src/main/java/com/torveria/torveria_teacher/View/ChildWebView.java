/*
 * Forces its measured height to a value the caller supplies, normally the page's content height,
 * instead of what the parent offers. With no value set, it measures like a plain WebView.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView inside a scroll view: once the page reports its height, the view takes that height
 * so the outer scroll view scrolls the whole page.
 */
public class ChildWebView extends WebView {
    private int realHeight;

    public ChildWebView(Context context) {
        super(context);
    }

    public ChildWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRealHeight(int heightPx) {
        realHeight = heightPx;
    }

    public int getRealHeight() {
        return realHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 0 (the default) or a negative value leaves the parent's spec in place.
        if (realHeight > 0) {
            // EXACTLY makes the view take precisely realHeight pixels; setRealHeight doesn't
            // request a new layout itself.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(realHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
