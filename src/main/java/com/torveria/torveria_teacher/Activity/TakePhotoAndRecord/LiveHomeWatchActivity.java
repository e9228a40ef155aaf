/*
 * Plays a live room's pull stream full-screen with the AliVc player and acts as the Callback for a
 * LiveOverFragment overlay that shows room, user and share data. onCreate reads a LiveHomeDetail
 * from the "bean" extra, fixes the orientation from the room config, then builds the overlay,
 * surface callback, share data and player in that order. Only then does start() prepare and play
 * the pull URL, and setVisit records a history entry. A NetWatchdog pauses playback when the
 * connection moves from Wi-Fi to mobile and asks whether to go on. onStop pauses playback, and
 * onDestroy tears down the player and the watchdog.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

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
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Fragment.LiveOverFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;

import java.util.Map;

public class LiveHomeWatchActivity extends TitleBaseActivity implements LiveOverFragment.Callback {


    private SurfaceView surfaceView;
    private AliVcMediaPlayer mPlayer;
    private String path;
    private boolean isPrepare;

    private LiveOverFragment liveOverFragment;
    private LiveHomeDetail liveHomeDetail;
    private ShareFacade.ShareData shareData;
    private NetWatchdog netWatchdog;

    /**
     * Filled from the player's reported duration once the stream is prepared.
     */
    private long maxDuring = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_home_watch);

        // Keeps the display on for the whole time the activity is shown, not only while the
        // surface exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitleState(BarState.Full);
        // The "bean" extra must hold a LiveHomeDetail; without it the next line throws a
        // NullPointerException.
        liveHomeDetail = (LiveHomeDetail) getIntent().getSerializableExtra("bean");
        path = liveHomeDetail.getLiveHome().getLiveHomePullUrl();

        // Example: an orientation value of "0" locks the screen to portrait; "1" or any other
        // value gives landscape.
        setRequestedOrientation(StringManagerUtil.equal(liveHomeDetail.getLiveHome().getLiveHomeConfig().getLiveHomeOrientation(), "0") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Order matters: initView must run before initPlayer because the player is built around
        // surfaceView, and initPlayer must run before start because start does nothing while
        // mPlayer is null.
        initFragment();
        initView();
        initShare();
        initPlayer();

        start();

        setVisit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) { //获得窗口焦点时强制全屏
            setTitleFull(true);
        }

        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Posts a "live_add_history" request with type "live_room" and this room's id. A token is
     * added only when ApplicationData holds a logged-in detail, so anonymous visits are still
     * sent. Both the success and failure callbacks are empty, and the no-alert helper is used, so
     * the outcome never reaches the user.
     */
    private void setVisit() {
        RequestParams requestParams = new ParamsBuilder(context)
                .setMethod("live_add_history").build();
        if (ApplicationData.getLiveHomeDetail() != null) {
            requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        }
        requestParams.put("type", "live_room");
        requestParams.put("id", liveHomeDetail.getLiveHome().getLiveHomeId());

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperNoAlertLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {

            }

            @Override
            public void onFail(String s) {

            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }

    /**
     * Builds the share payload once; getShareData hands this same object to the overlay.
     */
    private void initShare() {
        shareData = LiveShareHelper.getOtherLiveShareData(context, liveHomeDetail);
    }

    /**
     * The overlay goes into the R.id.over container with a "dataMode" argument of 1. commit()
     * schedules the transaction rather than running it at once, so the fragment reads its data
     * through the Callback methods after onCreate has finished setting liveHomeDetail and
     * shareData.
     */
    private void initFragment() {
        liveOverFragment = new LiveOverFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("dataMode", 1);
        liveOverFragment.setArguments(arguments);


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.over, liveOverFragment);
        transaction.commit();
    }


    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                holder.setKeepScreenOn(true);


                // The surface normally appears after onCreate has built mPlayer; this check skips
                // attaching it when there is no player.
                if (mPlayer != null) {
                    mPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mPlayer != null) {
                    // Tells the player the surface size or format changed, for example after
                    // rotation, so it can redraw.
                    mPlayer.setSurfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }


    private void initPlayer() {
        // The player is bound to surfaceView here; it also gets the raw Surface later through
        // setVideoSurface when surfaceCreated fires.
        mPlayer = new AliVcMediaPlayer(this, surfaceView);

        // 设置视频准备好的监听
        mPlayer.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
            @Override public void onPrepared() {
                isPrepare = true;
                maxDuring = mPlayer.getDuration();
            }
        });
        // 设置帧信息监听
        mPlayer.setFrameInfoListener(new MediaPlayer.MediaPlayerFrameInfoListener() {
            @Override public void onFrameInfoListener() {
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
        // 设置错误监听
        mPlayer.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
            @Override public void onError(int i, String msg) {

                // Every error code gives the same "playback failed" toast; nothing retries the
                // stream.
                DialogUtil.ShowToast(context, "播放失败！");
            }
        });
        mPlayer.setCompletedListener(new MediaPlayer.MediaPlayerCompletedListener() {
            @Override public void onCompleted() {


            }
        });

        // 设置seek监听
        mPlayer.setSeekCompleteListener(new MediaPlayer.MediaPlayerSeekCompleteListener() {
            @Override public void onSeekCompleted() {
            }
        });

        mPlayer.setStoppedListener(new MediaPlayer.MediaPlayerStoppedListener() {
            @Override public void onStopped() {
            }
        });

        // 缓冲更新
        mPlayer.setBufferingUpdateListener(new MediaPlayer.MediaPlayerBufferingUpdateListener() {
            @Override public void onBufferingUpdateListener(int percent) {
            }
        });

        /**
         * 外部网络变化监听，WiFi切换到移动网络时暂停播放并询问是否继续
         */
        netWatchdog = new NetWatchdog(this);
        // Only the Wi-Fi-to-mobile switch is handled. Playback is paused if running, then a dialog
        // asks whether to continue. OK calls start(), which prepares the URL again rather than
        // resuming. Only the OK button gets a listener here.
        netWatchdog.setNetChangeListener(new NetWatchdog.NetChangeListener() {
            @Override public void onWifiToMobile() {
                if (mPlayer.isPlaying()) {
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

            @Override public void onNetDisconnected() {

            }

            @Override public void onMobileToWifi() {

            }

            @Override public void onNetConnect(NetWatchdog.ConnectState connectState) {

            }
        });
        // Watching begins here and is ended by stopWatch in onDestroy.
        netWatchdog.startWatch();
    }


    @Override
    protected void onDestroy() {
        // The stream is stopped first, then destroyPlayer stops and releases the native player.
        stop();
        destroyPlayer();

        netWatchdog.stopWatch();    //network disconnect listener release

        CleanLeakUtils.fixInputMethodManagerLeak(this);
        CleanLeakUtils.fixHuaWeiMemoryLeak(this);

        super.onDestroy();
    }


    /* 开始播放 */
    private void start() {
        // Used for the first play, after the mobile-network prompt, and by replay; each call runs
        // prepareAndPlay on the same pull URL.
        if (mPlayer != null) {
            mPlayer.prepareAndPlay(path);
        }
    }

    /* 暂停播放 */
    private void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /* 停止播放 */
    private void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /* 唤醒播放 */
    private void resume() {
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    /* 销毁播放 */
    private void destroyPlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.destroy();
        }
    }

    /* 重新播放 */
    private void replay() {
        // Restarts from scratch: stop, then prepare and play the URL again.
        stop();

        start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        savePlayerState();
    }

    /**
     * Pauses only when the player reports it is playing, so an already paused or stopped player is
     * left alone.
     */
    private void savePlayerState() {
        if (mPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    public LiveUser getUserData() {
        // The overlay's user and room data both come from the bean read in onCreate.
        return liveHomeDetail.getLiveUser();
    }

    @Override
    public LiveHome getLiveHomeData() {
        return liveHomeDetail.getLiveHome();
    }

    @Override
    public LiveReplay getLiveReplayData() {
        // A live view has no replay, so the overlay gets null here.
        return null;
    }


    @Override
    public void switchCamera() {

    }

    @Override
    public void onCloseClick() {
        // Closing the overlay finishes the activity, which runs the onDestroy teardown.
        finish();
    }

    @Override
    public void changeProgress(int newProgress) {

    }

    @Override
    public void onScoreChange(LiveScoreData liveScoreData) {

    }

    @Override
    public void showScore(boolean show) {

    }

    @Override
    public void zoom(float factor) {


    }

    @Override
    public void pausePlayRecord() {

    }

    @Override
    public void resumePlayRecord() {

    }

    @Override
    public ShareFacade.ShareData getShareData() {
        return shareData;
    }

}
