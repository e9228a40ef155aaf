/*
 * Keeps the screen's pixel size and density in static fields once init_srceen_data has run with an
 * activity. It also dims and restores an activity's window by setting the window's alpha.
 */
package com.torveria.lzclib.Data;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's size and density, read once from an activity, and the dimming behind sheets.
 */
public class ScreenData {
    /**
     * These are 0 until init_srceen_data runs, and they keep the values read at that time even if
     * the display changes later.
     */
    public static int widthPX;
    public static int heightPX;
    public static float density;

    public static void init_srceen_data(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        widthPX = metrics.widthPixels;
        heightPX = metrics.heightPixels;
        density = metrics.density;
    }

    /** Dims the activity's window behind a sheet. */
    public static void DownScreenColor(Activity activity) {
        setAlpha(activity, 0.5f);
    }

    /** Restores the window's brightness after a sheet closes. */
    public static void UpScreenColor(Activity activity) {
        setAlpha(activity, 1f);
    }

    private static void setAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Window alpha applies to the whole window, so 0.5 makes its content half transparent, and
        // 1 undoes that.
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
