/*
 * Runs a live broadcast screen that captures the camera and pushes it to a stream URL through the
 * Alivc media recorder, moving through three states held in currentState. In state 0 it shows the
 * start fragment, in state 1 it pushes and shows the live overlay fragment, and in state 2 it
 * stops pushing and shows a summary with the elapsed time. The start fragment hands over a push
 * URL through startSucceed, which enters state 1. The close button asks for confirmation, tells
 * the server to stop the live, and on success enters state 2. The mConfigure map is shared by
 * every prepare call, so camera facing, rotation, bitrates and an optional score watermark are
 * rewritten into it before each prepare, and score edits sent to the server can redraw that
 * watermark.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.alibaba.livecloud.model.AlivcWatermark;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.torveria_teacher.Business.LiveShareHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Fragment.LiveHomeEndFragment;
import com.torveria.torveria_teacher.Fragment.LiveHomeStartFragment;
import com.torveria.torveria_teacher.Fragment.LiveOverFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 专门用来直播的
 *
 */

public class LiveHomeRecordActivity extends TitleBaseActivity implements LiveOverFragment.Callback,  LiveHomeStartFragment.CallBack {

    //分享参数
    private ShareFacade.ShareData shareData;

    /**
     * Turns raw touches on the camera surface into single taps for focusing and flings for
     * toggling the overlay; it is built in initSenor.
     */
    private GestureDetector gestureDetector;

    /**
     * The one recorder, created in initRecordPlayer; the surface callbacks and the state changes
     * below prepare, start, stop, reset and release it.
     */
    private AlivcMediaRecorder mediaCodecRecorder;
    /**
     * Settings passed to every prepare call; setVideoParams overwrites its keys each time, while
     * the "watermark" key stays until showScore removes it.
     */
    private Map<String, Object> mConfigure = new HashMap<String, Object>();
    private SurfaceView surfaceView;
    /**
     * Preview size from the last surfaceChanged; it stays 0 until then, and the tap-to-focus guard
     * uses that to skip focusing.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * Set only on entering state 1; the fling handler, showScore and onScoreChange dereference it,
     * so they depend on state 1 having been reached.
     */
    private LiveOverFragment liveOverFragment;

    /**
     * Read by setVideoParams: true writes display-rotation 90, false writes 0.
     */
    private boolean isHorizontal = false;
    /**
     * Tracks the recorder's current camera so that camera-facing in the config still matches after
     * switchCamera; it starts as false, which writes 0 (back camera).
     */
    private boolean isFrontCamera = false;

    //当前状态
    private int currentState = 0;

    /**
     * startTime is set on entering state 1 and endTime on entering state 2; their difference is
     * the duration shown on the end fragment.
     */
    private long startTime;
    private long endTime;

    //水印基础图片
    private Bitmap baseBitmap;

    /**
     * The order matters: the watermark base image must be loaded before any score is drawn, and
     * initRecordPlayer must run before initSenor, which attaches its touch listener to the surface
     * that initRecordPlayer looks up. The start fragment is shown last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_home_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cancelToastAuto = false;
        setTitleState(BarState.Full);

        //加载分享数据
        initShare();

        //加载水印图片
        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.match_score);

        //初始化推流器
        initRecordPlayer();

        //初始化手势
        initSenor();

        //切换初始状态
        changeCurrentState(0);
    }

    /**
     * Reapplies full-title mode each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            setTitleFull(true);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void initShare() {
        shareData = LiveShareHelper.getMineLiveShareData(context, ApplicationData.getLiveHomeDetail());
    }

    /**
     * Each state swaps the fragment in R.id.over; state 0 adds it, and states 1 and 2 replace it,
     * so only one overlay is present. Entering state 1 records the start time and starts pushing
     * to the live home's push URL. Entering state 2 stops and releases the recorder before taking
     * the end time, and passes the formatted duration and a fixed "computing" text to the end
     * fragment.
     */
    private void changeCurrentState(int statePosition) {

        currentState = statePosition;
        if (statePosition == 0) {
            LiveHomeStartFragment liveHomeStartFragment = new LiveHomeStartFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(R.id.over, liveHomeStartFragment);
            fragmentTransaction.commit();
        } else if (statePosition == 1) {
            startTime = System.currentTimeMillis();

            liveOverFragment = new LiveOverFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("dataMode", 0);
            liveOverFragment.setArguments(bundle);
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.over, liveOverFragment);
            fragmentTransaction.commit();
            StartRecord(ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomePushUrl());
        } else if (statePosition == 2) {
            StopRecord();

            endTime = System.currentTimeMillis();

            LiveHomeEndFragment liveHomeEndFragment = new LiveHomeEndFragment();
            liveHomeEndFragment.setArguments(LiveHomeEndFragment.getArgumentsData(formatTime(endTime - startTime), "计算中……", ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomeId()));
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.over, liveHomeEndFragment);
            fragmentTransaction.commit();
        }

    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds. For example, 3725000 ms
     * gives 3725 s, which is hour 1 with 125 s left, so minute 2 and second 5, giving "01:02:05".
     * Sub-second remainders are dropped, and hours above 99 print with more than two digits.
     */
    private String formatTime(long totalTime) {
        int total = (int) (totalTime / 1000);
        int hour = total / (60 * 60);
        int minute = (total % (60 * 60)) / 60;
        int second = (total % (60 * 60)) % 60;

        DecimalFormat decimalFormat = new DecimalFormat("00");

        return decimalFormat.format(hour) + ":" + decimalFormat.format(minute) + ":" + decimalFormat.format(second);
    }

    /**
     * Writes the video settings into the given map ahead of a prepare call. Bitrates are in bits
     * per second, so the encoder ranges from 1,500,000 to 3,500,000 and starts at 2,500,000.
     * Camera facing and rotation come from the current flags, so calling this after switchCamera
     * or an orientation change picks them up. Keys it does not write, such as "watermark", are
     * left as they are.
     */
    private void setVideoParams(Map<String, Object> mConfigure) {
        //相机方向，后置0，前置1
        mConfigure.put("camera-facing", (isFrontCamera ? 1 : 0));

        mConfigure.put("output-resolution", 4);

        //25帧率
        mConfigure.put("frame-rate", 25);

        mConfigure.put("max-video-bitrate", 3500 * 1000);
        mConfigure.put("best-bitrate", 2500 * 1000);
        mConfigure.put("min-video-bitrate", 1500 * 1000);

        mConfigure.put("i-frame-internal", 2);
        mConfigure.put("initial-video-bitrate", 2500 * 1000);

        mediaCodecRecorder.removeFlag(1);

        mConfigure.put("display-rotation", isHorizontal ? 90 : 0);

    }

    /**
     * Release errors are caught and logged so that a failing release cannot interrupt the
     * activity's destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaCodecRecorder != null)
                mediaCodecRecorder.release();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ties the recorder to the preview surface's lifetime: destroying the surface stops and resets
     * the push, a change re-prepares the recorder, and recreating the surface while live starts
     * the push again.
     */
    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            holder.setKeepScreenOn(true);

            // A push resumes only in state 1. It restarts after 500 ms, by which time
            // surfaceChanged, which Android calls after surfaceCreated, has normally prepared the
            // recorder on the new surface.
            if (currentState == 1) {
                //延迟500毫秒再开始推流
                surfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartRecord(ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomePushUrl());
                    }
                },500);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Skipped once the live has ended, because StopRecord has released the recorder on
            // entering state 2.
            if (currentState != 2) {
                setVideoParams(mConfigure);
                mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
                //设置预览尺寸
                mediaCodecRecorder.setPreviewSize(width, height);
                // Stored so that tap-to-focus can turn touch coordinates into fractions of the
                // preview.
                mPreviewWidth = width;
                mPreviewHeight = height;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Stop and reset run on every surface destruction, such as when the app goes to the
            // background; errors are logged rather than thrown.
            try {
                mediaCodecRecorder.stopRecord();
                mediaCodecRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };




    /**
     * Creates the recorder, initializes it with this activity, and registers the surface callback
     * plus the status, network and error listeners. Of these listeners, only network-busy and
     * error events give the user feedback.
     */
    private void initRecordPlayer() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        surfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        mediaCodecRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        mediaCodecRecorder.init(LiveHomeRecordActivity.this);
        mediaCodecRecorder.setOnRecordStatusListener(new OnRecordStatusListener() {
            @Override
            public void onSessionAttach() {
            }

            @Override
            public void onSessionDetach() {
            }

            @Override
            public void onDeviceAttach() {

            }

            @Override
            public void onDeviceDetach() {

            }

            @Override
            public void onDeviceAttachFailed(int camera_type) {

            }

            @Override
            public void onIllegalOutputResolution() {

            }

        });

        //用于侦测网络状态
        mediaCodecRecorder.setOnNetworkStatusListener(new OnNetworkStatusListener() {
            @Override
            public void onNetworkBusy() {
                DialogUtil.showTopSnack(context, "你当前网络状况不好！请及时调整！");
            }

            @Override
            public void onNetworkFree() {

            }

            @Override
            public void onConnectionStatusChange(int status) {
            }

            @Override
            public boolean onNetworkReconnectFailed() {
                return true;
            }
        });
        mediaCodecRecorder.setOnRecordErrorListener(new OnLiveRecordErrorListener() {
            @Override
            public void onError(int errorCode) {
                String error = "未知错误";
                // Maps the recorder's known error codes to readable messages; any other code keeps
                // the unknown-error text.
                switch (errorCode) {
                    case -12:
                        error = "内存溢出";
                        break;
                    case -22:
                        error = "请求非法";
                        break;
                    case -32:
                        error = "链接错误";
                        break;
                    case -5:
                        error = "存储异常";
                        break;
                    case -101:
                        error = "网络不良";
                        break;
                    case -104:
                        error = "服务器关闭流";
                        break;
                    case -110:
                        error = "连接超时";
                        break;
                }
                DialogUtil.showTopSnack(context, "直播失败!  错误原因：" + error);
                // Only a lost or slow connection is pushed again to the same URL, and only while
                // live: the other errors come back on a retry, and after the end the recorder is
                // released.
                if (currentState == 1 && (errorCode == -101 || errorCode == -110 || errorCode == -32)) {
                    StartRecord(ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomePushUrl());
                }
            }
        });
    }

    /**
     * Builds the gesture detector that reads touches on the camera surface, then routes every
     * touch on that surface into it.
     */
    private void initSenor() {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                //点击位置对焦
                if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                    float focusX = motionEvent.getX() / (float) mPreviewWidth;
                    float focusY = motionEvent.getY() / (float) mPreviewHeight;
                    mediaCodecRecorder.autoFocus(focusX, focusY);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                // Flings toggle the live overlay only in state 1, where liveOverFragment is the
                // fragment on screen.
                if (currentState == 1) {
                    liveOverFragment.changeViewState();
                }
                return true;
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event goes to the detector and is consumed by returning true, so the
                // detector receives the full down-to-up sequence it needs to recognize taps and
                // flings.
                gestureDetector.onTouchEvent(motionEvent);

                return true;
            }
        });
    }

    /**
     * Draws both scores onto a scaled copy of the base image, saves it as a PNG in the app's
     * external files directory, and stores a watermark built from that file in mConfigure. The
     * watermark takes effect only on the next prepare, which each caller performs right after. It
     * returns without touching the config when there is no external directory or when the file
     * step throws.
     */
    public void createWaterBitmap(int ourScore,int competitorScore){

        File externalFilesDir = getExternalFilesDir(null);

        if(externalFilesDir != null) {
            File file = new File(externalFilesDir.getPath() + "/shuiyin.png");

            // Any earlier image is deleted, so each call writes a fresh file at the same path.
            if (file.exists()) {
                file.delete();
            }
            try {
                externalFilesDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Paint paint;

            //开始绘制图片
            float scale = 1.5f;

            // The scale is 1.5 unless ScreenData.density equals 2, in which case it is 2.0. The
            // text size below is divided by 1.5 in the first case and left unchanged in the
            // second.
            if (ScreenData.density == 2)
                scale = 2.0f;

            Bitmap bitmap = Bitmap.createBitmap((int) (baseBitmap.getWidth() * scale), (int) (baseBitmap.getHeight() * scale), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(baseBitmap, new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);

            paint = new Paint();
            paint.setAntiAlias(true);//去除画笔锯齿
            paint.setStyle(Paint.Style.FILL);//设置为填充
            paint.setColor(Color.parseColor("#ffffff"));
            paint.setTextSize(getResources().getDimension(R.dimen.match_score_text_size) / (scale == 2.0f ? 1f : 1.5f));

            Paint.FontMetrics fm = paint.getFontMetrics();

            //  这种计算方法是以水印左上角为原点的，文字垂直居中
            int height = bitmap.getHeight();
            // Centers the text vertically, with fm.top negative. For example, with height 100, top
            // -20 and bottom 5, y = (100 - 5 - 20) / 2 + 20 = 57.5, so the text spans 37.5 to 62.5
            // around the middle at 50.
            float y = (height - fm.bottom + fm.top) / 2 - fm.top;

            //进行绘图
            canvas.drawText("" + ourScore, 0.31f * bitmap.getWidth(), y, paint);
            canvas.drawText("" + competitorScore, 0.61f * bitmap.getWidth(), y, paint);

            //保存在本地
            FileUntil.saveImageAndGetFilePNG(bitmap, file);

            //回收资源
            bitmap.recycle();
            //绘制水印
            AlivcWatermark watermark = new AlivcWatermark.Builder()
                    .watermarkUrl(file.getPath())
                    .paddingX(50)
                    .paddingY(50)
                    .site(1)
                    .build();

            // Replaces any earlier watermark entry, so only the latest scores are overlaid.
            mConfigure.put("watermark", watermark);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 停止录制
     */
    public void StopRecord() {
        // Stops, resets and releases the recorder, in that order. After this the recorder is not
        // prepared again, which the state-2 check in surfaceChanged enforces.
        try {
            mediaCodecRecorder.stopRecord();
            mediaCodecRecorder.reset();
            mediaCodecRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts pushing to pushUrl, then rewrites the config and prepares on the current surface. It
     * is called on entering state 1, on surface recreation while live, and on connection errors
     * while live. Any exception is logged and shown as a failure to start pushing.
     */
    public void StartRecord(String pushUrl) {
        try {
            mediaCodecRecorder.startRecord(pushUrl);

            /**
             * 在开始录制后设置一次参数
             */
            setVideoParams(mConfigure);

            mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.showTopSnack(context, "开始推流失败！");
        }
    }

    /********************************  Impl fragment callback  *****************************************/
    @Override
    public LiveUser getUserData() {
        // The fragment data getters read the current live home detail held in ApplicationData.
        return ApplicationData.getLiveHomeDetail().getLiveUser();
    }

    @Override
    public LiveHome getLiveHomeData() {
        return ApplicationData.getLiveHomeDetail().getLiveHome();
    }

    @Override
    public LiveReplay getLiveReplayData() {
        return null;
    }

    @Override
    public void switchCamera() {
        // The flag flips together with the switch, so the next setVideoParams writes the matching
        // camera-facing value.
        isFrontCamera = !isFrontCamera;
        mediaCodecRecorder.switchCamera();
    }

    /**
     * Sends the stop request with the user's token and the live home id. Only a successful reply
     * enters state 2 and stops the push; a failure just closes the progress dialog, and
     * broadcasting continues.
     */
    private void endLive(){
        DialogUtil.showDialog(context, "正在结束直播……");
        RequestParams requestParams = new ParamsBuilder(context).setMethod("live_stop_live").build();
        requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("liveHomeId", ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomeId());
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                changeCurrentState(2);
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }

    @Override
    public void onCloseClick() {
        // A confirmation is asked for only while live; in states 0 and 2 the close click does
        // nothing here.
        if (currentState == 1){
            MyDialog.Builder myBuilder = new MyDialog.Builder(context);
            final MyDialog myDialog = myBuilder.message("你确定要退出直播吗？").title("提醒").build();
            myDialog.setOk_button_click_listener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myDialog.dismissDialog();

                    endLive();
                }
            });
            myDialog.showDialog();
        }
    }

    @Override
    public void changeProgress(int num) {

    }

    /**
     * Turns the score watermark on or off. Turning it on draws it from the live fragment's current
     * scores; turning it off removes the key. In both cases the config is rebuilt and the recorder
     * prepared again, so the change reaches the stream.
     */
    @Override
    public void showScore(boolean isShow) {
        if (isShow){

            createWaterBitmap(liveOverFragment.getLiveScoreData().getHostScore(), liveOverFragment.getLiveScoreData().getGuestScore());

            setVideoParams(mConfigure);
            mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
        }else {
            mConfigure.remove("watermark");
            setVideoParams(mConfigure);
            mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
        }
    }

    @Override
    public void zoom(float factor) {
        if (null != mediaCodecRecorder){
            mediaCodecRecorder.setZoom(factor);
        }
    }

    @Override
    public void pausePlayRecord() {

    }

    @Override
    public void resumePlayRecord() {

    }

    /**
     * Sends the host, guest and penalty scores with the user's token and the live home id. On
     * success, if the watermark is showing, it redraws it from the submitted liveScoreData rather
     * than from the reply, then re-prepares. On failure the watermark keeps the old scores.
     */
    @Override
    public void onScoreChange(final LiveScoreData liveScoreData) {
        //发起网络请求
        DialogUtil.showDialog(context, "正在请求……");
        RequestParams requestParams = new ParamsBuilder(context).setMethod("live_edit_match_score").build();

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LiveScoreData(), requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {

                DialogUtil.dismissDialog();

                if (liveOverFragment.isShowScoreWater()){

                    createWaterBitmap(liveScoreData.getHostScore(), liveScoreData.getGuestScore());

                    setVideoParams(mConfigure);
                    mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
                }
            }

            @Override
            public void onFail(String msg) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setRequestFlag(1);

        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomeId(), liveScoreData.hostTeamScore+"", liveScoreData.guestTeamScore+"", liveScoreData.hostTeamPenaltyScore+"", liveScoreData.guestTeamPenaltyScore+"");
    }

    @Override
    public ShareFacade.ShareData getShareData() {
        return shareData;
    }

    @Override
    public void changeScreenOrientation(boolean isVertical) {
        // Records the orientation so the next setVideoParams writes display-rotation 90 for
        // landscape or 0 for portrait.
        setRequestedOrientation(isVertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isHorizontal = !isVertical;
    }

    @Override
    public void startSucceed(String pushUrl) {
        // The URL is stored on the live home before the empty check, so StartRecord in state 1 and
        // later restarts read it from ApplicationData. If CheckNull flags the URL, the screen
        // stays in state 0 and shows a toast.
        getLiveHomeData().setLiveHomePushUrl(pushUrl);
        if (StringManagerUtil.CheckNull(pushUrl)){
            DialogUtil.ShowToast(context, "推流地址为空！");
        }else {
            changeCurrentState(1);
        }

    }

}
