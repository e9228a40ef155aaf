/*
 * Shows a mixed feed of CircleData in one RecyclerView, where each item's view type decides which
 * CircleViewHolder subclass CircleUntil's factory builds. Binding is handed to the holder's own
 * bindData, which receives the context, the position and the item. Holders of the user type get
 * the adapter's praise listener when they are created. Video holders have their playing player
 * handled when they leave the window.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.torveria_teacher.Business.CircleVideoViewHolder;
import com.torveria.torveria_teacher.Business.CircleViewHolder;
import com.torveria.torveria_teacher.Business.UserCircleViewHolder;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Untils.CircleUntil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

public class TorveriaCircleAdapter extends RecycleListAdapter<CircleData> {
    public TorveriaCircleAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView hands this value to onCreateViewHolder, so every item's getViewType must be
        // one the factory can turn into a holder.
        return list.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is copied into a holder only here, so setOnPraiseClickListener must be
        // called before rows are created; holders made earlier keep whatever listener, possibly
        // null, was set at that moment.
        CircleViewHolder vh = CircleUntil.ViewHolderFactory.createViewHolder(context, parent, viewType);
        if (vh instanceof UserCircleViewHolder) {
            ((UserCircleViewHolder) vh).setOnPraiseClickListener(onPraiseClickListener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CircleViewHolder vh = (CircleViewHolder) holder;
        vh.bindData(context, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Same rule as in VideoListAdapter: a video row whose player is playing gets a start-button
     * click on detach unless a second-floor player exists.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof CircleVideoViewHolder) {
            CircleVideoViewHolder vh = (CircleVideoViewHolder) holder;
            if (vh.video_player != null) {
                if (vh.video_player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING && JCVideoPlayerManager.getSecondFloor() == null)
                    vh.video_player.startButton.performClick();
            }
        }
        super.onViewDetachedFromWindow(holder);
    }


    private OnPraiseClickListener onPraiseClickListener;

    public OnPraiseClickListener getOnPraiseClickListener() {
        return onPraiseClickListener;
    }

    public void setOnPraiseClickListener(OnPraiseClickListener onPraiseClickListener) {
        this.onPraiseClickListener = onPraiseClickListener;
    }

    /**
     * Receives a row position; this adapter only passes the listener to holders and never calls it
     * itself.
     */
    public interface OnPraiseClickListener {
        void praise(int position);
    }
}
