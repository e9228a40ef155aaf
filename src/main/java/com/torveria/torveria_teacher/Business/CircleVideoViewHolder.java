/*
 * Binds a video post on top of the shared post fields. The list-mode player is set up with the
 * post's video URL, or with an empty string when CheckNull reports the URL. The post's cover image
 * then becomes the thumbnail, with its size passed along, or the thumbnail drawable is cleared.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.VideoPlayer;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.CircleTypeVideo;
import com.torveria.torveria_teacher.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class CircleVideoViewHolder extends UserCircleViewHolder {

    /**
     * Public, unlike the views of the other holders here, so code holding this holder can reach
     * the player directly.
     */
    public VideoPlayer video_player;

    public CircleVideoViewHolder(View itemView) {
        super(itemView);
        video_player = (VideoPlayer) itemView.findViewById(R.id.video_player);
    }

    @Override
    public void bindData(Context context, int position, CircleData circleData) {
        super.bindData(context, position, circleData);
        CircleTypeVideo circleTypeVideo = circleData.getVideoCircle();
        // setUp is called on both branches, so a recycled player never keeps the previous post's
        // URL; the empty string replaces it.
        if (!StringManagerUtil.CheckNull(circleTypeVideo.getVideoUrl())) {
            video_player.setUp(circleTypeVideo.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
        } else video_player.setUp("", JCVideoPlayer.SCREEN_LAYOUT_LIST, "");
        // The thumbnail is set only for a non-null, non-zero image with a URL; otherwise the
        // earlier post's thumbnail is cleared.
        if (circleTypeVideo.getCircleImg() != null && !circleTypeVideo.getCircleImg().isZero() && !StringManagerUtil.CheckNull(circleTypeVideo.getCircleImg().getImgUrl())) {
            // The cover image's stored width and height go to setThumbImg together with its URI.
            video_player.setThumbImg(Uri.parse(circleTypeVideo.getCircleImg().getImgUrl()), circleTypeVideo.getCircleImg().getImgWidth(), circleTypeVideo.getCircleImg().getImgHeight());
        } else video_player.thumbImageView.setImageDrawable(null);
    }

}
