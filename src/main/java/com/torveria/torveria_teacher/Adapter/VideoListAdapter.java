/*
 * Binds VideoClass items into rows inflated from item_video_list_layout, each holding a
 * VideoPlayer plus name, level, type, time and tag text. Each bind sets up the player in list
 * layout with the item's video address, or with an empty one. It then loads a full-width thumbnail
 * or clears the old one, and toggles the tag. The adapter also watches rows leaving the window, so
 * that a playing row's player is acted on through JCVideoPlayer's shared state.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.VideoPlayer;
import com.torveria.torveria_teacher.Data.VideoClass;
import com.torveria.torveria_teacher.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;

public class VideoListAdapter extends RecycleListAdapter<VideoClass> {
    public VideoListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoClass videoClass = list.get(position);
        ViewHolder vh = (ViewHolder) holder;
        vh.video_name.setText(StringManagerUtil.CheckEmpty(videoClass.getVideoName()));
        vh.video_level.setText(StringManagerUtil.CheckEmpty(videoClass.getVideoLevelName()));
        vh.video_type.setText(StringManagerUtil.CheckEmpty(videoClass.getVideoTypeName()));
        vh.video_time.setText(StringManagerUtil.CheckEmpty(videoClass.getVideoTime()));
        // Without a video URL the player is set up empty, so it keeps no earlier row's video.
        if (!StringManagerUtil.CheckNull(videoClass.getVideoUrl()))
            vh.videoPlayer.setUp(videoClass.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
        else vh.videoPlayer.setUp("", JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
        // The thumbnail spans the screen width, and its height comes from the player's aspect
        // ratio: 1080 px at 16:9, about 1.78, gives 607 px after truncation. With no image the
        // drawable is cleared, so a recycled row does not show an earlier thumbnail.
        if (!StringManagerUtil.CheckNull(videoClass.getVideoImage()))
            vh.videoPlayer.setThumbImg(Uri.parse(videoClass.getVideoImage()), ScreenData.widthPX, (int) (ScreenData.widthPX / vh.videoPlayer.getAspectRatio()));
        else vh.videoPlayer.thumbImageView.setImageDrawable(null);
        // Visibility is set in both branches so that a recycled row does not keep an earlier
        // item's tag; GONE also removes the tag's space.
        if (!StringManagerUtil.CheckNull(videoClass.getTag())) {
            vh.tag.setVisibility(View.VISIBLE);
            vh.tag.setText(videoClass.getTag());
        } else vh.tag.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Before a row leaves the window, a playing player gets a simulated start-button click, but
     * only while JCVideoPlayerManager has no second-floor player. The superclass is called after
     * this check, for every holder type.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Only this adapter's own holder carries a player; a holder of any other type skips
        // straight to the superclass call.
        if (holder instanceof ViewHolder) {
            VideoPlayer player = ((ViewHolder) holder).videoPlayer;
            if (player != null) {
                // Both conditions read JCVideoPlayer state: the player's own currentState, and the
                // manager's shared second-floor player. The start button's click is simulated, so
                // the player's own click handling decides what happens next.
                if (player.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING && JCVideoPlayerManager.getSecondFloor() == null)
                    player.startButton.performClick();
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Finds every row view once at inflation; videoPlayer is the lzclib VideoPlayer, whose
     * thumbImageView and startButton the adapter uses directly.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        VideoPlayer videoPlayer;
        TextView video_name, video_level, video_type, video_time, tag;

        public ViewHolder(View itemView) {
            super(itemView);
            videoPlayer = (VideoPlayer) itemView.findViewById(R.id.video_player);
            video_name = (TextView) itemView.findViewById(R.id.video_name);
            video_level = (TextView) itemView.findViewById(R.id.video_level);
            video_time = (TextView) itemView.findViewById(R.id.video_time);
            tag = (TextView) itemView.findViewById(R.id.tag);
            video_type = (TextView) itemView.findViewById(R.id.video_type);

        }
    }
}
