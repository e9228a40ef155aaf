/*
 * Streams a live match from the device camera to a push address that the server returns, and burns
 * the team names and current score into the stream as a watermark image. onCreate reads the match
 * ids and team names from the intent, binds the buttons, creates the recorder and installs the
 * touch and orientation listeners. The surface callback prepares the recorder once the preview
 * surface exists. The start/pause and end buttons confirm in a dialog, then send a server request,
 * and on success call the matching LiveEvent method on this same activity, which drives the
 * recorder and sets currentState. A score edit goes from the fragment to the server, then redraws
 * the watermark and prepares the recorder again, with the shared mConfigure map carrying every
 * setting into each prepare.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.alibaba.livecloud.live.AlivcRecordReporter;
import com.alibaba.livecloud.live.OnLiveRecordErrorListener;
import com.alibaba.livecloud.live.OnNetworkStatusListener;
import com.alibaba.livecloud.live.OnRecordStatusListener;
import com.alibaba.livecloud.model.AlivcWatermark;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.torveria_teacher.Business.LiveEvent;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.Data.MatchRecordData;
import com.torveria.torveria_teacher.Fragment.EditMatchScoreFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements LiveEvent itself, so the server callbacks below hand their results back to this
 * activity through liveEvent.
 */
public class LiveRecordMatchActivity extends TitleBaseActivity implements LiveEvent {
    private SurfaceView surfaceView;
    /**
     * Created and initialised in initRecordPlayer and prepared in surfaceCreated; onStopRecord
     * releases it, and onDestroy releases it again inside a try block.
     */
    private AlivcMediaRecorder mediaCodecRecorder;
    private EditMatchScoreFragment editMatchScoreFragment;
    private TextView textscore;
    private TextView textend;
    private TextView textchangecamera;
    private TextView textstart;
    private TextView status_text;
    private Drawable drawableStart;
    private Drawable drawablePause;
    /**
     * Decoded once in onCreate; createWaterBitmap draws scaled copies of it and never draws onto
     * it.
     */
    private Bitmap baseBitmap;

    private String matchId;
    private String matchItemId;

    private String hostName;
    private String guestName;

    /**
     * Points at this activity; it is assigned in onCreate before any button or fragment callback
     * can fire.
     */
    private LiveEvent liveEvent;

    //0为未开始，1为直播中，2为暂停中，3为结束
    private int currentState = 0;

    private GestureDetector gestureDetector;
    private OrientationEventListener orientationEventListener;

    /**
     * Last snapped orientation (0, 90, 180 or 270); it is only logged and is never passed to the
     * recorder.
     */
    private int lastOrientation = 0;

    /**
     * Settings map shared by surfaceCreated, setVideoParams, createWaterBitmap and every prepare
     * call; entries are overwritten and never cleared, so camera-facing and the latest watermark
     * carry over to later prepares.
     */
    private Map<String, Object> mConfigure = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record);

        // Keeps the display awake for as long as this window is shown, so the camera preview and
        // stream are not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        liveEvent = this;
        setTitleState();
        drawableStart = ContextCompat.getDrawable(context, R.drawable.start);
        drawablePause = ContextCompat.getDrawable(context, R.drawable.pause);

        baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.match_water_img);

        editMatchScoreFragment = new EditMatchScoreFragment();

        // A score saved in the fragment is forwarded to onScoreChange, which sends it to the
        // server before the watermark changes.
        editMatchScoreFragment.setOnScoreChange(new EditMatchScoreFragment.onScoreChangeListener() {
            @Override
            public void scoreChange(LiveScoreData liveScoreData) {
                liveEvent.onScoreChange(liveScoreData);
            }
        });
        matchId = getIntent().getStringExtra("matchId");
        matchItemId = getIntent().getStringExtra("matchItemId");
        hostName = getIntent().getStringExtra("hostName");
        guestName = getIntent().getStringExtra("guestName");
        // initRecordPlayer must run before initSenor: it assigns surfaceView and the recorder, and
        // initSenor sets a touch listener on surfaceView, so the reverse order would dereference
        // null.
        initView();
        initRecordPlayer();
        initSenor();
    }

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Filled in by surfaceChanged; while both are 0, taps are ignored instead of dividing by zero.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    /**
     * Wires tap-to-focus and pinch zoom onto the preview surface, and builds the orientation
     * listener that onResume enables and onPause disables.
     */
    private void initSenor() {
        gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPreviewWidth > 0 && mPreviewHeight > 0) {
                    // Converts the touch point to fractions of the preview size before focusing;
                    // for example, a tap at (540, 960) on a 1080x1920 preview focuses at (0.5,
                    // 0.5).
                    float touchAreaX = e.getX() / mPreviewWidth;
                    float touchAreaY = e.getY() / mPreviewHeight;
                    mediaCodecRecorder.autoFocus(touchAreaX, touchAreaY);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        // mScaleGestureListener is a field initializer, so it is already set when onCreate reaches
        // this line.
        scaleGestureDetector = new ScaleGestureDetector(this, mScaleGestureListener);
        //设置手势缩放焦距
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both detectors see every event; returning true claims the whole touch sequence,
                // so the later move and up events also reach them.
                scaleGestureDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        //设置视频方向
        orientationEventListener = new OrientationEventListener(LiveRecordMatchActivity.this) {
            @Override
            public void onOrientationChanged(int rotation) {
                // The callback can fire when the recorder field is null, so it returns early
                // instead of dereferencing it.
                if (mediaCodecRecorder == null) {
                    return;
                }
                // Logs the recorder's reporter statistics each time the orientation changes; the
                // snapping below only runs when a reporter is available.
                AlivcRecordReporter reporter = mediaCodecRecorder.getRecordReporter();
                if (reporter != null) {
                    Log.i("lzc", "输出帧率  " + reporter.getLong(4));
                    Log.i("lzc", "编码帧率  " + reporter.getInt(20));
                    Log.i("lzc", "帧处理耗时   " + reporter.getLong(19));
                    Log.i("lzc", "视频获取帧率  " + reporter.getInt(1));
                    Log.i("lzc", "视频编码猴帧率  " + reporter.getInt(3));
                    Log.i("lzc", "视频丢弃帧   " + reporter.getInt(16));
                    Log.i("lzc", "视频编码猴帧率  " + reporter.getInt(3));
                    Log.i("lzc", "1当前延迟  " + reporter.getLong(4109));
                    Log.i("lzc", "2当前延迟  " + reporter.getLong(10));

                    // The platform reports ORIENTATION_UNKNOWN when the device lies close to flat;
                    // that reading leaves lastOrientation unchanged.
                    if (rotation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    //接近0度或不在某个方向范围内时视为0度
                    int ori = 0;
                    // Snaps the angle to a quadrant: only a reading strictly inside the 20-degree
                    // window around 90, 180 or 270 is taken as that angle, and everything else
                    // counts as 0. For example, 95 gives 90, 130 gives 0 and 355 gives 0.
                    if (rotation <= 350 && rotation >= 10) {
                        if (rotation > 80 && rotation < 100) {
                            ori = 90;
                        } else if (rotation > 170 && rotation < 190) {
                            ori = 180;
                        } else if (rotation > 260 && rotation < 280) {
                            ori = 270;
                        }
                    }
                    // Logs only when the snapped value actually changes, not on every sensor tick.
                    if (lastOrientation != ori) {
                        lastOrientation = ori;
                        Log.i("lzc", "mConfigure " + ori);
                    }
                }
            }
        };

    }

    private void setParams(Map<String, Object> mConfigure) {
    }

    //屏幕方向改变的时候调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The listener is enabled here and disabled in onPause, so the sensor is only read while the
     * activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //开始获取屏幕方向
        orientationEventListener.enable();
    }


    @Override
    protected void onPause() {
        super.onPause();
        //停止获取屏幕方向
        orientationEventListener.disable();
    }

    /**
     * Writes the video settings into the map for the next prepare call; it runs before each
     * prepare (surface created, resume from pause, score change). The bitrates keep min <= initial
     * = best <= max. removeFlag acts on the recorder directly rather than through the map.
     */
    private void setVideoParams(Map<String, Object> mConfigure) {
        //设置输出分辨率
        mConfigure.put("output-resolution", 4);
        //设置帧率
        mConfigure.put("frame-rate", 25);
        //设置视频码率
        mConfigure.put("max-video-bitrate", 3500000);
        mConfigure.put("best-bitrate", 2500000);
        mConfigure.put("min-video-bitrate", 1500000);
        //设置关建帧间隔
        mConfigure.put("i-frame-internal", 2);
        //起始码率
        mConfigure.put("initial-video-bitrate", 2500000);
        mediaCodecRecorder.removeFlag(1);
        //指定推流的直播显示时的旋转角度
        mConfigure.put("display-rotation", 90);
    }

    //缩放
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The detector's scale factor is relative to the previous scale event, and it is
            // passed on to the recorder unchanged.
            mediaCodecRecorder.setZoom(scaleGestureDetector.getScaleFactor());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Returning true here is what lets the detector go on to deliver onScale calls.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        }
    };
    //surface回调
    private final SurfaceHolder.Callback _CameraSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Builds the full configuration before prepare reads it: rear-facing camera (0), the
            // video settings, and a watermark showing 0:0. prepare must come last, because it
            // consumes the map as it stands at that moment.
            surfaceHolder.setKeepScreenOn(true);
            mConfigure.put("camera-facing", 0);
            setVideoParams(mConfigure);

            createWaterBitmap(0, 0);
            mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());

        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Also records the size, which onSingleTapUp uses to turn a touch into focus
            // fractions.
            mediaCodecRecorder.setPreviewSize(width, height);
            mPreviewWidth = width;
            mPreviewHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // When the surface goes away, the stream is stopped and the recorder reset;
            // surfaceCreated prepares it again when the surface comes back.
            mediaCodecRecorder.stopRecord();
            mediaCodecRecorder.reset();
        }
    };


    //初始化
    private void initRecordPlayer() {
        surfaceView = (SurfaceView) findViewById(R.id.camera_surface);
        surfaceView.getHolder().addCallback(_CameraSurfaceCallback);
        // The recorder must be created and initialised before the listeners below are attached to
        // it.
        mediaCodecRecorder = AlivcMediaRecorderFactory.createMediaRecorder();
        mediaCodecRecorder.init(this);
        //设置录制状态监听器
        mediaCodecRecorder.setOnRecordStatusListener(new OnRecordStatusListener() {
            @Override
            public void onDeviceAttach() {

            }

            @Override
            public void onDeviceDetach() {

            }

            @Override
            public void onDeviceAttachFailed(int error) {

            }

            @Override
            public void onSessionAttach() {

            }

            @Override
            public void onSessionDetach() {

            }

            @Override
            public void onIllegalOutputResolution() {

            }
        });
        //设置网络状态监听器
        mediaCodecRecorder.setOnNetworkStatusListener(new OnNetworkStatusListener() {
            // Network busy is the only network event that reaches the user; the other callbacks do
            // nothing.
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
            public void onError(int errorType) {
                // Codes not listed in the switch keep this generic message.
                String errorStr = "未知错误";
                switch (errorType) {
                    case -110:
                        errorStr = "连接超时";
                        break;
                    case -101:
                        errorStr = "网络不良";
                        break;
                    case -5:
                        errorStr = "存储异常";
                        break;
                    case -104:
                        errorStr = "服务器关闭流";
                        break;
                    case -12:
                        errorStr = "内存溢出";
                        break;
                    case -22:
                        errorStr = "请求非法";
                        break;
                    case -32:
                        errorStr = "链接错误";
                        break;
                }
                DialogUtil.showTopSnack(context, "直播失败!  错误原因：" + errorStr);
                // onPauseRecord resets the recorder and moves the UI to the paused state, so the
                // start button offers to resume and onStartRecord prepares the recorder again.
                onPauseRecord();
                mediaCodecRecorder.stopRecord();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // onStopRecord may already have released the recorder before finish() leads here; the
        // catch keeps any exception from release from escaping onDestroy.
        super.onDestroy();
        // Invoke when release recorder
        try {
            if (mediaCodecRecorder != null) {
                mediaCodecRecorder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化视图
    private void initView() {
        textscore = (TextView) findViewById(R.id.text_score);
        textend = (TextView) findViewById(R.id.text_end);
        textchangecamera = (TextView) findViewById(R.id.text_change_camera);
        textstart = (TextView) findViewById(R.id.text_start);
        status_text = (TextView) findViewById(R.id.status_text);

        // One button both starts and pauses: onStartRecord and onPauseRecord swap its label and
        // icon. In state 3 a tap does nothing.
        textstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击开始录制或暂停录制
                if (currentState == 0 || currentState == 2) {
                    // The server request is sent only after the user confirms in the dialog;
                    // cancelling leaves the state as it is.
                    MyDialog myDialog = new MyDialog.Builder(context).canBackCancel(true).canTouchCancel(true).isConfirm(false).message("你确定要开始比赛吗！").build();
                    myDialog.setOk_button_click_listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用开始录制比赛
                            callRecord();
                        }
                    });
                    myDialog.showDialog();
                } else if (currentState == 1) {
                    MyDialog myDialog = new MyDialog.Builder(context).canBackCancel(true).canTouchCancel(true).isConfirm(false).message("你确定要暂停比赛吗！").build();
                    myDialog.setOk_button_click_listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用暂停比赛
                            callPause();
                        }
                    });
                    myDialog.showDialog();
                }
            }
        });

        textchangecamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching camera is refused while paused, because onPauseRecord has reset the
                // recorder.
                if (currentState == 2) {
                    DialogUtil.showTopSnack(context, "比赛暂停中！");
                } else {
                    mediaCodecRecorder.switchCamera();
                }
            }
        });

        textend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping is offered only while live (1) or paused (2); the confirmation warns
                // that a stopped match cannot be resumed.
                if (currentState == 1 || currentState == 2) {

                    MyDialog myDialog = new MyDialog.Builder(context).canBackCancel(true).canTouchCancel(true).isConfirm(false).message("你确定要停止比赛吗，停止后无法继续录制！").build();
                    myDialog.setOk_button_click_listener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //调用结束比赛
                            callStop();
                        }
                    });
                    myDialog.showDialog();
                } else {
                    DialogUtil.showTopSnack(context, "比赛未开始！");
                }
            }
        });

        textscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scores can be edited once the match has started, whether it is live or paused.
                if (currentState == 0) {
                    DialogUtil.showTopSnack(context, "比赛未开始！");
                } else {
                    editMatchScoreFragment.show(getSupportFragmentManager(), "");
                }
            }
        });
    }

    /**
     * 开始录制比赛
     */
    private void callRecord() {

        // The busy dialog is dismissed in both the success and the failure callback, so it cannot
        // be left on screen.
        DialogUtil.showDialog(context, "正在请求……");
        // All three match requests follow this pattern: a server method name, then the user token,
        // matchId and matchItemId passed to StartGetData.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new MatchRecordData(), new ParamsBuilder(context).setMethod("start_record_video").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The response is parsed into MatchRecordData, and its push address goes to
                // onStartRecord; the same request serves both the first start and a resume.
                MatchRecordData matchRecordData = (MatchRecordData) data;
                //解析推流地址，开始直播
                liveEvent.onStartRecord(matchRecordData.getMatchRecordUrl());
                DialogUtil.dismissDialog();
                DialogUtil.showTopSnack(context, "开始直播成功！");
            }

            @Override
            public void onFail(String message) {
                // On failure the state and buttons stay unchanged; only the busy dialog is closed.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), matchId, matchItemId);
    }

    /**
     * 暂停比赛
     */
    private void callPause() {
        DialogUtil.showDialog(context, "正在请求……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new MatchRecordData(), new ParamsBuilder(context).setMethod("pause_record_video").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The recorder is paused only after the server accepts the pause, so the local
                // state follows the server.
                liveEvent.onPauseRecord();
                DialogUtil.dismissDialog();
                DialogUtil.showTopSnack(context, "暂停成功！");
            }

            @Override
            public void onFail(String message) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), matchId, matchItemId);
    }

    /**
     * 停止比赛
     */
    private void callStop() {
        DialogUtil.showDialog(context, "正在请求……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new MatchRecordData(), new ParamsBuilder(context).setMethod("stop_record_video").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // onStopRecord releases the recorder and finishes the activity, so the success
                // snack appears as the screen closes.
                liveEvent.onStopRecord();
                DialogUtil.dismissDialog();
                DialogUtil.showTopSnack(context, "停止成功！");
            }

            @Override
            public void onFail(String message) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), matchId, matchItemId);
    }

    /**
     * 开始录制，需要开始录制比赛的接口返回的推流地址
     *
     * @param recordUrl 推流地址
     */
    @Override
    public void onStartRecord(String recordUrl) {
        //从暂停恢复时需要重新准备
        if (currentState == 2) {
            // A paused recorder has been reset, so the settings are applied and the recorder
            // prepared again before startRecord. From state 0, surfaceCreated has already prepared
            // it.
            setVideoParams(mConfigure);
            mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
        }
        //开始录制
        mediaCodecRecorder.startRecord(recordUrl);
        // The button now offers pause, and its icon is swapped to match.
        textstart.setText("暂停");
        textstart.setCompoundDrawablesWithIntrinsicBounds(null, drawablePause, null, null);
        textstart.invalidate();
        //设置状态
        currentState = 1;
        status_text.setText("直播中");
    }

    /**
     * Resets the recorder, which drops its prepared state; onStartRecord prepares it again when it
     * sees state 2. It is called from the pause request, the error listener and onStop.
     */
    @Override
    public void onPauseRecord() {
        //调用重置
        mediaCodecRecorder.reset();
        //改变按钮对应的任务
        textstart.setText("录制");
        textstart.setCompoundDrawablesWithIntrinsicBounds(null, drawableStart, null, null);
        textstart.invalidate();
        //改变状态
        currentState = 2;
        status_text.setText("暂停中");

    }

    /**
     * Stops, resets and releases the recorder, then closes the screen; the recorder cannot be used
     * again after this.
     */
    @Override
    public void onStopRecord() {
        //停止

        mediaCodecRecorder.stopRecord();
        mediaCodecRecorder.reset();
        mediaCodecRecorder.release();
        currentState = 3;

        status_text.setText("停止录制");
        finish();
    }

    /**
     * Sends the edited score to the server and rebuilds the watermark only once the server accepts
     * it, so the stream never shows a score the server rejected.
     */
    @Override
    public void onScoreChange(final LiveScoreData liveScoreData) {
        DialogUtil.showDialog(context, "正在请求……");
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new MatchRecordData(), new ParamsBuilder(context).setMethod("edit_match_score").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                DialogUtil.dismissDialog();
                DialogUtil.showTopSnack(context, "修改比分成功");
                //用新比分重新生成水印
                createWaterBitmap(liveScoreData.hostTeamScore + liveScoreData.hostTeamPenaltyScore, liveScoreData.guestTeamScore + liveScoreData.guestTeamPenaltyScore);
                setVideoParams(mConfigure);
                // The new watermark sits only in the map, so prepare is called again to hand it to
                // the recorder.
                mediaCodecRecorder.prepare(mConfigure, surfaceView.getHolder().getSurface());
            }

            @Override
            public void onFail(String message) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setRequestFlag(1);
        // The scores go as strings, in this order: host, guest, host penalty, guest penalty.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), matchId, matchItemId, liveScoreData.hostTeamScore + "", liveScoreData.guestTeamScore + "", liveScoreData.hostTeamPenaltyScore + "", liveScoreData.guestTeamPenaltyScore + "");

    }


    //生成水印bitmap
    public void createWaterBitmap(int hostScore, int guestScore) {
        // The app-specific external directory is null when shared storage is unavailable; the
        // whole method is then skipped and the map keeps its previous watermark.
        File sdDir = getExternalFilesDir(null);
        if (sdDir != null) {

            // A single fixed file is deleted and rewritten on each call, so the next prepare reads
            // the latest image.
            File file = new File(sdDir.getPath() + "/shuiyin.png");
            if (file.exists()) {
                file.delete();
            }
            try {
                sdDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            //获取当分辨率密度比
            float resolution = 1;
            // The image is scaled by 1.5 only when the screen density is exactly 2; any other
            // density keeps the base size.
            if (ScreenData.density == 2) {
                resolution = 1.5f;
            }
            Bitmap newBitmap = Bitmap.createBitmap((int) (baseBitmap.getWidth() * resolution), (int) (baseBitmap.getHeight() * resolution), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(baseBitmap, new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight()), new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), null);
            //计算比分
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#ffffff"));
            // At scale 1.5 the dimension is used as is; otherwise it is divided by 1.5. For
            // example, a 30px dimension stays 30 at density 2 and becomes 20 elsewhere.
            paint.setTextSize(getResources().getDimension(R.dimen.match_score_text_size) / (resolution == 1.5f ? 1 : 1.5f));
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int canvasHeight = newBitmap.getHeight();
            // The helper returns the baseline y that centres text of this paint vertically on the
            // bitmap height; it is worked out again below after the text size changes.
            float canvasCenterY = FunUntil.calcCenterTextY(paint, canvasHeight);
            // Each score is split into a tens and a units digit, each drawn in its own slot; for
            // example, 12 gives 1 and 2 and 7 gives 0 and 7.
            int hostScoreTens = hostScore / 10;
            int hostScoreUnits = hostScore % 10;
            int guestScoreTens = guestScore / 10;
            int guestScoreUnits = guestScore % 10;
            // With CENTER alignment, each x is the centre of the text, placed as a fixed fraction
            // of the bitmap width.
            canvas.drawText(hostScoreTens + "", 0.39f * newBitmap.getWidth(), canvasCenterY, paint);
            canvas.drawText(hostScoreUnits + "", 0.448f * newBitmap.getWidth(), canvasCenterY, paint);
            canvas.drawText(guestScoreTens + "", 0.554f * newBitmap.getWidth(), canvasCenterY, paint);
            canvas.drawText(guestScoreUnits + "", 0.614f * newBitmap.getWidth(), canvasCenterY, paint);
            paint.setTextSize(getResources().getDimension(R.dimen.match_team_name_text_size) / (resolution == 1.5f ? 1 : 1.5f));
            float nameCenterY = FunUntil.calcCenterTextY(paint, canvasHeight);
            canvas.drawText(hostName + "", 0.18f * newBitmap.getWidth(), nameCenterY, paint);
            canvas.drawText(guestName + "", 0.807f * newBitmap.getWidth(), nameCenterY, paint);

            // Once the bitmap is written to the PNG file it is no longer needed, so it is
            // recycled.
            FileUntil.saveImageAndGetFilePNG(newBitmap, file);
            newBitmap.recycle();

            // The watermark refers to the file path with 50px padding; it takes effect at the next
            // prepare, not at once.
            AlivcWatermark watermark = new AlivcWatermark.Builder().watermarkUrl(file.getPath()).paddingX(50).paddingY(50).site(1).build();
            mConfigure.put("watermark", watermark);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running match is paused: a stopped one has released the recorder, and one not
        // started yet stays unstarted.
        if (currentState == 1) {
            onPauseRecord();
        }
    }


}
