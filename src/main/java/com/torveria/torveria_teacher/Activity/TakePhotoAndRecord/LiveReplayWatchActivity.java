/*
 * Plays one recorded live replay with the AliVc player on a SurfaceView, with a LiveOverFragment
 * overlay serving as its controls. init reads the LiveReplayDetail from the "bean" intent extra,
 * adds the overlay, sets orientation, wires the surface, builds share data, sets up player and
 * network listeners, reports the visit and starts playback. The overlay calls back through the
 * Callback methods to pause, resume, seek or close, and the activity pushes state back through
 * changeRecordState, the seek bar and the time labels. The isPrepare and isComplete flags gate
 * those calls, and a one-second timer that runs only between onStart and onStop refreshes the
 * progress display.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.NetWatchdog;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.torveria_teacher.Business.CleanLeakUtils;
import com.torveria.torveria_teacher.Business.LiveShareHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Fragment.LiveOverFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveReplayWatchActivity extends TitleBaseActivity implements LiveOverFragment.Callback {

    private AliVcMediaPlayer mPlayer;
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private String path;

    /**
     * Set true once onPrepared fires and never reset; seeking, pausing, resuming and the timer's
     * progress update all wait for it.
     */
    private boolean isPrepare;
    private LiveOverFragment liveOverFragment;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Total length in milliseconds, captured in onPrepared; changeProgress scales the 0 to 100
     * seek value against it.
     */
    private long maxDuring = 0;
    private boolean isComplete = false;
    // Set when onStop paused a playing replay, so onRestart resumes only that.
    private boolean isStopPause = false;
    private NetWatchdog netWatchdog;
    private ShareFacade.ShareData shareData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_replay_watch);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitleState(BarState.Full);
        init();
    }

    private LiveReplayDetail liveReplayDetail;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setTitleFull(true);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * A new Timer is built on every start because onStop cancels the old one, and a cancelled
     * java.util.Timer cannot be scheduled again. The task runs on the timer thread, so it posts to
     * surfaceView to touch views on the UI thread. Its first tick comes after one second. Progress
     * is position over duration times 100, so 30000 ms of 120000 ms gives 25.
     */
    protected void onStart() {
        super.onStart();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                surfaceView.post(new Runnable() {
                    @Override
                    public void run() {
                        // isPrepare guarantees the player has a duration to divide by.
                        if (liveOverFragment != null && isPrepare) {
                            liveOverFragment.getSeekBar().setProgress((int) ((float) mPlayer.getCurrentPosition() / (float) mPlayer.getDuration() * 100));
                            liveOverFragment.setReplayTime(formatTime(mPlayer.getCurrentPosition()));
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }


    /**
     * Resumes only when onStop paused a replay that was playing, and passes false to
     * changeRecordState to show the playing state again.
     */
    protected void onRestart() {
        super.onRestart();
        if (isPrepare && isStopPause) {
            resume();
            liveOverFragment.changeRecordState(false);
        }
    }


    protected void onStop() {
        super.onStop();

        // Runs before the timers are cancelled, and records whether playback was live so onRestart
        // knows whether to resume.
        savePlayerState();
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    //    点击了直播回放之后, 需要调用一个  setVisit 接口
    private void setVisit() {
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("live_add_history")
                .build();
        if (ApplicationData.getLiveHomeDetail() != null) {
            requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        }
        requestParams.put("type", "live_replay");
        requestParams.put("id", liveReplayDetail.getLiveReplay().getLiveReplayId());
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object resolveResult) {

            }

            @Override
            public void onFail(String msg) {

            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }

    /**
     * liveReplayDetail must be read first because every later step uses it. The overlay is created
     * before initPlayer because the listeners and start call into it. The view is set up before
     * the player, which is built on surfaceView. start runs last, once the player exists.
     */
    private void init() {
        liveReplayDetail = (LiveReplayDetail) getIntent().getSerializableExtra("bean");
        path = liveReplayDetail.getLiveReplay().getLiveReplayUrl();
        initFragment();
        // An orientation value of "0" locks the screen to portrait. Any other value, including
        // null, locks it to landscape.
        setRequestedOrientation(StringManagerUtil.equal(liveReplayDetail.getLiveReplay().getLiveHomeOrientation(), "0") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        initView();
        initShare();
        initPlayer();
        setVisit();
        start();
    }

    private void initShare(){
        shareData = LiveShareHelper.getReplayShareData(context,liveReplayDetail);
    }

    /**
     * The overlay goes into R.id.over with a "dataMode" argument of 2.
     */
    private void initFragment() {
        liveOverFragment = new LiveOverFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("dataMode", 2);
        liveOverFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.over, liveOverFragment);
        fragmentTransaction.commit();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        // The surface can be created after the player. Attaching it in surfaceCreated connects the
        // player once the surface is ready, and surfaceChanged tells the player about size
        // changes.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                surfaceHolder.setKeepScreenOn(true);
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
                }
            }

            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                if (mPlayer != null) {
                    mPlayer.setSurfaceChanged();
                }
            }

            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });
    }


    private DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     * Converts milliseconds to a zero-padded "mm:ss" string. For example, 125400 becomes 125
     * seconds and then "02:05". Minutes never roll into hours, so 3725000 gives "62:05".
     */
    private String formatTime(long during) {
        during = (long) (during / 1000f);
        int minute = (int) (during / (60));
        int second = (int) (during % 60);
        return decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }

    private void initPlayer() {
        mPlayer = new AliVcMediaPlayer(this, surfaceView);
        mPlayer.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            // Hides the loading spinner, shows the playing state and fills in the total-time
            // label.
            public void onPrepared() {
                isPrepare = true;
                maxDuring = mPlayer.getDuration();
                progressBar.setVisibility(View.GONE);
                liveOverFragment.changeRecordState(false);
                liveOverFragment.setReplayMaxTime(formatTime(mPlayer.getDuration()));
            }
        });

        mPlayer.setFrameInfoListener(new MediaPlayer.MediaPlayerFrameInfoListener() {
            public void onFrameInfoListener() {
                Map<String, String> debugInfo = mPlayer.getAllDebugInfo();
                if (debugInfo.get("create_player") != null) {

                }
                if (debugInfo.get("open-url") != null) {

                }
                if (debugInfo.get("find-stream") != null) {

                }
                if (debugInfo.get("open-stream") != null) {

                }
            }
        });
        // Shows a toast with the player's message, hides the spinner and passes true to
        // changeRecordState, the same value used for paused or finished playback.
        mPlayer.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            public void onError(final int errorCode, final String msg) {
                DialogUtil.ShowToast(context, "播放失败！" + msg);
                progressBar.setVisibility(View.GONE);
                liveOverFragment.changeRecordState(true);
            }
        });
        mPlayer.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
            public void onCompleted() {
                // After this, until a seek plays it again, resumePlayRecord restarts from the
                // beginning, and pausePlayRecord does nothing.
                isComplete = true;
                liveOverFragment.changeRecordState(true);
            }
        });
        // Hides the spinner that changeProgress showed and returns the overlay to the playing
        // state.
        mPlayer.setSeekCompleteListener(new MediaPlayer.MediaPlayerSeekCompleteListener() {
            public void onSeekCompleted() {
                progressBar.setVisibility(View.GONE);
                liveOverFragment.changeRecordState(false);
            }
        });
        mPlayer.setStoppedListener(new MediaPlayer.MediaPlayerStoppedListener() {
            public void onStopped() {

            }
        });
        mPlayer.setBufferingUpdateListener(new MediaPlayer.MediaPlayerBufferingUpdateListener() {
            public void onBufferingUpdateListener(int percent) {

            }
        });

        // When the connection moves from wifi to mobile, a playing replay is paused and a dialog
        // asks whether to continue. Confirming calls start, which calls prepareAndPlay on path
        // again instead of resuming the player.
        netWatchdog = new NetWatchdog(this);
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            @Override
            public void onWifiToMobile() {
                if (mPlayer.isPlaying()) {
                    liveOverFragment.changeRecordState(true);
                    pause();
                }
                final MyDialog myDialog = new MyDialog.Builder(context)
                        .title("提醒")
                        .message("你要继续播放吗？")
                        .build();
                myDialog.setOk_button_click_listener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start();
                        myDialog.dismissDialog();
                    }
                });
                myDialog.showDialog();
            }

            @Override
            public void onMobileToWifi() {

            }

            @Override
            public void onNetDisconnected() {

            }

            @Override
            public void onNetConnect(NetWatchdog.ConnectState connectState) {
                DialogUtil.ShowToast(context, "没有网络了！");
            }
        });
        netWatchdog.startWatch();
    }


    @Override
    protected void onDestroy() {
        // Stops and destroys the player and stops the watchdog before the base class tears down.
        stop();
        destroyPlayer();
        netWatchdog.stopWatch();
        CleanLeakUtils.fixInputMethodManagerLeak(this);
        CleanLeakUtils.fixHuaWeiMemoryLeak(this);
        super.onDestroy();
    }

    /**
     * Clears isComplete and shows the playing state before preparing, so a restart after
     * completion behaves like a fresh play.
     */
    private void start() {
        liveOverFragment.changeRecordState(false);
        isComplete = false;
        if (mPlayer != null) {
            mPlayer.prepareAndPlay(path);
        }
    }

    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    private void resume() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    private void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
        }
    }


    private void replay() {
        stop();
        start();
    }

    /**
     * Pauses only if playing and stores that fact in isStopPause. A replay the user had already
     * paused stays paused through onRestart.
     */
    private void savePlayerState() {
        isStopPause = mPlayer.isPlaying();
        if (isStopPause) {
            pause();
            liveOverFragment.changeRecordState(true);
        }
    }


    @Override
    public LiveUser getUserData() {
        return liveReplayDetail.getLiveUser();
    }

    /**
     * Always returns null; this screen supplies only user and replay data.
     */
    @Override
    public LiveHome getLiveHomeData() {
        return null;
    }

    @Override
    public LiveReplay getLiveReplayData() {
        return liveReplayDetail.getLiveReplay();
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void onCloseClick() {
        finish();
    }

    /**
     * Maps a 0 to 100 progress value onto the duration. For example, 40 with maxDuring 300000
     * seeks to 120000 ms. The spinner stays visible until onSeekCompleted. Seeks made before
     * onPrepared are dropped.
     */
    @Override
    public void changeProgress(int progress) {
        if (isPrepare) {
            // After completion, play is called before seeking so the seek continues playback, and
            // the replay is no longer complete.
            if (isComplete) {
                mPlayer.play();
                isComplete = false;
            }
            mPlayer.seekTo((int) (((float) progress / 100f) * (float) maxDuring));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScoreChange(LiveScoreData changeScore) {

    }

    @Override
    public void showScore(boolean show) {

    }

    @Override
    public void zoom(float factor) {

    }

    /**
     * Ignored before preparation and after completion, when there is nothing playing to pause.
     */
    @Override
    public void pausePlayRecord() {
        if (isPrepare) {
            if (!isComplete) {
                pause();
            }
        }
    }

    /**
     * After completion this prepares and plays the path again through start. Otherwise it resumes
     * only a prepared player.
     */
    @Override
    public void resumePlayRecord() {
        if (isComplete) {
            start();
        } else {
            if (isPrepare) {
                resume();
            }
        }
    }

    @Override
    public ShareFacade.ShareData getShareData() {
        return shareData;
    }
}
