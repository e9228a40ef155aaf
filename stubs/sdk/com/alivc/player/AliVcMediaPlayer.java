// Stand-in for the Alibaba player's AliVcMediaPlayer: the native player is not here, so this keeps
// a player's state and clock without decoding. prepareAndPlay opens the source, then on the main
// thread calls onPrepared, starts playing and calls onFrameInfoListener (first frame); a source
// that cannot be opened calls onError instead. The length of a source is what addMedia gave it,
// else what lengthOf gives (the start command looks it up in the backend's state); a source it
// does not know is a live stream (length 0: no end, no completion). While playing the
// position runs with the clock (SystemClock.uptimeMillis); at the end of a source with a length it
// stops there and calls onCompleted. pause and play freeze and resume it (play after the end
// starts again), seekTo moves it and calls onSeekCompleted, stop rewinds and calls onStopped,
// destroy ends the player. Listeners are called on the main thread.
package com.alivc.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class AliVcMediaPlayer {
    /** Length in ms of each known source; a negative length marks one that cannot be opened. */
    private static final Map<String, Integer> mediaLengths = new HashMap<>();
    /** The length of a source addMedia did not name, or null. */
    public static Function<String, Integer> lengthOf = url -> null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> debugInfo = new HashMap<>();
    private MediaPlayer.MediaPlayerPreparedListener preparedListener;
    private MediaPlayer.MediaPlayerFrameInfoListener frameInfoListener;
    private MediaPlayer.MediaPlayerErrorListener errorListener;
    private MediaPlayer.MediaPlayerCompletedListener completedListener;
    private MediaPlayer.MediaPlayerSeekCompleteListener seekCompleteListener;
    private MediaPlayer.MediaPlayerStoppedListener stoppedListener;
    private MediaPlayer.MediaPlayerBufferingUpdateListener bufferingUpdateListener;

    private String url;
    private boolean prepared;
    private boolean playing;
    private boolean destroyed;
    private int duration;
    /** Position when the clock last started or stopped. */
    private int basePosition;
    private long playStartedAt;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            playing = false;
            if (completedListener != null) {
                completedListener.onCompleted();
            }
        }
    };

    /**
     * Both arguments are ignored, whereas the real player keeps the view it renders into.
     */
    public AliVcMediaPlayer(Context context, SurfaceView surfaceView) {
    }

    /** Makes a source known: its length in ms (0: a live stream), or a negative one if it cannot be opened. */
    public static void addMedia(String url, int lengthMs) {
        mediaLengths.put(url, lengthMs);
    }

    public void setPreparedListener(MediaPlayer.MediaPlayerPreparedListener listener) {
        preparedListener = listener;
    }

    public void setFrameInfoListener(MediaPlayer.MediaPlayerFrameInfoListener listener) {
        frameInfoListener = listener;
    }

    public void setErrorListener(MediaPlayer.MediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    public void setCompletedListener(MediaPlayer.MediaPlayerCompletedListener listener) {
        completedListener = listener;
    }

    public void setSeekCompleteListener(MediaPlayer.MediaPlayerSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setStoppedListener(MediaPlayer.MediaPlayerStoppedListener listener) {
        stoppedListener = listener;
    }

    public void setBufferingUpdateListener(MediaPlayer.MediaPlayerBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    /** Nothing is drawn here. */
    public void setVideoSurface(Surface surface) {
    }

    public void setSurfaceChanged() {
    }

    public void prepareAndPlay(final String url) {
        if (destroyed) {
            return;
        }
        stopClock();
        this.url = url;
        prepared = false;
        basePosition = 0;
        debugInfo.clear();
        debugInfo.put("create_player", String.valueOf(SystemClock.uptimeMillis()));
        final Integer length = TextUtils.isEmpty(url) ? Integer.valueOf(-1)
                : mediaLengths.containsKey(url) ? mediaLengths.get(url) : lengthOf.apply(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || !TextUtils.equals(url, AliVcMediaPlayer.this.url)) {
                    return;
                }
                if (length != null && length < 0) {
                    if (errorListener != null) {
                        errorListener.onError(4001, "cannot open " + url);
                    }
                    return;
                }
                duration = length == null ? 0 : length;
                debugInfo.put("open-url", String.valueOf(SystemClock.uptimeMillis()));
                debugInfo.put("find-stream", String.valueOf(SystemClock.uptimeMillis()));
                debugInfo.put("open-stream", String.valueOf(SystemClock.uptimeMillis()));
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
                startClock();
                if (bufferingUpdateListener != null) {
                    // A single 100 is reported at once, whereas the real player reports buffering
                    // progress as it loads.
                    bufferingUpdateListener.onBufferingUpdateListener(100);
                }
                if (frameInfoListener != null) {
                    frameInfoListener.onFrameInfoListener();
                }
            }
        });
    }

    public void play() {
        if (prepared && !destroyed) {
            startClock();
        }
    }

    public void pause() {
        stopClock();
    }

    public void stop() {
        if (destroyed) {
            return;
        }
        stopClock();
        boolean wasOpen = prepared;
        prepared = false;
        basePosition = 0;
        if (wasOpen) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stoppedListener != null) {
                        stoppedListener.onStopped();
                    }
                }
            });
        }
    }

    public void destroy() {
        stopClock();
        prepared = false;
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void seekTo(int position) {
        if (!prepared || destroyed) {
            return;
        }
        boolean wasPlaying = playing;
        stopClock();
        basePosition = duration > 0 ? Math.max(0, Math.min(position, duration)) : Math.max(0, position);
        if (wasPlaying) {
            startClock();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekCompleted();
                }
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return prepared ? duration : 0;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long position = basePosition + SystemClock.uptimeMillis() - playStartedAt;
        return (int) (duration > 0 ? Math.min(position, duration) : position);
    }

    public Map<String, String> getAllDebugInfo() {
        return debugInfo;
    }

    /** The source last given to prepareAndPlay. */
    public String getUrl() {
        return url;
    }

    private void startClock() {
        if (playing) {
            return;
        }
        if (duration > 0 && basePosition >= duration) {
            basePosition = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        if (duration > 0) {
            mainHandler.postDelayed(completion, duration - basePosition);
        }
    }

    private void stopClock() {
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
        }
        mainHandler.removeCallbacks(completion);
    }
}
