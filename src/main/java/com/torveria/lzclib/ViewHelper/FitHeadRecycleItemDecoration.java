/*
 * Spaces items in a RecyclerView grid of spanCount columns. Cells on the outer edges get the outer
 * margins, and every inner side gets half of the inner gap, so two neighbours add up to the full
 * gap. Head and foot items of a RecycleViewHeadAdapter get no offsets, and positions are shifted
 * so the grid starts after the heads.
 */
package com.torveria.lzclib.ViewHelper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;

public class FitHeadRecycleItemDecoration extends RecyclerView.ItemDecoration {
    private int outLeft;
    private int outRight;
    private int outTop;
    private int outBottom;

    private int innerHorizontal;//平衡左右边框
    private int innerVertical;//平衡上下边框

    private int spanCount;
    private RecycleViewHeadAdapter recycleViewHeadAdapter;
    public FitHeadRecycleItemDecoration(int spanCount){
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(parent.getAdapter() instanceof RecycleViewHeadAdapter){
            recycleViewHeadAdapter = ((RecycleViewHeadAdapter) parent.getAdapter());
        }
        int position = parent.getChildAdapterPosition(view);
        int allCount = parent.getAdapter().getItemCount();
        if(recycleViewHeadAdapter!=null){
            if(recycleViewHeadAdapter.isHead(position) || recycleViewHeadAdapter.isFoot(position)){
                outRect.set(0,0,0,0);
                return;
            }else{
                // The grid counts only body items, and position becomes its index among them.
                allCount = recycleViewHeadAdapter.getItemCount()-recycleViewHeadAdapter.getHeadCount()-recycleViewHeadAdapter.getFootCount();
                position -= recycleViewHeadAdapter.getHeadCount();
            }
        }
        //最后一行的行号
        int lastRow = (allCount-1)/spanCount;
        int columnIndex = position%spanCount;
        int rowIndex = position/spanCount;

        if(columnIndex==0){
            outRect.left = outLeft;
        }else{
            // Integer halving: an inner gap of 5 becomes 2 on each side, 4 in total.
            outRect.left = innerHorizontal/2;
        }
        if(columnIndex==spanCount-1){
            outRect.right = outRight;
        }else{
            outRect.right = innerHorizontal/2;
        }
        if(position<spanCount){//第一行
            outRect.top = outTop;
        }else {
            outRect.top = innerVertical/2;
        }
        if(rowIndex==lastRow){
            outRect.bottom = outBottom;
        }else {
            outRect.bottom = innerVertical/2;
        }
    }

    public void setOutData(int left,int top,int right,int bottom){
        this.outLeft = left;
        this.outTop = top;
        this.outRight = right;
        this.outBottom = bottom;
    }

    public void setInnerData(int iv,int ih){
        this.innerVertical = iv;
        this.innerHorizontal = ih;
    }
}
