/*
 * Drives pull to refresh and load more from touch events and scroll callbacks. onFinishInflate
 * takes the first child as the scroll view, builds the default head and foot, and asks the
 * subclass to place them before the superclass adds the state views. A pull is intercepted only
 * while the content sits at its top and becomes a head offset through pull. On release it either
 * refreshes, parking the head at its refresh height, or animates the head back; completeLoad ends
 * the refresh. Load more is started by checkLoadMore from the subclass's scroll listener and ended
 * by loaddingMoreComplete, and loadingMore and haveFinishLoadMore stop repeat requests.
 */
package com.torveria.lzclib.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.torveria.lzclib.DefaultView.DefaultRefreshFoot;
import com.torveria.lzclib.DefaultView.DefaultRefreshHead;
import com.torveria.lzclib.ViewInterface.RefreshFoot;
import com.torveria.lzclib.ViewInterface.RefreshHead;

import java.util.HashMap;

/**
 * Pull to refresh and load more over a ParentView. The first child is the scroll view; the
 * subclass puts the refresh head inside its content, in a parent whose top padding hides the
 * head, and pulling lowers that padding. A finished pull calls the onCenterReFreshListener (or the
 * ReFreshDataListener when none is set) without leaving Normal; reaching the end calls the
 * OnLoadMoreListener until setHaveFinishLoadMore(true).
 */
public abstract class RefreshScrollParentViewBase<T extends View> extends ParentView {
    /**
     * Pull is a drag short of the refresh height and PullCanRefresh one at or beyond it; OnRefresh
     * lasts from a refreshing release until completeLoad.
     */
    public enum ReFreshStatus {Normal, Pull, PullCanRefresh, OnRefresh}

    public enum ReFreshFootStatus {OnRefresh, Failure, Finish}

    public interface OnPullListener {
        void onPull(int scrollY);
    }

    public interface onCenterReFreshListener {
        void onCenterReFresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** The group views whose sticky tag views follow the scroll (tag view to group view). */
    public static class StickyTagHelper {
        public HashMap<View, View> groupViews = new HashMap<>();
        /**
         * When true, a tag stays pinned at the top; when false, the end of its group pushes it up.
         */
        boolean groupTagReplace = true;
    }

    protected T scrollView;
    protected RefreshHead refreshHead;
    protected RefreshFoot refreshFoot;
    protected int refreshHeadHeight;
    protected StickyTagHelper stickyTagHelper = new StickyTagHelper();
    protected ReFreshStatus reFreshStatus = ReFreshStatus.Normal;
    protected boolean haveFinishLoadMore;
    /**
     * Set by startLoadMore and cleared by loaddingMoreComplete; while it is set, checkLoadMore
     * asks for nothing.
     */
    protected boolean loadingMore;
    private OnPullListener onPullListener;
    private onCenterReFreshListener onCenterReFreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;
    /**
     * How many pixels of the head show now; every head animation starts from this value.
     */
    private int pullDistance;
    private ValueAnimator backAnim;
    private final int touchSlop;

    public RefreshScrollParentViewBase(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshScrollParentViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshScrollParentViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onFinishInflate() {
        // The scroll view must be the first child; the cast is unchecked, so a child of the wrong
        // type fails only where it is later used as T.
        scrollView = (T) getChildAt(0);
        refreshHead = new DefaultRefreshHead();
        refreshHead.initView(getContext());
        refreshHeadHeight = refreshHead.getHeadHeight();
        // The head's height is fixed to refreshHeadHeight, so the hiding padding matches the
        // head's size exactly.
        refreshHead.getHeadView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeadHeight));
        refreshHead.refreshModeChange(ReFreshStatus.Normal);
        refreshFoot = new DefaultRefreshFoot();
        refreshFoot.initView(getContext());
        refreshFoot.getFootView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the foot asks for more again, e.g. after a failure, until there are no
                // more pages.
                if (!haveFinishLoadMore)
                    startLoadMore();
            }
        });
        addExtraView();
        super.onFinishInflate();
    }

    protected abstract void scrollToTop(boolean smoothScroll);

    protected abstract void checkOnScroll(HashMap<View, View> groupViews);

    protected abstract void addExtraView();

    public abstract boolean isReadyForPullStart();

    public abstract boolean isReadyForPullEnd();

    @Override
    public void setstaus(Staus s, int flag) {
        // Going to Loading jumps the list to its top without animation, so the content starts
        // there when Loading ends.
        if (s == Staus.Loading)
            scrollToTop(false);
        super.setstaus(s, flag);
    }

    /** Shows tagView at the top while its group is scrolled past the top edge. */
    protected void dealTag(View tagView, View groupView) {
        // Both positions are in window coordinates, so top is the group's offset from this view's
        // top edge; a negative value means part of the group has scrolled above it.
        int[] parent = new int[2];
        int[] group = new int[2];
        getLocationInWindow(parent);
        groupView.getLocationInWindow(group);
        int top = group[1] - parent[1];
        int bottom = top + groupView.getHeight();
        // The tag shows only while its group straddles the top edge; e.g. top -40 and height 100
        // give bottom 60, so it shows.
        if (top < 0 && bottom > 0) {
            tagView.setVisibility(VISIBLE);
            // With a 50 px tag and bottom 30, push is -20, so in push mode the tag moves up 20 px
            // as its group leaves; in replace mode it stays at 0.
            int push = bottom - tagView.getHeight();
            tagView.setTranslationY(!stickyTagHelper.groupTagReplace && push < 0 ? push : 0);
        } else {
            tagView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ParentView takes every touch outside Normal first, so no pull starts over a state view.
        if (super.onInterceptTouchEvent(ev))
            return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull is taken only after a downward drag beyond the touch slop with the
                // content at its top; downY is reset to this point so the head starts at 0 instead
                // of jumping by the slop.
                if (canPull() && ev.getY() - downY > touchSlop && isReadyForPullStart()) {
                    downY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside Normal, or while refreshing or with scrolling off, touches go to the frame's
        // default handling.
        if (staus != Staus.Normal || !canPull())
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The head follows at half the finger's distance and never goes below 0; e.g. a
                // 120 px drag shows 60 px of head, and dragging back above the start gives 0.
                pull((int) Math.max(0, (event.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return true;
    }

    private boolean canPull() {
        // No new pull starts during a refresh, so touch cannot move the parked head.
        return canScroll && staus == Staus.Normal && reFreshStatus != ReFreshStatus.OnRefresh;
    }

    /** Shows distance pixels of the head and reports the pull. */
    protected void pull(int distance) {
        pullDistance = distance;
        setHeadVisible(distance);
        // Crossing the refresh height in either direction switches between Pull and
        // PullCanRefresh, and the head hears of the mode only on a change.
        ReFreshStatus s = distance >= refreshHead.getRefreshHeight() ? ReFreshStatus.PullCanRefresh : ReFreshStatus.Pull;
        if (s != reFreshStatus)
            changeReFreshStatus(s);
        refreshHead.refreshPull(distance, reFreshStatus);
        if (onPullListener != null)
            onPullListener.onPull(distance);
    }

    /** Past the refresh height a release refreshes; short of it the head goes back. */
    protected void release() {
        // From Normal, for instance after a down and up with no move, the release does nothing.
        if (reFreshStatus == ReFreshStatus.PullCanRefresh) {
            changeReFreshStatus(ReFreshStatus.OnRefresh);
            // The head animates from where the finger left it to the refresh height and stays
            // there while the listener loads.
            animateHead(refreshHead.getRefreshHeight());
            if (onCenterReFreshListener != null)
                onCenterReFreshListener.onCenterReFresh();
            else if (reFreshDataListener != null)
                reFreshDataListener.refreshData();
        } else if (reFreshStatus == ReFreshStatus.Pull) {
            animateHead(0);
            changeReFreshStatus(ReFreshStatus.Normal);
        }
    }

    private void changeReFreshStatus(ReFreshStatus s) {
        reFreshStatus = s;
        refreshHead.refreshModeChange(s);
    }

    private void setHeadVisible(int visible) {
        // The padding goes on the head's parent, so the head moves only once the subclass has put
        // it in a container; with no parent, nothing moves.
        View parent = (View) refreshHead.getHeadView().getParent();
        if (parent != null)
            parent.setPadding(parent.getPaddingLeft(), visible - refreshHeadHeight, parent.getPaddingRight(), parent.getPaddingBottom());
    }

    private void animateHead(int to) {
        if (backAnim != null)
            backAnim.cancel();
        // The animation starts from the current pull, so cancelling one and starting another
        // causes no jump.
        backAnim = ValueAnimator.ofInt(pullDistance, to);
        backAnim.setDuration(250);
        backAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullDistance = (Integer) animation.getAnimatedValue();
                setHeadVisible(pullDistance);
                if (onPullListener != null)
                    onPullListener.onPull(pullDistance);
            }
        });
        backAnim.start();
    }

    /** Ends a pull refresh: the head shows the outcome, then goes back. */
    public void completeLoad(boolean success) {
        // Ignored unless a pull refresh is running, so a load started through startload does not
        // move the head here.
        if (reFreshStatus != ReFreshStatus.OnRefresh)
            return;
        refreshHead.refreshFinish(success);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateHead(0);
                changeReFreshStatus(ReFreshStatus.Normal);
            }
        }, success ? 500 : 0);
    }

    /** Subclasses call this as the list scrolls; at the end it asks for the next page once. */
    protected void checkLoadMore() {
        // Each condition blocks a request: no more pages, a load already running, a state view up,
        // or a pull refresh in any phase.
        if (!haveFinishLoadMore && !loadingMore && staus == Staus.Normal
                && reFreshStatus == ReFreshStatus.Normal && isReadyForPullEnd())
            startLoadMore();
    }

    private void startLoadMore() {
        // With no listener, the foot keeps its state and loadingMore stays false.
        if (onLoadMoreListener == null)
            return;
        loadingMore = true;
        refreshFoot.changeState(ReFreshFootStatus.OnRefresh);
        onLoadMoreListener.onLoadMore();
    }

    public void loaddingMoreComplete(boolean noMore, boolean success) {
        loadingMore = false;
        // A failure leaves haveFinishLoadMore as it was and shows Failure, so the next scroll to
        // the end or a foot tap asks again.
        if (!success)
            refreshFoot.changeState(ReFreshFootStatus.Failure);
        else
            setHaveFinishLoadMore(noMore);
    }

    public void setHaveFinishLoadMore(boolean noMore) {
        haveFinishLoadMore = noMore;
        // When more pages remain, the foot returns to its OnRefresh state, ready for the next
        // load.
        refreshFoot.changeState(noMore ? ReFreshFootStatus.Finish : ReFreshFootStatus.OnRefresh);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public ReFreshStatus getReFreshStatus() {
        return reFreshStatus;
    }

    public void setOnPullListener(OnPullListener l) {
        onPullListener = l;
    }

    public void setOnCenterReFreshListener(onCenterReFreshListener l) {
        onCenterReFreshListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        onLoadMoreListener = l;
    }

    public void setGroupTagReplace(boolean b) {
        stickyTagHelper.groupTagReplace = b;
    }
}
