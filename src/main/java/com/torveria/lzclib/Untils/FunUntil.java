/*
 * Static helpers for Android chores: loading images into a Fresco SimpleDraweeView with optional
 * downscaling, evicting Fresco caches, showing and hiding the soft keyboard, telling whether a
 * package's process is on screen, launching the package installer and placing text on a canvas.
 * The methods share no state and work through system services or Fresco's global image pipeline,
 * so Fresco must be initialised before the image and cache methods run. The String and File
 * overloads turn their argument into a Uri and forward to the Uri versions.
 */
package com.torveria.lzclib.Untils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.List;

public class FunUntil {

    /**
     * Parses url and forwards to the Uri overload; when StringManagerUtil.CheckNull(url) is true
     * nothing is loaded and the view keeps whatever it already shows.
     */
    public static void loadImg(int width, int height, SimpleDraweeView view, String url) {
        if (StringManagerUtil.CheckNull(url)) {
            return;
        }
        loadImg(width, height, view, Uri.parse(url));
    }

    /** Loads uri into view through Fresco, decoded at about width x height. */
    public static void loadImg(int width, int height, SimpleDraweeView view, Uri uri) {
        // A null uri or view is a silent no-op rather than an exception.
        if (uri == null || view == null) {
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing applies only when both sides are positive, so passing 0 for either, as in (0,
        // 200), decodes the image at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        // Handing over the view's old controller lets Fresco reuse it; auto-play starts animated
        // images without the caller starting them.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(builder.build())
                .setAutoPlayAnimations(true)
                .build();
        view.setController(controller);
    }

    /**
     * Does nothing when view is null or the service is missing; flag 0 hides the keyboard even if
     * it was shown explicitly.
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first because the input method attaches to the focused view;
            // SHOW_IMPLICIT is a request the system may decline.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Empties Fresco's memory and disk caches. */
    public static void clearFrescoCache() {
        Fresco.getImagePipeline().clearCaches();
    }

    /** Evicts the cached image of uri, so its next load fetches it again. */
    public static void clearFrescoCache(Uri uri) {
        if (uri != null) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
    }

    /** True when a process of packageName is running and showing a screen. */
    public static boolean isProcessesWork(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list both end in false.
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            // Lower importance means further in front, so IMPORTANCE_FOREGROUND and
            // IMPORTANCE_VISIBLE pass while service or cached processes do not.
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // The receiver's own process is always there; it counts only while it shows a screen.
                if (packageName.equals(info.processName)
                        && info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Asks the installer to install the package at uri (a FileProvider uri). */
    public static void openApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open a content uri it does not own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Wraps apk in a file-scheme Uri and forwards to the Uri overload.
     */
    public static void openApk(Context context, File apk) {
        openApk(context, Uri.fromFile(apk));
    }

    /** The baseline y that centres text drawn with paint in a canvas of canvasHeight. */
    public static float calcCenterTextY(Paint paint, int canvasHeight) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so their mean is the offset from baseline to
        // the glyphs' middle; with canvasHeight 100, ascent -30 and descent 10 the result is 50 -
        // (-20 / 2) = 60.
        return canvasHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }
}
