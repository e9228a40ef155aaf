/*
 * Reads the url and screen mode from the intent, sets up the VideoPlayer and clicks its start
 * button so playback begins without a tap. The back key goes to the player first, and pausing the
 * screen releases every player.
 */
package com.torveria.lzclib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torveria.lzclib.R;
import com.torveria.lzclib.View.VideoPlayer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * Plays one video (a local uri or an http address) in the JieCao player, starting at once.
 */
public class PlayVideoActivity extends AppCompatActivity {
    private VideoPlayer videoPlayer;

    /** type is the player's screen mode (0: normal). */
    public static void playVideo(Context context, String url, int type) {
        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoPlayer = (VideoPlayer) findViewById(R.id.video_player);
        // The third argument is an empty title.
        videoPlayer.setUp(getIntent().getStringExtra("url"), getIntent().getIntExtra("type", 0), "");
        videoPlayer.startButton.performClick();
    }

    @Override
    public void onBackPressed() {
        // backPress returns true when the player used the back press; only when it returns false
        // does the screen close.
        if (!JCVideoPlayer.backPress())
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the screen is covered or closed, so no video keeps playing behind it.
        JCVideoPlayer.releaseAllVideos();
    }
}
