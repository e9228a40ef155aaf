/*
 * A ViewGroup that lays out the views an adapter binds in a grid of equal squares. Each cell is a
 * third of the width minus two gaps, even in the two-column case of exactly four images, so that
 * case leaves the right third empty. Each child's click reports its index to the listener.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.ImgListAdapter;

/**
 * A grid of square images, three to a row (two rows of two for four images); child i is image i.
 */
public class ImgListView extends ViewGroup {
    public interface onImgClickListener {
        void onItemClick(View v, int position);
    }

    private static final int GAP_DP = 4;
    private onImgClickListener onImgClickListener;

    public ImgListView(Context context) {
        super(context);
    }

    public ImgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ImgListAdapter adapter) {
        // Old children are removed first, so each call replaces the grid.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final per item so each listener reports its own index.
            final int position = i;
            View v = adapter.bindData(i, this);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onImgClickListener != null)
                        onImgClickListener.onItemClick(view, position);
                }
            });
            addView(v);
        }
    }

    public void setOnImgClickListener(onImgClickListener l) {
        onImgClickListener = l;
    }

    private int columns() {
        // Only exactly four images use two columns, giving 2x2; e.g. five use 3 and 2.
        return getChildCount() == 4 ? 2 : 3;
    }

    private int gap() {
        // E.g. at density 3 the gap is 12 px.
        return (int) (GAP_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. width 1080 and gap 12 give (1080-24)/3 = 352.
        int size = (width - gap() * 2) / 3;
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(spec, spec);
        // Rounds up: 4 images give 2 rows and 7 give 3. Seven at 352 px give a height of
        // 3*352+2*12 = 1080; no children give 0.
        int rows = (getChildCount() + columns() - 1) / columns();
        setMeasuredDimension(width, rows == 0 ? 0 : rows * size + (rows - 1) * gap());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = (r - l - gap() * 2) / 3;
        for (int i = 0; i < getChildCount(); i++) {
            // Positions are relative to this view, so l and t are not added.
            int x = (i % columns()) * (size + gap());
            int y = (i / columns()) * (size + gap());
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}
