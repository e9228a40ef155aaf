/*
 * Subclasses the platform ScrollView and only forwards the code and XML constructors, so it
 * scrolls and measures exactly like the platform view.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scroll view the pages under a HeadViewPagerParentView hand over as their scrollable view.
 */
public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
