/*
 * Owns at most one android.hardware.Camera and drives it as a preview source for a SurfaceTexture.
 * initCamera stores the texture, then either opens the camera at once or waits for the permission
 * result that the owner forwards to onRequestPermissionsDo. Every open goes through openCamera,
 * which releases the previous camera, picks preview size, frame rate and focus mode, and reports
 * the outcome and the upright video size through CallBackEvent. freeCameraResource releases the
 * camera and forgets the texture until initCamera is called again. No field is synchronized, so
 * calls belong on one thread.
 */
package com.torveria.torveria_teacher.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Opens the back (position 0) or front (position 1) camera onto a SurfaceTexture, asks for the
 * camera and microphone permissions when needed, and does tap-to-focus and exposure. Sizes are
 * reported upright: the video width is the short side.
 */
public class CameraManager {

    /**
     * Set by the owner through setEvent. Every call site checks it for null, so leaving it unset
     * is allowed and the results are simply not delivered.
     */
    public interface CallBackEvent {
        void openCameraSuccess(int cameraPosition);

        void openCameraFailure(int cameraPosition);

        void onPhotoSizeChange(int width, int height);

        void onVideoSizeChange(int width, int height);
    }

    private static final int REQUEST_PERMISSION = 0x3301;
    /**
     * Both permissions are requested together, but only the camera grant decides whether the
     * camera opens.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Longest preview side tried; the recording is 960 on its long side.
     */
    private static final int MAX_PREVIEW_LONG_SIDE = 1920;

    private final Activity activity;
    private CallBackEvent event;
    private Camera camera;
    /**
     * 0 selects a back-facing camera and 1 a front-facing one. openCamera takes the first camera
     * of that facing.
     */
    private int cameraPosition = 0;
    /**
     * The last value passed to setDisplayOrientation. openCamera uses it to swap width and height,
     * and focusToRect uses it to map touches back to sensor coordinates.
     */
    private int displayOrientation = 0;
    /**
     * Kept so that a later permission grant or a camera switch can reopen onto the same target.
     * null means there is no preview target.
     */
    private SurfaceTexture surfaceTexture;
    private int videoWidth, videoHeight, fps;
    /**
     * True when the opened camera lists FOCUS_MODE_AUTO, which focusToRect needs; it is recomputed
     * on every open.
     */
    private boolean autoFocus = false;

    public CameraManager(Activity activity) {
        this.activity = activity;
    }

    public void setEvent(CallBackEvent event) {
        this.event = event;
    }

    /**
     * Opens the current camera onto the texture, or asks for the permissions first; the answer
     * comes back through onRequestPermissionsDo.
     */
    public void initCamera(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        // Only the camera permission is checked here. If it is already granted, a missing
        // microphone permission is not requested.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous. The activity must pass its onRequestPermissionsResult
            // to onRequestPermissionsDo, or the camera never opens.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION);
            return;
        }
        openCamera();
    }

    public void onRequestPermissionsDo(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) return;
        // The loop runs over the shorter of the two arrays, so it never indexes past either. The
        // first CAMERA entry decides and returns, so any later duplicate is ignored.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])) {
                // A grant that arrives after freeCameraResource has cleared the texture falls
                // through and is reported as a failure, since there is nothing to open onto.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && surfaceTexture != null) {
                    openCamera();
                } else if (event != null) {
                    event.openCameraFailure(cameraPosition);
                }
                return;
            }
        }
    }

    /**
     * Switches between the back and the front camera, when the device has both.
     */
    public void changeCamera() {
        // With fewer than two cameras, or no texture yet, the position stays as it was and nothing
        // is reopened.
        if (surfaceTexture == null || Camera.getNumberOfCameras() < 2) return;
        // The position flips before the open, so if the new facing is missing, openCameraFailure
        // reports the new position and the old camera has already been released.
        cameraPosition = cameraPosition == 0 ? 1 : 0;
        openCamera();
    }

    public void freeCameraResource() {
        releaseCamera();
        // After this, changeCamera does nothing, and a late permission grant is reported as
        // openCameraFailure instead of opening a camera.
        surfaceTexture = null;
    }

    public boolean isOpenCamera() {
        return camera != null;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Highest preview frame rate of the chosen range, in frames per 1000 seconds.
     */
    public int getFps() {
        return fps;
    }

    /**
     * Frames reach the encoder through its input surface.
     */
    public int getColorFormat() {
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    }

    /**
     * Front camera: exposure compensation raised halfway to its maximum; otherwise back to 0.
     */
    public void setExposure(boolean enable) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Integer division: a maximum of 12 gives 6 and a maximum of 3 gives 1. When the
            // maximum is 0 or 1, enabling sets 0, which is the same as disabled.
            parameters.setExposureCompensation(enable
                    ? parameters.getMaxExposureCompensation() / 2 : 0);
            // The camera rejects unsupported values with a RuntimeException. It is caught here, so
            // a failed adjustment leaves the preview running.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses and meters on the point (x, y) of the surface view and shows focusView there until
     * the camera has focused.
     */
    public void focusToRect(int x, int y, final View focusView, SurfaceView surfaceView) {
        // A view of zero size would collapse the scale and leave the matrix with no inverse, so
        // taps are ignored until layout has happened.
        if (camera == null || surfaceView.getWidth() == 0 || surfaceView.getHeight() == 0) return;
        // Camera areas run from -1000 to 1000 in the sensor's orientation: map the view point back
        // through mirror, turn and scale.
        Matrix matrix = new Matrix();
        // Forward chain from camera-area units to view pixels: mirror for the front camera, turn
        // by the display orientation, scale 2000 units to the view size, then move the origin to
        // the view centre. With a back camera at 90 degrees on a 1080x1920 view, a tap at (540,
        // 960) maps to area point (0, 0).
        matrix.setScale(cameraPosition == 1 ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(surfaceView.getWidth() / 2000f, surfaceView.getHeight() / 2000f);
        matrix.postTranslate(surfaceView.getWidth() / 2f, surfaceView.getHeight() / 2f);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // A 100-pixel square around the tap. On a 1080-pixel-wide view, 100 pixels across is about
        // 185 area units (100 × 2000 / 1080) along the matching sensor axis.
        RectF area = new RectF(x - 50, y - 50, x + 50, y + 50);
        // mapRect stores the bounding box of the mapped corners, so after a 90-degree turn the
        // result is still axis-aligned, with its sides swapped.
        inverse.mapRect(area);
        // Clamping keeps a tap near an edge inside the legal range. The area shrinks rather than
        // shifting, so a left edge of -1040 becomes -1000.
        Rect rect = new Rect(clamp(area.left), clamp(area.top), clamp(area.right),
                clamp(area.bottom));

        try {
            // Stops any focus scan still in progress before the new areas are set.
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            // 1000 is the largest weight a Camera.Area accepts. With only one area, the weight has
            // no relative effect.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
            // Focus and metering areas are set only when the camera reports room for at least one.
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            // Replaces continuous video focus with single auto focus, so the autoFocus call below
            // runs one scan on the chosen area. The mode stays auto until openCamera runs again.
            // On a camera without auto mode, setParameters throws and the catch hides the marker.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);

            // Adds the surface view's position, so the marker is placed in the coordinates of the
            // surface view's parent. A marker not yet measured (width 0) has its corner at the tap
            // instead of its centre.
            focusView.setX(surfaceView.getX() + x - focusView.getWidth() / 2f);
            focusView.setY(surfaceView.getY() + y - focusView.getHeight() / 2f);
            focusView.setVisibility(View.VISIBLE);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    focusView.setVisibility(View.INVISIBLE);
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            focusView.setVisibility(View.INVISIBLE);
        }
    }

    private static int clamp(float value) {
        // The value is clamped before the cast, so fractions truncate toward zero: -999.7 becomes
        // -999 and 1000.4 becomes 1000.
        return (int) Math.max(-1000, Math.min(1000, value));
    }

    private void openCamera() {
        // Releasing first means at most one camera is ever open. A failed reopen leaves no camera
        // at all, not the old one.
        releaseCamera();
        // -1 remains when no camera has the wanted facing; otherwise the loop keeps the lowest
        // matching id.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int facing = cameraPosition == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            if (event != null) event.openCameraFailure(cameraPosition);
            return;
        }
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();

            // choosePreviewSize always returns an element of this list. If the list is empty,
            // get(0) throws inside the try and the failure is reported as openCameraFailure.
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            int[] range = chooseFpsRange(parameters.getSupportedPreviewFpsRange());
            if (range != null) {
                parameters.setPreviewFpsRange(range[0], range[1]);
                // Range values are frames per second times 1000, so 30 fps is stored as 30000. The
                // fallback multiplies the plain frame rate to keep the same scale.
                fps = range[1];
            } else {
                fps = parameters.getPreviewFrameRate() * 1000;
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Computed before the mode changes below, so the flag describes the camera's support
            // rather than the mode chosen here.
            autoFocus = focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            // Continuous video focus is used only when offered; otherwise the camera keeps its
            // default mode.
            if (focusModes != null
                    && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // All choices go in one call. If the camera rejects any of them, the catch releases
            // the camera and reports failure.
            camera.setParameters(parameters);

            // The display orientation also turns (and for the front camera mirrors) the
            // SurfaceTexture's transform, so the frames arrive upright in GL.
            displayOrientation = displayOrientation(info);
            camera.setDisplayOrientation(displayOrientation);

            // The preview size is in sensor orientation (landscape); upright the short side is
            // the width.
            boolean turned = displayOrientation % 180 != 0;
            // Example: a 1280x720 preview with orientation 90 gives videoWidth 720 and videoHeight
            // 1280. At 0 or 180 degrees it stays 1280x720.
            videoWidth = turned ? size.height : size.width;
            videoHeight = turned ? size.width : size.height;
            // Raised before the preview starts, so if setPreviewTexture or startPreview then
            // fails, the listener has already had onVideoSizeChange before openCameraFailure
            // arrives.
            if (event != null) event.onVideoSizeChange(videoWidth, videoHeight);

            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            if (event != null) event.openCameraFailure(cameraPosition);
            return;
        }
        // Called outside the try, so an exception thrown by the listener itself reaches the caller
        // instead of being turned into openCameraFailure.
        if (event != null) event.openCameraSuccess(cameraPosition);
    }

    private void releaseCamera() {
        if (camera != null) {
            // cancelAutoFocus and stopPreview can throw when the camera is in a bad state. release
            // still runs afterwards, so the handle is freed and the field becomes null either way.
            try {
                camera.cancelAutoFocus();
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * The size whose long-to-short ratio is nearest the screen's, the larger one on a tie, with
     * the long side at most MAX_PREVIEW_LONG_SIDE.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The screen ratio is the long side over the short side, so portrait and landscape give
        // the same value. Math.max(1, …) avoids dividing by zero.
        float screenRatio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        Camera.Size best = null;
        float bestDiff = 0;
        for (Camera.Size size : sizes) {
            int longSide = Math.max(size.width, size.height);
            // Sizes over the limit are skipped. If every size is over it, best stays null and the
            // first listed size is used.
            if (longSide > MAX_PREVIEW_LONG_SIDE) continue;
            float diff = Math.abs((float) longSide / Math.min(size.width, size.height) - screenRatio);
            // A difference within 0.01 of the best counts as a tie, and the larger area wins. On a
            // 1080x2160 screen (ratio 2.0), 1280x720 and 1920x1080 both differ by 0.222, so
            // 1920x1080 is kept.
            if (best == null || diff < bestDiff - 0.01f || (diff <= bestDiff + 0.01f
                    && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /**
     * The range with the highest maximum, and of those the highest minimum.
     */
    private static int[] chooseFpsRange(List<int[]> ranges) {
        int[] best = null;
        // Returns null for both a null list and an empty one; openCamera then falls back to
        // getPreviewFrameRate.
        if (ranges == null) return null;
        for (int[] range : ranges) {
            // Example: among [15000,30000], [30000,30000] and [7500,24000], the top value 30000
            // ties between the first two, so the higher minimum picks [30000,30000].
            if (best == null || range[1] > best[1] || (range[1] == best[1] && range[0] > best[0])) {
                best = range;
            }
        }
        return best;
    }

    /**
     * The turn that shows the camera upright on the current display (Camera.setDisplayOrientation
     * documentation); the front camera's preview is mirrored, so its turn counts the other way.
     */
    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        // The display rotation in degrees; any value not listed stays 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor orientation 270 with display rotation 0 gives (360 - 270 %
            // 360) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back example: sensor orientation 90 with display rotation 90 gives (90 - 90 + 360) % 360
        // = 0. Adding 360 keeps the result from going negative.
        return (info.orientation - degrees + 360) % 360;
    }
}
