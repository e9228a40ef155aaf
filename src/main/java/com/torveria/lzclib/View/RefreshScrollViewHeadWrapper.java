/*
 * Only fixes vertical orientation in both constructors, so the refresh head, added first, sits
 * above whatever follows; the padding that hides the head is set by the code that uses the
 * wrapper.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical box inside a refresh parent's scroll content that holds the refresh head above its
 * own children; its negative top padding hides the head until a pull.
 */
public class RefreshScrollViewHeadWrapper extends LinearLayout {
    public RefreshScrollViewHeadWrapper(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RefreshScrollViewHeadWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
