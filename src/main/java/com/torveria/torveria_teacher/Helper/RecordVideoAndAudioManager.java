/*
 * Ties camera preview, GL effects and MP4 recording together on the main thread. init builds an
 * EGL context and a SurfaceTexture whose frame callback drives drawFrame. Each camera frame is
 * drawn through GlRenderManager to the screen and, while a Recording is active, drawn again into
 * the encoder's EGL surface and drained into the muxer. startRecord creates a Recording plus a
 * timer that reports elapsed time and stops at the limit. stopRecord, cancelRecord and audio
 * failures end a recording, and the file is reported only once both tracks have ended.
 * destroyRecord tears everything down.
 */
package com.torveria.torveria_teacher.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import com.torveria.torveria_teacher.Data.MediaFrameData;
import com.torveria.torveria_teacher.MediaRecord.RenderHelper.GlRenderManager;
import com.torveria.torveria_teacher.Untils.GlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview and recorder on one EGL context on the main thread. The camera draws into the
 * SurfaceTexture that init returns; each frame goes through the GlRenderManager to the SurfaceView
 * and, while recording, to the input surface of an H.264 encoder. AAC audio comes from an
 * AudioRecord through AudioEncoder, and both tracks go into an MP4 through MediaMuxer. Recording
 * stops by itself after RecordSetting's maximum time.
 */
public class RecordVideoAndAudioManager {

    public interface CallBackEvent {
        void startRecordSuccess();

        /**
         * Seconds recorded so far, about ten times a second.
         */
        void onDuringUpdate(float time);

        /**
         * By this point the muxer has been stopped and released, so the file is complete.
         */
        void stopRecordFinish(File file);

        /**
         * The recording has already been dropped when this is called.
         */
        void recordError(String errorMsg);
    }

    public interface FpsCallBack {
        /**
         * Frames drawn per second, once a second.
         */
        void onFrameDraw(float fps);
    }

    /**
     * A plain settings holder whose fields Recording reads directly. width, height, fps and
     * colorFormat stay 0 until setVideoSetting runs.
     */
    public static class RecordSetting {
        /**
         * Also passed to the audio encoder, and used by duringUpdate as the stop limit.
         */
        private final int maxTime;
        private int width, height, fps, colorFormat;

        /**
         * @param maxTime longest recording in seconds
         */
        public RecordSetting(int maxTime) {
            this.maxTime = maxTime;
        }

        /**
         * Output size (already turned for the record orientation), frame rate and encoder colour
         * format.
         */
        public void setVideoSetting(int width, int height, int fps, int colorFormat) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.colorFormat = colorFormat;
        }
    }

    private static final String VIDEO_MIME = "video/avc";
    /**
     * Mono 16-bit PCM at this rate is 88200 bytes of microphone input per second.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    /**
     * Bytes per microphone read: 2048 samples, about 46 ms.
     */
    private static final int AUDIO_READ_SIZE = 4096;
    /**
     * An attribute of the EGL_ANDROID_recordable extension. It asks for a config whose window
     * surfaces a video encoder can consume.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int DURING_UPDATE_MS = 100;

    private final File recordFile, videoImgFile;
    private final RecordSetting setting;
    private final CameraManager cameraManager;
    private final GlRenderManager glRenderManager = new GlRenderManager();
    /**
     * Posts the duration timer on the main looper, the same thread the frame callbacks are tied to
     * in init.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CallBackEvent callBackEvent;
    private FpsCallBack fpsCallBack;
    private GlRenderManager.GlBackBitmap glBackBitmap;

    /**
     * The EGL_NO_* sentinels mean "not set up". The public methods compare eglDisplay with
     * EGL_NO_DISPLAY to tell whether init succeeded.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig eglConfig;
    private EGLSurface displaySurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture surfaceTexture;
    /**
     * The GL name of the external OES texture the camera writes into. 0 means there is none, since
     * glGenTextures never returns 0.
     */
    private int cameraTexture = 0;
    /**
     * The processed frame of the last draw; 0 until the camera has delivered one.
     */
    private int lastTexture = 0;
    /**
     * Refilled with each frame's transform, so no array is allocated per frame.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Set by pause and resume. While it is true, no frame reaches the screen or the encoder, and
     * lastTexture keeps the frame drawn before the pause.
     */
    private boolean paused = false;

    /**
     * The turn applied to encoder frames and to the cover image; the screen draw does not use it.
     */
    private int recordOrientation = 0;
    /**
     * The recording in progress, or null. A stopping Recording stays here until finishWhenDone
     * clears it. If startRecord runs before then, it cancels that recording and its
     * stopRecordFinish never comes.
     */
    private Recording recording;
    /**
     * Recordings waiting for the audio encoder's finish(). AudioEncoder reaches its callback only
     * through a weak reference, so they are held here until then.
     */
    private final List<Recording> closing = new ArrayList<>();

    /**
     * Start of the current one-second fps window. 0 means no window is open, so the next frame
     * only opens one.
     */
    private long fpsStartTime = 0;
    private int fpsFrames = 0;

    public RecordVideoAndAudioManager(Activity activity, File recordFile, File videoImgFile,
                                      RecordSetting setting, CameraManager cameraManager) {
        this.recordFile = recordFile;
        this.videoImgFile = videoImgFile;
        this.setting = setting;
        this.cameraManager = cameraManager;
    }

    public void setCallBackEvent(CallBackEvent callBackEvent) {
        this.callBackEvent = callBackEvent;
    }

    public void setFpsCallBack(FpsCallBack fpsCallBack) {
        this.fpsCallBack = fpsCallBack;
    }

    public void setGlBackBitmap(GlRenderManager.GlBackBitmap glBackBitmap) {
        this.glBackBitmap = glBackBitmap;
    }

    public GlRenderManager getGlRenderManager() {
        return glRenderManager;
    }

    public RecordSetting getRecordSetting() {
        return setting;
    }

    public File getFile() {
        return recordFile;
    }

    public File getVideoImg() {
        return videoImgFile;
    }

    public void setRecordOrientation(int recordOrientation) {
        this.recordOrientation = recordOrientation;
    }

    public int getRecordOrientation() {
        return recordOrientation;
    }

    public void switchOnBeauty(boolean on) {
        glRenderManager.setBeautyOn(on);
    }

    public void onDisplayChanged(int width, int height) {
        glRenderManager.onDisplayChanged(width, height);
    }

    public void onInputSizeChanged(int width, int height) {
        glRenderManager.onInputSizeChanged(width, height);
    }

    /**
     * Sets up EGL on the SurfaceView's surface and the camera texture. Returns the SurfaceTexture
     * the camera should draw into, or null when GL could not be set up.
     */
    public SurfaceTexture init(SurfaceView surfaceView) {
        // Tears down any earlier EGL state first, so calling init again does not leave a second
        // context alive.
        destroyRecord();
        try {
            // eglInitialize writes the major and minor version into version[0] and version[1].
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (eglDisplay == null || eglDisplay == EGL14.EGL_NO_DISPLAY
                    || !EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                // Reset to the sentinel so that the catch's destroyRecord does not call
                // eglTerminate on a display that never initialized.
                eglDisplay = EGL14.EGL_NO_DISPLAY;
                throw new GlUtil.OpenGlException("eglInitialize failed");
            }
            // Recordable, so that the same config serves the encoder's input surface.
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            // Only the first matching config is requested; count[0] shows whether any matched.
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0)
                    || count[0] == 0) {
                throw new GlUtil.OpenGlException("eglChooseConfig failed");
            }
            eglConfig = configs[0];
            // Client version 2 matches the ES 2 renderable type requested in the config.
            eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            if (eglContext == null || eglContext == EGL14.EGL_NO_CONTEXT) {
                eglContext = EGL14.EGL_NO_CONTEXT;
                throw new GlUtil.OpenGlException("eglCreateContext failed");
            }
            // Making the screen surface current binds the context, so the texture and every later
            // GL call belong to it.
            displaySurface = createWindowSurface(surfaceView.getHolder().getSurface());
            makeCurrent(displaySurface);

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            cameraTexture = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
            GlRenderManager.setTextureParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            GlUtil.checkGlError("camera texture");

            // Created on the main thread, so frame callbacks arrive on the main looper.
            surfaceTexture = new SurfaceTexture(cameraTexture);
            // Fires once per camera frame; drawFrame then latches the frame with updateTexImage.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    drawFrame(st);
                }
            });
            // Every failure above lands in the catch, which undoes the partial setup and returns
            // null instead of throwing.
            return surfaceTexture;
        } catch (Exception e) {
            e.printStackTrace();
            destroyRecord();
            return null;
        }
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        // A recording in progress gets no video frames while paused, but its timer and audio keep
        // running.
        paused = true;
    }

    /**
     * Reads back the frame last drawn (with the watermarks, upright) and hands it to the
     * GlBackBitmap callback.
     */
    public void startGetGlImg() {
        // Before init or after destroyRecord, it returns without calling the callback.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) return;
        makeCurrent(displaySurface);
        // Reads at the input size with no turn, unlike writeCover, which uses the record size and
        // orientation.
        Bitmap bitmap = glRenderManager.readBitmap(lastTexture, glRenderManager.getInputWidth(),
                glRenderManager.getInputHeight(), 0);
        if (glBackBitmap != null) {
            glBackBitmap.onFinish(bitmap);
        }
    }

    /**
     * Starts encoding at the size set in RecordSetting and writes the cover image. Throws when
     * the encoder, the microphone or the file cannot be set up; the caller then cancels.
     */
    public void startRecord() throws Exception {
        // Fails before touching the output file when init has not run or the camera is closed.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY || !cameraManager.isOpenCamera()) {
            throw new IllegalStateException("camera preview is not running");
        }
        // Any earlier recording, even one that is still finishing, is cancelled here and loses its
        // callback.
        cancelRecord();
        recording = new Recording();
        // If start throws, it has already cancelled the new Recording, and the timer and
        // startRecordSuccess below are skipped.
        recording.start();
        // If writeCover throws, the recording is already running but no timer has been posted. The
        // exception reaches the caller.
        writeCover();
        // The first tick comes after 100 ms. startTime was set inside start, so the reported
        // seconds count from when the encoders started.
        handler.postDelayed(duringUpdate, DURING_UPDATE_MS);
        if (callBackEvent != null) {
            callBackEvent.startRecordSuccess();
        }
    }

    /**
     * Ends the recording; stopRecordFinish (or recordError) follows once the audio encoder has
     * written its last frame.
     */
    public void stopRecord() {
        // The timer stops at once, but recording stays set until finishWhenDone. A repeated
        // stopRecord reaches stop again, which returns early.
        handler.removeCallbacks(duringUpdate);
        if (recording != null) {
            recording.stop();
        }
    }

    /**
     * Drops the recording in progress, if any, without a callback.
     */
    public void cancelRecord() {
        handler.removeCallbacks(duringUpdate);
        // The field is cleared before cancel, so finishWhenDone finds it null and deletes the
        // partial file.
        Recording r = recording;
        recording = null;
        if (r != null) {
            r.cancel();
        }
    }

    /**
     * Drops any recording and frees the camera texture, the render chain and EGL. The water images
     * and the GlBackBitmap callback go too; init and the caller set them again.
     */
    public void destroyRecord() {
        // cancelRecord comes first because destroying the encoder's EGL surface needs the context
        // that this method goes on to destroy.
        cancelRecord();
        glBackBitmap = null;
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            if (displaySurface != EGL14.EGL_NO_SURFACE) {
                // GL objects can be deleted only while their context is current, so the screen
                // surface is made current first.
                makeCurrent(displaySurface);
            }
            glRenderManager.release();
            if (cameraTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{cameraTexture}, 0);
            }
            // The context is unbound before its surfaces and the context itself are destroyed.
            // eglTerminate then frees whatever the display still holds.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            if (displaySurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, displaySurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        } else {
            glRenderManager.release();
        }
        if (surfaceTexture != null) {
            // The listener is removed before release, so no queued callback reaches drawFrame.
            // drawFrame's identity check covers any callback that still arrives.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        displaySurface = EGL14.EGL_NO_SURFACE;
        cameraTexture = 0;
        lastTexture = 0;
        // A zero start makes the next init open a fresh fps window instead of counting across the
        // gap.
        fpsStartTime = 0;
    }

    private void drawFrame(SurfaceTexture st) {
        // Ignores callbacks from a SurfaceTexture replaced by a later init, and any frame that
        // arrives after destroyRecord.
        if (st != surfaceTexture || eglDisplay == EGL14.EGL_NO_DISPLAY) return;
        // The encoder draw below leaves the encoder surface current, so the screen surface is made
        // current again on every frame.
        makeCurrent(displaySurface);
        // Latched even while paused, so the camera's buffers keep flowing.
        st.updateTexImage();
        if (paused) return;
        // The transform can change between frames, so it is read every time.
        st.getTransformMatrix(texMatrix);
        glRenderManager.setTextureMatrix(texMatrix);
        lastTexture = glRenderManager.drawFrame(cameraTexture);
        EGL14.eglSwapBuffers(eglDisplay, displaySurface);
        countFps();

        Recording r = recording;
        // Once stopping is set, no new frames go to the encoder, whose input has already been
        // signalled as ended.
        if (r != null && !r.stopping) {
            // Draws the processed texture again, sized and turned for the recording, into the
            // encoder's window surface.
            makeCurrent(r.encoderSurface);
            glRenderManager.drawOutput(lastTexture, setting.width, setting.height,
                    recordOrientation);
            // The camera timestamp, in nanoseconds, becomes the frame's presentation time, so
            // video timing follows the capture times.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, r.encoderSurface, st.getTimestamp());
            EGL14.eglSwapBuffers(eglDisplay, r.encoderSurface);
            // A non-blocking drain: it takes whatever output is ready and returns, so the main
            // thread is not held.
            r.drainVideo(false);
        }
    }

    private void countFps() {
        long now = SystemClock.uptimeMillis();
        // The first frame only opens the window; counting starts with the next frame.
        if (fpsStartTime == 0) {
            fpsStartTime = now;
            fpsFrames = 0;
            return;
        }
        fpsFrames++;
        if (now - fpsStartTime >= 1000) {
            // Example: 29 frames over 1012 ms gives 28.66, which is rounded to one decimal as
            // 28.7.
            float fps = fpsFrames * 1000f / (now - fpsStartTime);
            fpsStartTime = now;
            fpsFrames = 0;
            if (fpsCallBack != null) {
                fpsCallBack.onFrameDraw(Math.round(fps * 10) / 10f);
            }
        }
    }

    /**
     * The cover is the current frame drawn as the video's frames are (size, turn, watermark).
     */
    private void writeCover() throws IOException {
        makeCurrent(displaySurface);
        // Uses the same size and turn as the encoder frames. lastTexture is 0 if no frame has been
        // drawn yet.
        Bitmap cover = glRenderManager.readBitmap(lastTexture, setting.width, setting.height,
                recordOrientation);
        // The bitmap is read before the file is opened, so the finally only has to close the
        // stream and recycle the bitmap, even if compress throws.
        OutputStream out = new FileOutputStream(videoImgFile);
        try {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            cover.recycle();
        }
    }

    private final Runnable duringUpdate = new Runnable() {
        @Override
        public void run() {
            // A stopped or replaced recording ends the chain, because the runnable is not posted
            // again.
            Recording r = recording;
            if (r == null || r.stopping) return;
            float seconds = (SystemClock.uptimeMillis() - r.startTime) / 1000f;
            // Example with maxTime 15: at 14.95 s it reports 14.95 and posts another tick; at the
            // next tick (about 15.05 s) it reports exactly 15 and stops.
            if (seconds >= setting.maxTime) {
                if (callBackEvent != null) callBackEvent.onDuringUpdate(setting.maxTime);
                stopRecord();
                return;
            }
            if (callBackEvent != null) callBackEvent.onDuringUpdate(seconds);
            handler.postDelayed(this, DURING_UPDATE_MS);
        }
    };

    private EGLSurface createWindowSurface(Surface surface) throws GlUtil.OpenGlException {
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new GlUtil.OpenGlException("eglCreateWindowSurface failed");
        }
        return eglSurface;
    }

    private void makeCurrent(EGLSurface surface) {
        // The same surface is used for drawing and reading, and one context serves both the screen
        // surface and the encoder surface.
        EGL14.eglMakeCurrent(eglDisplay, surface, surface, eglContext);
    }

    /**
     * One recording: the encoders, the microphone and the muxer. Samples that come before both
     * track formats are known wait in pending until the muxer starts.
     */
    private class Recording implements AudioEncoder.AudioRecordCallBack {
        private MediaCodec videoEncoder;
        private Surface inputSurface;
        private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;
        private AudioRecord audioRecord;
        private AudioEncoder audioEncoder;
        private MediaMuxer muxer;
        /**
         * Muxer track indexes; each stays -1 until its encoder reports an output format.
         */
        private int videoTrack = -1, audioTrack = -1;
        /**
         * muxerStarted allows direct writes. stopping blocks new video frames. cancelled makes
         * finishWhenDone drop the file without sending its own callback.
         */
        private boolean muxerStarted = false, stopping = false, cancelled = false;
        /**
         * videoDone and audioDone gate finishWhenDone. failed marks a video drain error, so a
         * stopped file is not reported as written.
         */
        private boolean videoDone = false, audioDone = false, failed = false;
        /**
         * Each entry is {Boolean isVideo, MediaFrameData}. Entries are kept in arrival order and
         * written in that order once the muxer starts.
         */
        private final List<Object[]> pending = new ArrayList<>();
        /**
         * Reused for every video dequeue. MediaFrameData copies it, so queued samples are not
         * affected.
         */
        private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
        private long startTime;

        void start() throws Exception {
            try {
                // The muxer opens the output path at once; tracks are added later, as each encoder
                // reports its format.
                muxer = new MediaMuxer(recordFile.getPath(),
                        MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

                MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, setting.width,
                        setting.height);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, setting.colorFormat);
                // Four bits per pixel and second: about 2 Mbit/s at 540x960.
                format.setInteger(MediaFormat.KEY_BIT_RATE, setting.width * setting.height * 4);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, setting.fps);
                format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
                videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // createInputSurface has to come between configure and start.
                inputSurface = videoEncoder.createInputSurface();
                videoEncoder.start();
                // Wrapping the encoder's Surface in an EGL window surface lets drawFrame render
                // into it with the shared context.
                encoderSurface = createWindowSurface(inputSurface);

                int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // getMinBufferSize returns a negative error code for an unsupported format, and 0
                // is treated the same way.
                if (minBuffer <= 0) {
                    throw new IllegalStateException("no audio input");
                }
                // Example: a minimum of 3584 bytes gives max(3584, 4096) × 2 = 8192 bytes, room
                // for two reads.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(minBuffer, AUDIO_READ_SIZE) * 2);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                audioRecord.startRecording();
                // Nothing after the encoder can throw, so a started encoder always gets its loop
                // and later sends finish().
                audioEncoder = new AudioEncoder(SAMPLE_RATE, AUDIO_BIT_RATE, setting.maxTime,
                        AUDIO_READ_SIZE, this);
                audioEncoder.setAudioRecord(audioRecord);
                audioEncoder.startRecordAudioLoop();
                // duringUpdate measures elapsed time from this moment, after the audio loop has
                // started.
                startTime = SystemClock.uptimeMillis();
                // Some encoders report their format before the first frame.
                drainVideo(false);
            } catch (Exception e) {
                // cancel releases whatever has been created so far, then the original exception is
                // rethrown to startRecord.
                cancel();
                throw e;
            }
        }

        /**
         * Moves the video encoder's output into the muxer; at the end of the stream it waits up
         * to about a second for the encoder's last frames.
         */
        @SuppressWarnings("deprecation")
        void drainVideo(boolean endOfStream) {
            // After releaseVideo the encoder is null, so late frame draws and repeated drains
            // return here.
            if (videoEncoder == null) return;
            if (endOfStream) {
                // With an input surface, end of stream is signalled on the encoder itself rather
                // than through a buffer flag.
                videoEncoder.signalEndOfInputStream();
            }
            ByteBuffer[] outputs = videoEncoder.getOutputBuffers();
            int waits = 0;
            while (true) {
                // Zero timeout while recording, so a frame's drain never blocks. At the end each
                // poll waits up to 10000 µs (10 ms).
                int index = videoEncoder.dequeueOutputBuffer(videoInfo, endOfStream ? 10000 : 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // At the end, the loop gives up after 101 empty polls, even if no
                    // end-of-stream buffer has arrived.
                    if (!endOfStream || ++waits > 100) break;
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputs = videoEncoder.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Only the first format is used; the muxer cannot take a new track once it has
                    // started.
                    if (videoTrack == -1) {
                        videoTrack = muxer.addTrack(videoEncoder.getOutputFormat());
                        startMuxerWhenReady();
                    }
                } else if (index >= 0) {
                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Already part of the output format.
                        videoInfo.size = 0;
                    }
                    if (videoInfo.size > 0) {
                        // The sample is copied before releaseOutputBuffer below hands the buffer
                        // back to the codec.
                        writeSample(true, new MediaFrameData(outputs[index], videoInfo));
                    }
                    videoEncoder.releaseOutputBuffer(index, false);
                    // The end-of-stream buffer ends the loop. If it carries no data, the size
                    // check above has already skipped writing it.
                    if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        }

        private void startMuxerWhenReady() {
            // Both tracks must be added before start, because MediaMuxer does not accept addTrack
            // after starting.
            if (muxerStarted || videoTrack == -1 || audioTrack == -1) return;
            muxer.start();
            muxerStarted = true;
            // Queued samples are written in arrival order, with video and audio interleaved as
            // they came in.
            for (Object[] sample : pending) {
                writeSample((Boolean) sample[0], (MediaFrameData) sample[1]);
            }
            pending.clear();
        }

        private void writeSample(boolean video, MediaFrameData frame) {
            if (!muxerStarted) {
                pending.add(new Object[]{video, frame});
                return;
            }
            muxer.writeSampleData(video ? videoTrack : audioTrack, frame.getByteBuffer(),
                    frame.getBufferInfo());
        }

        void stop() {
            // Only the first stop drains and releases; later calls return here.
            if (stopping) return;
            stopping = true;
            // Added before any teardown, so the object is held strongly for the whole shutdown.
            closing.add(this);
            try {
                // A drain error is recorded in failed instead of being thrown, so audio is still
                // shut down and the muxer still closed.
                drainVideo(true);
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            releaseVideo();
            // Video counts as done after this whether or not the drain reached end of stream.
            videoDone = true;
            stopAudio();
            // Usually returns at once, because audioDone is set later by finish().
            finishWhenDone();
        }

        void cancel() {
            // stop already added this recording to closing, so it is not added a second time.
            if (!stopping) {
                closing.add(this);
            }
            cancelled = true;
            stopping = true;
            releaseVideo();
            videoDone = true;
            stopAudio();
            // Without an encoder thread no finish() will come.
            if (audioEncoder == null) {
                audioDone = true;
            }
            finishWhenDone();
        }

        private void stopAudio() {
            // The loop ends after its current pass and then queues end-of-stream; finish()
            // follows on the main thread.
            if (audioEncoder != null) {
                audioEncoder.shutdown();
            }
            // stop runs only on an initialized recorder. An IllegalStateException it throws is
            // logged, and shutdown goes on.
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        private void releaseVideo() {
            if (encoderSurface != EGL14.EGL_NO_SURFACE) {
                // The screen surface is made current first, so the encoder surface is not current
                // when it is destroyed.
                makeCurrent(displaySurface);
                EGL14.eglDestroySurface(eglDisplay, encoderSurface);
                encoderSurface = EGL14.EGL_NO_SURFACE;
            }
            if (videoEncoder != null) {
                try {
                    // stop throws when the codec is not running; release still runs afterwards.
                    videoEncoder.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                videoEncoder.release();
                videoEncoder = null;
            }
            if (inputSurface != null) {
                // Released after the codec and set to null, so a second call skips it.
                inputSurface.release();
                inputSurface = null;
            }
        }

        /**
         * Once video and audio have both ended: closes the file, then reports it (or drops it when
         * cancelled or when nothing could be written).
         */
        private void finishWhenDone() {
            // Reached from stop, cancel, finish and failure; the rest runs only when both flags
            // are set.
            if (!videoDone || !audioDone) return;
            closing.remove(this);
            if (audioEncoder != null) {
                audioEncoder.release(true);
                audioEncoder = null;
            }
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
            boolean written = false;
            if (muxer != null) {
                try {
                    if (muxerStarted) {
                        // stop writes the file's index. If it throws, written stays false and the
                        // file is treated as failed.
                        muxer.stop();
                        // A file counts as written only when the muxer both started and stopped,
                        // no drain failed and the recording was not cancelled.
                        written = !failed && !cancelled;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                muxer.release();
                muxer = null;
            }
            // A newer recording in the field is left untouched.
            if (recording == this) {
                recording = null;
            }
            if (!written && recording == null) {
                // A dropped or failed recording leaves no partial file behind, unless a newer
                // recording already writes to the same file.
                recordFile.delete();
            }
            if (cancelled) {
                return;
            }
            if (callBackEvent != null) {
                if (written) {
                    callBackEvent.stopRecordFinish(recordFile);
                } else {
                    // Reached when the muxer never started (a track format never arrived), the
                    // drain failed or stop threw.
                    callBackEvent.recordError("录制失败！");
                }
            }
        }

        @Override
        public void finish() {
            audioDone = true;
            finishWhenDone();
        }

        @Override
        public void failure(String des) {
            // A failure after cancel is ignored, because cancel has already handled the shutdown.
            if (cancelled) return;
            // The encoder thread has ended, so there is no finish() to wait for.
            audioDone = true;
            // Read before any state changes. If a stop already ran, video is released and the
            // audio shutdown was already requested.
            boolean wasStopping = stopping;
            if (recording == this) {
                recording = null;
                handler.removeCallbacks(duringUpdate);
            }
            // Marked cancelled so finishWhenDone drops the file without sending its own callback;
            // the error is reported just below instead.
            cancelled = true;
            if (!wasStopping) {
                releaseVideo();
                videoDone = true;
                stopAudio();
            }
            finishWhenDone();
            if (callBackEvent != null) {
                callBackEvent.recordError(des);
            }
        }

        @Override
        public int formatConfirm(MediaFormat format) {
            // Adds the audio track only once. A later format, or one that arrives after cancel,
            // returns the current index (or -1) without touching the muxer.
            if (!cancelled && audioTrack == -1 && muxer != null) {
                audioTrack = muxer.addTrack(format);
                startMuxerWhenReady();
            }
            return audioTrack;
        }

        @Override
        public void frameAvailable(MediaFrameData mediaFrameData) {
            // Audio frames that arrive before the track exists, or after cancel, are dropped
            // rather than queued.
            if (cancelled || muxer == null || audioTrack == -1) return;
            writeSample(false, mediaFrameData);
        }
    }
}
