/*
 * Lays the adapter's tab views out left to right, starts a new row when the next tab would pass
 * the right padding, and keeps the list of chosen positions. setAdapter builds one child per
 * adapter item and routes its click to onTap, which uses multiSelect, canChoice and canCancelAll
 * to decide whether to call setChoice. setChoice is the one place that edits choicePositions, and
 * it tells the adapter about each change. onMeasure and onLayout walk the children with the same
 * wrapping rule, and the LayoutParams overrides supply the MarginLayoutParams both of them cast
 * to.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.TabViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's tabs out in rows that wrap. A tap calls the tab listener and, when choosing
 * is on, selects the tab: in single mode (the default) it replaces the choice, in multi mode
 * (setMultiSelect(true)) it toggles. With setCanCancelAll(false) the last chosen tab cannot be
 * unchosen.
 */
public class TabView extends ViewGroup {
    public interface onTabClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Null until setAdapter runs; setChoice does nothing while it is null.
     */
    private TabViewAdapter adapter;
    /**
     * Chosen child indexes in the order they were chosen; setChoice keeps them unique and passes
     * this same list to the adapter on every change.
     */
    private final List<Integer> choicePositions = new ArrayList<>();
    private boolean multiSelect = false;
    private boolean canChoice = true;
    private boolean canCancelAll = true;
    private onTabClickListener onTabClickListener;

    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces every child and forgets earlier choices, so it must be called again whenever the
     * adapter's items change; each new view goes back to the adapter with choice false and a list
     * that is still empty.
     */
    public void setAdapter(TabViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        choicePositions.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View v = adapter.bindData(i, this);
            final int position = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onTap runs before the listener, so the listener already sees the updated
                    // choice list.
                    onTap(position);
                    if (onTabClickListener != null)
                        onTabClickListener.onItemClick(view, position);
                }
            });
            addView(v);
            adapter.setChoice(i, false, v, choicePositions);
        }
    }

    /**
     * With canChoice false, taps choose nothing but the click listener still fires. A chosen tab
     * is unchosen in multi mode, and in single mode only when canCancelAll is true; an unchosen
     * tab goes to setChoice(true).
     */
    private void onTap(int position) {
        if (!canChoice)
            return;
        boolean chosen = choicePositions.contains(position);
        if (chosen && multiSelect) {
            setChoice(position, false);
        } else if (chosen) {
            if (canCancelAll)
                setChoice(position, false);
        } else {
            setChoice(position, true);
        }
    }

    /** Chooses or unchooses a tab; in single mode choosing one unchooses the others. */
    public void setChoice(int position, boolean choice) {
        // An out-of-range position or a missing adapter is ignored rather than thrown.
        if (adapter == null || position < 0 || position >= getChildCount())
            return;
        if (choice) {
            if (choicePositions.contains(position))
                return;
            if (!multiSelect) {
                // Walks a copy, because removing from the list being iterated would throw
                // ConcurrentModificationException; each old choice leaves the list before the
                // adapter hears of it.
                for (Integer old : new ArrayList<>(choicePositions)) {
                    choicePositions.remove(old);
                    adapter.setChoice(old, false, getChildAt(old), choicePositions);
                }
            }
            // The position is added before the adapter is asked and removed again if the adapter
            // returns false; in single mode the earlier choices stay cleared in that case.
            choicePositions.add(position);
            if (!adapter.setChoice(position, true, getChildAt(position), choicePositions))
                choicePositions.remove(Integer.valueOf(position));
        } else if (choicePositions.remove(Integer.valueOf(position))) {
            // If this would empty the list while canCancelAll is false, the position is put back
            // and the adapter is not told, so the tab stays chosen.
            if (!canCancelAll && choicePositions.isEmpty()) {
                choicePositions.add(position);
                return;
            }
            adapter.setChoice(position, false, getChildAt(position), choicePositions);
        }
    }

    /**
     * Only the flag changes; choices already made stay as they are until the next choice.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setCanChoice(boolean canChoice) {
        this.canChoice = canChoice;
    }

    public void setCanCancelAll(boolean canCancelAll) {
        this.canCancelAll = canCancelAll;
    }

    public int getChoiceCount() {
        return choicePositions.size();
    }

    /**
     * Returns the live list, not a copy; editing it bypasses setChoice and the adapter.
     */
    public List<Integer> getChoicePositions() {
        return choicePositions;
    }

    public void setOnTabClickListener(onTabClickListener l) {
        onTabClickListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width available to a row; measureChild does not subtract margins, so they are
        // added to each child's size below.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test puts a tab wider than the row on a row of its own instead of opening
            // an empty row. Example: content width 300 and tabs 120, 120 and 120 wide, 40, 50 and
            // 30 tall wrap before the third tab, giving 50 + 30 = 80 plus padding.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Width always takes the spec's size, whatever its mode; height is resolved against the
        // spec, so EXACTLY overrides the summed rows and AT_MOST caps them.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same content width as onMeasure, shifted by the left padding, so the rows laid
        // out here match the rows measured; any change to the wrapping rule must be made in both
        // methods.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > maxRight) {
                y += rowHeight;
                x = getPaddingLeft();
                rowHeight = 0;
            }
            // The margins offset the child inside its slot, while the slot width w still includes
            // them.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * Together these overrides give every child MarginLayoutParams: XML children get them from
     * their attributes, and addView converts any other params because checkLayoutParams rejects
     * them, so the casts in onMeasure and onLayout hold.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
