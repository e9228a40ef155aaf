/*
 * Runs a full-screen camera that takes a photo or records a video of up to 15 seconds, shows the
 * result for review, and on confirm passes it to SendCircleActivity. A single state field drives
 * the flow: Normal goes to TakePhoto and then ShowImg, or to Record and then PlayVideo, and
 * callbacks from the camera, recorder, photo and player managers move between these states. The
 * surface callback starts camera mode (recorder GL setup, then the camera on the returned
 * SurfaceTexture) or replays the video. Camera mode and the player are released when the surface
 * is destroyed or the activity stops. A sensor listener snaps device rotation to 0, 90, 180 or
 * 270, which orients recordings and rotates captured photos.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.torveria_teacher.Helper.CameraManager;
import com.torveria.torveria_teacher.Helper.PlayVideoManager;
import com.torveria.torveria_teacher.Helper.RecordVideoAndAudioManager;
import com.torveria.torveria_teacher.Helper.TakePhotoManager;
import com.torveria.torveria_teacher.MediaRecord.GlRender.GlRenderImg;
import com.torveria.torveria_teacher.MediaRecord.RenderHelper.GlRenderManager;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.PhotoAndVideoButton;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

public class TakePhotoAndRecordVideoActivity extends AppCompatActivity
{
    /**
     * Click handlers check these phases so a photo or recording can start only from Normal, and
     * the surface callbacks use them to choose between camera preview and video playback.
     */
    public enum State
    {
        Normal,
        Record,
        PlayVideo,
        ShowImg,
        TakePhoto,
    }

    /**
     * Recording limit in seconds; it goes into RecordSetting and turns elapsed time into button
     * progress, e.g. 7.5 s gives (7.5 / 15) * 100 = 50.
     */
    private static final int MAX_TIME = 15;
    /**
     * Long side of the recorded frame in pixels, paired with TargetShortWidth for the short side.
     */
    private static final int TargetLongWidth = 960;
    /**
     * Recomputed from the camera's video aspect on every successful camera open; until then 540 is
     * used, including for the first watermark layout.
     */
    private int TargetShortWidth = 540;

    private View focus, record_area, frame;
    private TextView time, fps;

    private State state = State.Normal;

    private SurfaceView surfaceView;
    private View changeCamera, beauty, confirm, cancel, back;
    private View videoControl;
    private ImageView imageView;

    private SurfaceHolder holder;

    private PhotoAndVideoButton takePhotoAndVideo;

    private CameraManager cameraManager;
    private RecordVideoAndAudioManager recorder;
    private File recordFile, recordVideoImgFile;
    private TakePhotoManager takePhotoManager;
    private PlayVideoManager playVideoManager;
    private OrientationEventListener orientationEventListener;
    /**
     * Written by the sensor listener and read when a recording starts or a captured frame is
     * rotated, so it is volatile.
     */
    private volatile int currentOrientation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_photo_and_record_video);

        // Screen size is needed later by changeSurfaceSize and by the touch cutoff in
        // onSurfaceClickFocus.
        ScreenData.init_srceen_data(this);

        initView();
        // initFile must run before initManger, because the recorder is built with the two files it
        // prepares.
        initFile();
        initManger();
        // initEvent attaches callbacks to the managers, so it must run after initManger.
        initEvent();

        // Only registers the surface callback; camera mode itself starts in surfaceCreated.
        initSurfaceView();
        // The listener is created here but only enabled between onResume and onPause.
        initSenor();
    }

    private void initEvent()
    {
        cameraManager.setEvent(new CameraManager.CallBackEvent()
        {
            @Override
            public void openCameraSuccess(int cameraPosition)
            {
                // Each successful open, including after a switch or a return from playback, puts
                // the screen back in Normal and enables the controls that initView disabled.
                state = State.Normal;
                changeCamera.setEnabled(true);
                takePhotoAndVideo.setEnabled(true);

                // Short side = 960 * videoWidth / videoHeight; e.g. a camera video size of
                // 720x1280 gives 960 * 720 / 1280 = 540.
                TargetShortWidth = (int) ((float) TargetLongWidth * cameraManager.getVideoWidth() /
                        cameraManager.getVideoHeight());

                recorder.onDisplayChanged(surfaceView.getWidth(), surfaceView.getHeight());

                // For position 0 the recorder input size is the surface size; for other positions
                // it is the target portrait frame, short side by long side.
                if (cameraPosition == 0)
                {
                    recorder.onInputSizeChanged(surfaceView.getWidth(), surfaceView.getHeight());
                } else
                {
                    recorder.onInputSizeChanged(TargetShortWidth, TargetLongWidth);
                }

                // Beauty filtering and the exposure setting are switched on only for camera
                // position 1.
                recorder.switchOnBeauty(cameraPosition == 1);

                cameraManager.setExposure(cameraPosition == 1);
            }

            @Override
            public void openCameraFailure(int cameraPosition)
            {
                DialogUtil.ShowToast(TakePhotoAndRecordVideoActivity.this, "打开相机失败");
                changeCamera.setEnabled(false);
                takePhotoAndVideo.setEnabled(false);
            }

            @Override
            public void onPhotoSizeChange(int width, int height)
            {

            }

            @Override
            public void onVideoSizeChange(int width, int height)
            {
                // Passing true lets the preview overflow the screen so it covers it fully,
                // cropping the excess.
                changeSurfaceSize(width, height, true);
            }
        });

        takePhotoManager.setEvent(new TakePhotoManager.CallBackEvent()
        {
            @Override
            public void takePhotoFinish()
            {
                // The captured bitmap is shown over the preview and the camera is released while
                // the user confirms or cancels.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(takePhotoManager.getBitmap());
                state = State.ShowImg;

                frame.setVisibility(View.GONE);
                videoControl.setVisibility(View.VISIBLE);

                releaseCameraMode();
            }
        });

        playVideoManager.setEvent(new PlayVideoManager.CallBackEvent()
        {
            @Override
            public void startPlayVideo(int width, int height)
            {
                frame.setVisibility(View.GONE);
                videoControl.setVisibility(View.VISIBLE);

                // Passing false fits the whole video inside the screen.
                changeSurfaceSize(width, height, false);
                state = State.PlayVideo;
            }

            @Override
            public void stopPlayVideo()
            {
                videoControl.setVisibility(View.GONE);
                frame.setVisibility(View.VISIBLE);

                // Restarts camera mode on the existing surface; state returns to Normal once
                // openCameraSuccess fires.
                initCameraMode();
                takePhotoAndVideo.setEnabled(true);
            }

            @Override
            public void playVideoFailure()
            {
                // If playback cannot start, the screen falls back to the camera so another attempt
                // is possible.
                state = State.Normal;
                takePhotoAndVideo.setEnabled(true);
                initCameraMode();
            }
        });

        recorder.setCallBackEvent(new RecordVideoAndAudioManager.CallBackEvent()
        {
            @Override
            public void startRecordSuccess()
            {
                // Switching cameras is blocked for the whole recording.
                changeCamera.setEnabled(false);
                time.setVisibility(View.VISIBLE);
                setTime(0);

                state = State.Record;
            }

            @Override
            public void onDuringUpdate(float time)
            {
                // The elapsed time is truncated to whole seconds for display, e.g. 7.9 shows as
                // "00:07".
                setTime((int) time);
                takePhotoAndVideo.setProgress((int) (((time / MAX_TIME) * 100)));
            }

            @Override
            public void stopRecordFinish(File file)
            {
                state = State.Normal;
                changeCamera.setEnabled(true);
                time.setVisibility(View.INVISIBLE);
                takePhotoAndVideo.reset();

                // The finished recording is replayed at once for review; prPlayVideo releases the
                // camera before the player takes the surface.
                prPlayVideo();
            }

            @Override
            public void recordError(String errorMsg)
            {
                DialogUtil.ShowToast(TakePhotoAndRecordVideoActivity.this, errorMsg);
                state = State.Normal;
                changeCamera.setEnabled(true);
                takePhotoAndVideo.setEnabled(true);
                time.setVisibility(View.INVISIBLE);

                // Cancels the recorder and resets the timer and button so a new attempt can start
                // from Normal.
                recorder.cancelRecord();

                setTime(0);
                time.setVisibility(View.GONE);
                takePhotoAndVideo.reset();
            }
        });

        recorder.setFpsCallBack(new RecordVideoAndAudioManager.FpsCallBack()
        {
            @Override
            public void onFrameDraw(float frameRate)
            {
                fps.setText("" + frameRate);
            }
        });
    }

    private void initManger()
    {
        // The recording length limit is fixed here from MAX_TIME.
        RecordVideoAndAudioManager.RecordSetting recordSetting =
                new RecordVideoAndAudioManager.RecordSetting(MAX_TIME);

        cameraManager = new CameraManager(this);
        // The recorder drives the camera through cameraManager and writes the video and its
        // preview image into the files prepared by initFile.
        recorder = new RecordVideoAndAudioManager(this, recordFile, recordVideoImgFile,
                recordSetting, cameraManager);

        takePhotoManager = new TakePhotoManager(this);
        playVideoManager = new PlayVideoManager(this);
    }

    private void initFile()
    {
        // A fixed path under the app's external files directory, so each recording overwrites the
        // previous one.
        recordFile = new File(this.getExternalFilesDir(null).getPath() + "/record/before.mp4");
        recordVideoImgFile = new File(recordFile.getParent() + "/recordVideoImgFile" +
                ".jpg");

        File dir = recordFile.getParentFile();

        if (!dir.exists())
        {
            dir.mkdirs();
        }

        // Leftovers from an earlier session are deleted, then empty files are created.
        if (recordFile.exists())
        {
            recordFile.delete();
        }

        if (recordVideoImgFile.exists())
        {
            recordVideoImgFile.delete();
        }

        try
        {
            recordFile.createNewFile();
            recordVideoImgFile.createNewFile();
        } catch (IOException e)
        {
            // A failure is only printed; setup continues with whatever files exist.
            e.printStackTrace();
        }
    }

    private void initSenor()
    {
        orientationEventListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                // An unknown orientation, such as a device lying flat, counts as upright.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                {
                    currentOrientation = 0;
                    return;
                }

                // Angles within 10 degrees of upright snap to 0; within 10 degrees of 90, 180 or
                // 270 they snap to that value; angles in between, e.g. 45 or 130, leave the last
                // value unchanged so small wobbles don't flip it.
                if (orientation <= 350 && orientation >= 10)
                {
                    if (orientation > 80 && orientation < 100)
                    {
                        currentOrientation = 90;
                    } else if (orientation > 170 && orientation < 190)
                    {
                        currentOrientation = 180;
                    } else if (orientation > 260 && orientation < 280)
                    {
                        currentOrientation = 270;
                    }

                } else
                {
                    currentOrientation = 0;
                }
            }
        };
    }

    private void initSurfaceView()
    {
        holder = surfaceView.getHolder();

        CustomCallBack callBack = new CustomCallBack();
        holder.addCallback(callBack);
    }

    private void initView()
    {
        focus = findViewById(R.id.focus);
        record_area = findViewById(R.id.record_area);

        fps = (TextView) findViewById(R.id.fps);
        time = (TextView) findViewById(R.id.time);
        frame = findViewById(R.id.frame);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);

        changeCamera = findViewById(R.id.changeCamera);
        beauty = findViewById(R.id.beauty);
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);

        videoControl = findViewById(R.id.video_control);

        imageView = (ImageView) findViewById(R.id.image);
        takePhotoAndVideo = (PhotoAndVideoButton) findViewById(R.id.takePhotoAndVideo);

        back = findViewById(R.id.back);

        takePhotoAndVideo.setEnabled(false);
        surfaceView.setKeepScreenOn(true);

        changeCamera.setEnabled(false);

        initClickListener();
    }

    private void onSurfaceClickFocus(MotionEvent event, int type)
    {
        // type 1: raw screen coordinates, converted to surface coordinates
        int eventX, eventY;
        if (type == 1)
        {
            int location[] = new int[2];
            surfaceView.getLocationInWindow(location);
            eventX = (int) (event.getRawX() - location[0]);
            eventY = (int) (event.getRawY() - location[1]);
        } else
        {
            eventX = (int) event.getX();
            eventY = (int) event.getY();
        }

        // Touches are ignored until the camera is open.
        if (!cameraManager.isOpenCamera())
            return;

        // Ignores touches in the bottom 120 dp where the controls sit; e.g. a 1920 px screen at
        // density 3 cuts off at 1920 - 360 = 1560.
        if (eventY > ScreenData.heightPX - 120 * ScreenData.density)
            return;

        // Masking strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN matches
        // too.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN || action
                == MotionEvent.ACTION_POINTER_DOWN/*判断多点触摸是否按下*/)
        {
            // Focusing is skipped while a recorded video or captured photo is on screen, and only
            // done when the camera reports auto focus.
            if (state != State.PlayVideo && state != State.ShowImg)
            {
                if (cameraManager.isAutoFocus())
                {
                    cameraManager.focusToRect(eventX, eventY, focus, surfaceView);
                }
            }
        }
    }

    private void initClickListener()
    {
        // This overlay forwards its touches as raw screen coordinates; returning false lets the
        // event continue to the views beneath.
        View focus_touch = findViewById(R.id.focus_touch);

        focus_touch.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                onSurfaceClickFocus(event, 1);
                return false;
            }
        });

        takePhotoAndVideo.setOnPressListener(new PhotoAndVideoButton.onPressListener()
        {
            @Override
            public void takePhotoFinish()
            {
                // Disabling the button and leaving Normal blocks a second capture; startGetGlImg
                // asks the renderer for a frame, which arrives through the GlBackBitmap callback
                // set in initCameraMode.
                if (state == State.Normal)
                {
                    takePhotoAndVideo.setEnabled(false);

                    state = State.TakePhoto;
                    recorder.startGetGlImg();
                }
            }

            @Override
            public void recordVideo()
            {
                if (state == State.Normal)
                {
                    // The orientation is locked at the start of recording; 90 or 270 swaps the
                    // frame to landscape, e.g. 540x960 upright becomes 960x540.
                    recorder.setRecordOrientation(currentOrientation);

                    boolean isRotate = recorder.getRecordOrientation() == 90 || recorder
                            .getRecordOrientation() == 270;

                    // The camera frame rate is divided by 1000 before it goes into the video
                    // setting, e.g. 30000 becomes 30.
                    recorder.getRecordSetting().setVideoSetting(
                            isRotate ? TargetLongWidth : TargetShortWidth,
                            isRotate ? TargetShortWidth : TargetLongWidth,
                            cameraManager.getFps() / 1000,
                            cameraManager.getColorFormat());

                    try
                    {
                        // If start throws, the recorder is cancelled and the screen closes.
                        recorder.startRecord();
                    } catch (Exception e)
                    {
                        e.printStackTrace();

                        recorder.cancelRecord();
                        DialogUtil.ShowToast(TakePhotoAndRecordVideoActivity.this, "启动录像失败！");
                        finish();
                    }
                }
            }

            @Override
            public void recordFinish()
            {
                // Stopping is only valid while recording; stopRecordFinish then moves on to
                // playback.
                if (state == State.Record)
                {
                    recorder.stopRecord();
                }
            }

            @Override
            public void recordCancel()
            {
                // Called when the button reports a press too short to keep; it shows a toast and
                // returns to Normal.
                recorder.cancelRecord();

                setTime(0);
                time.setVisibility(View.INVISIBLE);
                takePhotoAndVideo.reset();

                DialogUtil.ShowToast(TakePhotoAndRecordVideoActivity.this, "时间过短！");
                state = State.Normal;
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                onSurfaceClickFocus(event, 0);
                return false;
            }
        });

        changeCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps closer than 500 ms after the last accepted switch are dropped, so the
                // camera is not reopened while still opening.
                if (System.currentTimeMillis() - lastChangeCameraTime >= 500)
                {
                    lastChangeCameraTime = System.currentTimeMillis();
                    cameraManager.changeCamera();
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling confirm stops a second tap from starting the next screen twice; code
                // after finish() still runs, so the launch below still happens.
                confirm.setEnabled(false);

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                finish();

                // ShowImg sends the photo saved to a new file; any other state sends the recorded
                // video and its preview image.
                if (state == State.ShowImg)
                {
                    SendCircleActivity.sendDataAndStart(TakePhotoAndRecordVideoActivity.this,
                            new Uri[]{Uri.fromFile(saveImg())});
                } else
                {
                    SendCircleActivity.sendDataAndStart(TakePhotoAndRecordVideoActivity.this,
                            Uri.fromFile(recorder.getFile()), Uri.fromFile(recorder.getVideoImg()));
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Playback is stopped through the manager, whose stopPlayVideo callback restores
                // the camera; any other state is treated as photo review.
                if (state == State.PlayVideo)
                {
                    playVideoManager.stopPlayVideo();
                } else
                {
                    stopShowImg();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void setTime(int second)
    {
        // The "00" pattern pads seconds to two digits, e.g. 7 becomes "00:07"; minutes are fixed
        // at 00 because MAX_TIME is 15 seconds.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        time.setText("00:" + decimalFormat.format(second));
    }

    private void stopShowImg()
    {
        // The discarded photo's bitmap is recycled before the camera is restarted.
        if (takePhotoManager.getBitmap() != null)
        {
            takePhotoManager.getBitmap().recycle();
        }
        imageView.setVisibility(View.GONE);

        state = State.Normal;

        videoControl.setVisibility(View.GONE);
        frame.setVisibility(View.VISIBLE);

        takePhotoAndVideo.setEnabled(true);

        initCameraMode();
    }

    private File saveImg()
    {
        // A random UUID gives each photo its own name, so saved photos accumulate instead of
        // overwriting each other.
        File imgFile = new File(this.getExternalFilesDir(null).getPath() + "/camera/takePhoto" +
                UUID.randomUUID() + ".jpg");

        if (imgFile.exists())
        {
            imgFile.delete();
        }

        if (!imgFile.getParentFile().exists())
        {
            imgFile.getParentFile().mkdirs();
        }

        try
        {
            imgFile.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        File img = FileUntil.saveImageAndGetFile(takePhotoManager.getBitmap(), imgFile, -1,
                Bitmap.CompressFormat.JPEG);

        // The saved file is tagged with the orientation the photo manager recorded for the last
        // picture.
        FileUntil.setFilePictureDegree(img, takePhotoManager.getLastPicOrientation());

        return img;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull
            String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the camera manager can act on the permission result.
        cameraManager.onRequestPermissionsDo(requestCode, permissions, grantResults);
    }

    private void prPlayVideo()
    {
        // The camera and recorder are released before the player takes over the same surface.
        releaseCameraMode();
        playVideoManager.playVideo(recorder.getFile(), surfaceView);
    }

    private void changeCameraViewSize(float ratio)
    {
    }

    /**
     * -1 is MATCH_PARENT, so a size of -1x-1 or exactly the screen size fills the parent.
     * Otherwise canOutSide takes the larger of the two screen/video scales (cover) and false takes
     * the smaller (fit). E.g. a 1080x1920 screen and 1280x720 video give scales 0.84 and 2.67;
     * cover gives 3413x1920, fit gives 1080x607.
     */
    private void changeSurfaceSize(int videoWidth, int videoHeight, boolean canOutSide)
    {
        int width, height;

        if (videoWidth == -1 && videoHeight == -1 || (videoWidth == ScreenData.widthPX &&
                videoHeight == ScreenData.heightPX))
        {
            width = -1;
            height = -1;
        } else
        {
            float horizontalScale = (float) ScreenData.widthPX / videoWidth;
            float verticalScale = (float) ScreenData.heightPX / videoHeight;

            if (canOutSide)
            {
                if (horizontalScale > verticalScale)
                {
                    width = ScreenData.widthPX;
                    height = (int) (videoHeight * horizontalScale);
                } else
                {
                    height = ScreenData.heightPX;
                    width = (int) (videoWidth * verticalScale);
                }
            } else
            {
                if (horizontalScale > verticalScale)
                {
                    height = ScreenData.heightPX;
                    width = (int) (videoWidth * verticalScale);
                } else
                {
                    width = ScreenData.widthPX;
                    height = (int) (videoHeight * horizontalScale);
                }
            }
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

        lp.width = width;
        lp.height = height;

        surfaceView.setLayoutParams(lp);
    }

    private class CustomCallBack implements SurfaceHolder.Callback
    {
        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // The surface is recreated after returning from the background; PlayVideo replays the
            // recording, Normal restarts the camera, and other states do nothing.
            if (state == State.PlayVideo)
            {
                prPlayVideo();
            } else if (state == State.Normal)
            {
                initCameraMode();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // Releases whichever of player or camera mode owns the surface at that moment.
            if (state == State.PlayVideo)
            {
                playVideoManager.releasePlayVideo();
            } else
            {
                releaseCameraMode();
            }
        }
    }

    /**
     * Time of the last accepted camera switch, read by the changeCamera debounce.
     */
    private long lastChangeCameraTime = 0;

    @Override
    protected void onResume()
    {
        super.onResume();

        if (recorder != null)
        {
            // Recorder rendering and orientation tracking follow the activity's visible lifetime.
            recorder.resume();
        }

        orientationEventListener.enable();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (recorder != null)
        {
            recorder.pause();
        }

        orientationEventListener.disable();

        // A recording still running when the activity pauses is cancelled rather than finished.
        if (state == State.Record)
        {
            recorder.cancelRecord();
            state = State.Normal;
        }
    }

    private void initCameraMode()
    {
        // recorder.init sets up GL rendering on the surface and returns the texture the camera
        // should feed; a null result closes the screen with a toast.
        SurfaceTexture surfaceTexture = recorder.init(surfaceView);

        // Re-registered every time camera mode starts; the captured frame is rotated by the
        // orientation at capture time before takePhotoFinish shows it.
        recorder.setGlBackBitmap(new GlRenderManager.GlBackBitmap()
        {
            @Override
            public void onFinish(Bitmap bitmap)
            {
                takePhotoManager.setBitmap(FileUntil.rotateBitmap(bitmap, currentOrientation));
                takePhotoManager.getEvent().takePhotoFinish();
            }
        });

        // The watermark is laid out before the camera opens, so it uses the short side from the
        // previous open (540 on the first).
        initWaterTexture();

        if (surfaceTexture == null)
        {
            DialogUtil.ShowToast(TakePhotoAndRecordVideoActivity.this, "无法初始化相机配置！请重新启动!");
            TakePhotoAndRecordVideoActivity.this.finish();
        } else
        {
            cameraManager.initCamera(surfaceTexture);
        }
    }

    private void initWaterTexture()
    {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.water_img);

        GlRenderImg glRenderImg = new GlRenderImg(bitmap);

        // Sizes are fractions of the output frame: short by long for upright and swapped for
        // landscape, e.g. a 96x48 bitmap on 540x960 gives about 0.178 by 0.05.
        glRenderImg.initVerticalPosition((float) bitmap.getWidth() / TargetShortWidth, (float)
                bitmap.getHeight() / TargetLongWidth, 0.05f, 0.05f);

        glRenderImg.initHorizontalPosition((float) bitmap.getWidth() / TargetLongWidth, (float)
                bitmap.getHeight() / TargetShortWidth, 0.05f, 0.05f);

        recorder.getGlRenderManager().addWaterImg(glRenderImg);
    }

    /**
     * Called after a photo, before playback, on surface loss and on stop; it frees the camera and
     * destroys the recorder.
     */
    private void releaseCameraMode()
    {
        if (cameraManager != null)
        {
            cameraManager.freeCameraResource();
        }

        if (recorder != null)
        {
            recorder.destroyRecord();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        DialogUtil.dismissDialog();

        // Frees the resource in use when the activity leaves the screen; surfaceCreated restarts
        // it on return.
        if (state == State.PlayVideo)
        {
            playVideoManager.releasePlayVideo();
        } else
        {
            releaseCameraMode();
        }
    }
}
