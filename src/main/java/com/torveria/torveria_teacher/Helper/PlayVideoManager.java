/*
 * Wraps one MediaPlayer that plays a local file in a loop onto a SurfaceView, and reports start,
 * stop and failure through CallBackEvent. Each playVideo releases the previous player first. The
 * listeners compare their player with the current field, so events from a released or replaced
 * player are ignored. releasePlayVideo is the shared teardown used by stopping, failing and
 * starting a new play.
 */
package com.torveria.torveria_teacher.Helper;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.File;

/**
 * Plays a recorded clip in a loop on the preview SurfaceView so the user can confirm it.
 */
public class PlayVideoManager {

    public interface CallBackEvent {
        /**
         * Playback has started; the size is the video's, or -1 and -1 when it has none.
         */
        void startPlayVideo(int width, int height);

        void stopPlayVideo();

        void playVideoFailure();
    }

    private CallBackEvent event;
    private MediaPlayer mediaPlayer;

    public PlayVideoManager(Activity activity) {
    }

    public void setEvent(CallBackEvent event) {
        this.event = event;
    }

    public void playVideo(File file, SurfaceView surfaceView) {
        // Releasing first guarantees at most one player. A prepare still pending on the old player
        // no longer matches mediaPlayer, and its callback is dropped.
        releasePlayVideo();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Ignores a late callback from a player that was released or replaced after
                // prepareAsync.
                if (mp != mediaPlayer) return;
                mp.start();
                int width = mp.getVideoWidth(), height = mp.getVideoHeight();
                if (event != null) {
                    if (width > 0 && height > 0) {
                        event.startPlayVideo(width, height);
                    } else {
                        event.startPlayVideo(-1, -1);
                    }
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    failure();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // an OnCompletionListener.
                return true;
            }
        });
        try {
            player.setDataSource(file.getPath());
            player.setDisplay(surfaceView.getHolder());
            player.setLooping(true);
            // prepareAsync returns at once, and start plus the size callback follow in onPrepared.
            // A bad path or surface throws from the calls above and goes to failure, which also
            // releases this player.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            failure();
        }
    }

    /**
     * Ends playback and tells the screen, which then goes back to the camera.
     */
    public void stopPlayVideo() {
        releasePlayVideo();
        if (event != null) event.stopPlayVideo();
    }

    /**
     * Frees the player without telling the screen; calling it again does nothing.
     */
    public void releasePlayVideo() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            // The field is cleared before stop and release, so this player's listeners see a
            // mismatch and ignore anything that arrives late.
            mediaPlayer = null;
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // Not started yet: nothing to stop.
            }
            player.release();
        }
    }

    private void failure() {
        // The player is released before the callback, so a listener that calls playVideo again
        // starts from an empty state.
        releasePlayVideo();
        if (event != null) event.playVideoFailure();
    }
}
