/*
 * Wraps its children with a ParentState that owns an overlay view for each state, and keeps those
 * views drawn over the content. The current Staus is stored here and pushed to the ParentState by
 * setstaus. init puts the default state in Loading, and startload returns to Loading and calls the
 * refresh listener, which the ParentState also gets for its own views. Touch handling can drop
 * every event, or keep touches from the content while an overlay is up.
 */
package com.torveria.lzclib.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.ViewInterface.ParentState;

/**
 * Holds the content and lays the loading, error and empty views of its ParentState over it. It
 * starts in Loading; the error and empty views call the ReFreshDataListener when tapped.
 */
public class ParentView extends FrameLayout {
    /**
     * Null is the empty-data state; Normal is the only state in which the content takes touches
     * while interceptOnNotNormal is set.
     */
    public enum Staus {Normal, Loading, Error, Null}

    public interface ReFreshDataListener {
        void refreshData();
    }

    protected ParentState parentState;
    protected Staus staus = Staus.Loading;
    protected ReFreshDataListener reFreshDataListener;
    /**
     * Not read by this class's own touch code; subclasses check it before they allow a pull.
     */
    protected boolean canScroll = true;
    protected boolean disAllTouch;
    protected boolean interceptOnNotNormal = true;
    protected int offY;

    public ParentView(Context context) {
        super(context);
        init(context);
    }

    public ParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from every constructor, before any child is inflated; the state views exist from here
     * on but join the tree only in addStateViews.
     */
    private void init(Context context) {
        parentState = new DefaultParentState();
        parentState.initView(context, this);
        parentState.bindData(false, offY);
        parentState.changeState(staus, false);
    }

    /** The state views go on top of the content the layout gives. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addStateViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Running again on attach lifts the state views back over any child added since inflation.
        addStateViews();
    }

    private void addStateViews() {
        // Each view is added or brought to the top in turn, so Loading ends uppermost, then Error,
        // then Null above the content.
        for (Staus s : new Staus[]{Staus.Null, Staus.Error, Staus.Loading}) {
            View v = parentState.getStateView(s);
            if (v != null && v.getParent() == null)
                addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            else if (v != null && indexOfChild(v) != getChildCount() - 1)
                v.bringToFront();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        parentState.onDetached();
        super.onDetachedFromWindow();
    }

    public ParentState getParentState() {
        return parentState;
    }

    public void setstaus(Staus s) {
        setstaus(s, 1);
    }

    /** flag -1 switches at once; any other flag lets the state views fade out. */
    public void setstaus(Staus s, int flag) {
        // The field changes before the ParentState is told, so getStaus already returns the new
        // state during changeState.
        staus = s;
        parentState.changeState(s, flag != -1);
    }

    public Staus getStaus() {
        return staus;
    }

    /** Shows Loading and asks the listener for the data. */
    public void startload() {
        setstaus(Staus.Loading);
        if (reFreshDataListener != null)
            reFreshDataListener.refreshData();
    }

    public boolean checkIsLoadingState() {
        return staus == Staus.Loading;
    }

    public void setReFreshDataListener(ReFreshDataListener l) {
        reFreshDataListener = l;
        parentState.setRefreshListener(l);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setDisAllTouch(boolean disAllTouch) {
        this.disAllTouch = disAllTouch;
    }

    public void setInterceptOnNotNormal(boolean interceptOnNotNormal) {
        this.interceptOnNotNormal = interceptOnNotNormal;
    }

    public void setOffY(int offY) {
        this.offY = offY;
        // The new offset is passed on at once, with the same false first argument that init uses.
        parentState.bindData(false, offY);
    }

    /**
     * Works only while parentState is the DefaultParentState made in init; the cast throws for any
     * other ParentState, as it does in getNullRefreshTextView.
     */
    public void setNull_text(String s) {
        ((DefaultParentState) parentState).setNull_text(s);
    }

    public TextView getNullRefreshTextView() {
        return ((DefaultParentState) parentState).getNullRefreshTextView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole gesture, so neither this view, its state views nor the
        // content see it.
        if (disAllTouch)
            return false;
        return super.dispatchTouchEvent(ev);
    }

    /** Outside Normal the content below the state view gets no touches. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the gesture to this view's own onTouchEvent instead of the content;
        // with the flag off, content under a state view can still take touches.
        if (interceptOnNotNormal && staus != Staus.Normal)
            return true;
        return super.onInterceptTouchEvent(ev);
    }
}
