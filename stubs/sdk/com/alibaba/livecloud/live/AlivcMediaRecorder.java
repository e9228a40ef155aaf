// Stand-in for Alibaba live recorder's AlivcMediaRecorder: the camera and the RTMP push are a
// device service that is not here, so this keeps the recorder's state instead: the options of the
// last prepare (camera facing, watermark...), prepared, the push URL and whether it is pushing,
// the camera and zoom, released. The listeners are called on the main thread when the
// state changes: onDeviceAttach when prepare opens the camera, onSessionAttach when a push starts
// on a prepared recorder (startRecord may come before or after prepare), onSessionDetach when it
// stops, onDeviceDetach when reset or release closes the camera. A push to an empty URL fails with
// error -22. reportError and reportNetworkBusy pass on what the network would report.
package com.alibaba.livecloud.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class AlivcMediaRecorder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AlivcRecordReporter reporter = new AlivcRecordReporter();
    private OnRecordStatusListener recordStatusListener;
    private OnNetworkStatusListener networkStatusListener;
    private OnLiveRecordErrorListener recordErrorListener;

    private Map<String, Object> config = new HashMap<>();
    private int cameraFacing;
    private float zoom = 1f;
    private boolean prepared;
    private boolean pushRequested;
    private boolean sessionAttached;
    private boolean released;
    private String pushUrl;

    AlivcMediaRecorder() {
    }

    /**
     * The context is ignored and nothing is set up, unlike the real recorder, which initialises
     * itself here.
     */
    public void init(Context context) {
    }

    public void setOnRecordStatusListener(OnRecordStatusListener listener) {
        recordStatusListener = listener;
    }

    public void setOnNetworkStatusListener(OnNetworkStatusListener listener) {
        networkStatusListener = listener;
    }

    public void setOnRecordErrorListener(OnLiveRecordErrorListener listener) {
        recordErrorListener = listener;
    }

    public void prepare(Map<String, Object> options, Surface surface) {
        checkNotReleased();
        config = new HashMap<>(options);
        Object facing = options.get("camera-facing");
        cameraFacing = facing instanceof Integer ? (Integer) facing : 0;
        if (!prepared) {
            prepared = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (recordStatusListener != null) {
                        recordStatusListener.onDeviceAttach();
                    }
                }
            });
        }
        attachSession();
    }

    /** The preview is not drawn here. */
    public void setPreviewSize(int width, int height) {
    }

    public void startRecord(String url) {
        checkNotReleased();
        if (TextUtils.isEmpty(url)) {
            reportError(-22);
            return;
        }
        pushUrl = url;
        pushRequested = true;
        attachSession();
    }

    public void stopRecord() {
        pushRequested = false;
        if (sessionAttached) {
            sessionAttached = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (recordStatusListener != null) {
                        recordStatusListener.onSessionDetach();
                    }
                }
            });
        }
    }

    public void reset() {
        stopRecord();
        if (prepared) {
            prepared = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (recordStatusListener != null) {
                        recordStatusListener.onDeviceDetach();
                    }
                }
            });
        }
    }

    public void release() {
        reset();
        released = true;
    }

    public void switchCamera() {
        cameraFacing = cameraFacing == 0 ? 1 : 0;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /** There is no lens to focus. */
    public void autoFocus(float x, float y) {
    }

    /** The device features the flags switch (the camera's) are not here. */
    public void removeFlag(int flag) {
    }

    public AlivcRecordReporter getRecordReporter() {
        return reporter;
    }

    /** What the push connection reports when it fails, e.g. -101 for a bad network. */
    public void reportError(final int errorCode) {
        post(new Runnable() {
            @Override
            public void run() {
                if (recordErrorListener != null) {
                    recordErrorListener.onError(errorCode);
                }
            }
        });
    }

    /** What the push connection reports when the network cannot keep up. */
    public void reportNetworkBusy() {
        post(new Runnable() {
            @Override
            public void run() {
                if (networkStatusListener != null) {
                    networkStatusListener.onNetworkBusy();
                }
            }
        });
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isRecording() {
        return sessionAttached;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public float getZoom() {
        return zoom;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public boolean isReleased() {
        return released;
    }

    private void attachSession() {
        if (prepared && pushRequested && !sessionAttached) {
            sessionAttached = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (recordStatusListener != null) {
                        recordStatusListener.onSessionAttach();
                    }
                }
            });
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("recorder released");
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
