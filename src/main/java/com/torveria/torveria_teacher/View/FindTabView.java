/*
 * Lays out a text label followed by an arrow image, centred in a row. The indicator calls
 * onSelected and onDeselected to swap the label colour. The arrow's visibility and flipped state
 * are set from outside through setImgShow and setImgRotate, independently of selection.
 */
package com.torveria.torveria_teacher.View;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveria.torveria_teacher.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A tab title for the MagicIndicator bars: a label in the normal or selected colour, and a
 * drop-down arrow for the selected tab that has a type menu (turned while the menu is open).
 */
public class FindTabView extends LinearLayout implements IPagerTitleView {
    private final TextView textView;
    private final ImageView img;
    /**
     * Both are 0 (transparent) until set, so they must be set before the indicator first selects a
     * tab, or the label disappears.
     */
    private int normalColor, selectedColor;

    public FindTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        img = new ImageView(context);
        img.setImageResource(R.drawable.find_tab_arrow);
        // GONE rather than INVISIBLE, so a tab without the arrow reserves no space for it and the
        // label stays centred.
        img.setVisibility(GONE);
        addView(img, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setImgShow(boolean show) {
        img.setVisibility(show ? VISIBLE : GONE);
    }

    public void setImgRotate(boolean rotate) {
        // 180 degrees flips the arrow to point the other way; 0 restores it.
        img.setRotation(rotate ? 180 : 0);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        textView.setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        textView.setTextColor(normalColor);
    }
}
