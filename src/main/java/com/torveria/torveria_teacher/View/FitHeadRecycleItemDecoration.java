/*
 * Spaces the cells of a grid RecyclerView: cells on the outer edges get the outer margins set
 * through setOutData, and interior edges each get half of the inner gaps from setInnerData, so two
 * neighbours add up to the full gap. When the adapter is a RecycleViewHeadAdapter, header and
 * footer rows get no offset. The grid math then runs on positions counted from the first content
 * item.
 */
package com.torveria.torveria_teacher.View;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;

public class FitHeadRecycleItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * All margins stay 0 until setOutData and setInnerData are called, and spanCount must be above
     * zero because it divides positions.
     */
    private int spanCount, outLeft, outTop, outRight, outBottom, innerVertical, innerHorizontal;
    private RecycleViewHeadAdapter recycleViewHeadAdapter;

    public FitHeadRecycleItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() instanceof RecycleViewHeadAdapter) {
            recycleViewHeadAdapter = (RecycleViewHeadAdapter) parent.getAdapter();
        }
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        if (recycleViewHeadAdapter != null) {
            if (recycleViewHeadAdapter.isHead(position) || recycleViewHeadAdapter.isFoot(position)) {
                outRect.set(0, 0, 0, 0);
                return;
            } else {
                itemCount = recycleViewHeadAdapter.getItemCount() - recycleViewHeadAdapter.getHeadCount() - recycleViewHeadAdapter.getFootCount();
                position -= recycleViewHeadAdapter.getHeadCount();
            }
        }
        int maxLine = (itemCount - 1) / spanCount;
        int column = position % spanCount;
        int line = position / spanCount;
        if (column == 0) {
            outRect.left = outLeft;
        } else {
            outRect.left = innerHorizontal / 2;
        }
        if (column == spanCount - 1) {
            outRect.right = outRight;
        } else {
            outRect.right = innerHorizontal / 2;
        }
        if (position < spanCount) {
            outRect.top = outTop;
        } else {
            outRect.top = innerVertical / 2;
        }
        if (line == maxLine) {
            outRect.bottom = outBottom;
        } else {
            outRect.bottom = innerVertical / 2;
        }
    }

    public void setOutData(int left, int top, int right, int bottom) {
        this.outLeft = left;
        this.outTop = top;
        this.outRight = right;
        this.outBottom = bottom;
    }

    public void setInnerData(int innerVertical, int innerHorizontal) {
        this.innerVertical = innerVertical;
        this.innerHorizontal = innerHorizontal;
    }
}
