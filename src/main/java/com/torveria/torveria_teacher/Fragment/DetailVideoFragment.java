/*
 * Plays a lesson's video inside a scrollable pager page. The thumbnail comes from the lesson's
 * image URL or, when that is empty, is generated in the background from the video itself. The view
 * is inflated once and cached; leaving the page stops playback, and destroying it cancels any
 * pending thumbnail task.
 */
package com.torveria.torveria_teacher.Fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.HeadViewPagerScrollHelper;
import com.torveria.lzclib.View.ScrollView;
import com.torveria.lzclib.View.VideoPlayer;
import com.torveria.torveria_teacher.Business.VideoThumbAsync;
import com.torveria.torveria_teacher.Data.LessonClassItem;
import com.torveria.torveria_teacher.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class DetailVideoFragment extends Fragment implements HeadViewPagerScrollHelper.HeadViewPagerFragment {

    private View rootView;
    //课程数据
    private LessonClassItem lessonClassItem;

    private VideoPlayer videoPlayer;
    private ScrollView scrollView;

    //临时缩略图获取
    private VideoThumbAsync videoThumbAsync;

    @Override
    public void onPause() {
        // Releases every JCVideoPlayer instance, not only this one, so playback stops when the
        // page is paused.
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the player and its state across view recreation; data and views
        // are set up once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_detail_video, container, false);
            initData();
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        videoPlayer = (VideoPlayer) rootView.findViewById(R.id.video_player);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // With no video URL the player is left unset and no thumbnail is loaded.
        if (!StringManagerUtil.CheckNull(lessonClassItem.getVideoUrl())) {
            //填充视频
            videoPlayer.setUp(lessonClassItem.getVideoUrl(), 1, "");
            //填充缩略图
            if (!StringManagerUtil.CheckNull(lessonClassItem.getImgUrl())) {
                videoPlayer.setThumbImg(Uri.parse(lessonClassItem.getImgUrl()), ScreenData.widthPX, (int) (ScreenData.widthPX / videoPlayer.getAspectRatio()));
            } else {
                // Without an image URL, VideoThumbAsync gets the video URL and the thumbnail view
                // to fill; the task is kept so onDestroy can cancel it.
                videoThumbAsync = new VideoThumbAsync(videoPlayer.thumbImageView);
                videoThumbAsync.execute(lessonClassItem.getVideoUrl());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoThumbAsync != null)
            videoThumbAsync.cancel(true);
    }

    private void initData() {
        lessonClassItem = (LessonClassItem) getArguments().getSerializable("data");
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }
}
