/*
 * Reads facts about the device and the app for the rest of the library, such as the status bar
 * height that DialogUtil pads with. Each lookup falls back to a neutral value instead of throwing.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.UUID;

public class DeviceUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the system has no such resource, and the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives 0 here and "" for the name, not an exception.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /** An id made once for this installation and kept in its preferences. */
    public static String getDeviceUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("lzc_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        // Only the first call writes; since the id lives only in these preferences, it lasts until
        // the app's data is cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** Maker, model and system version of the device. */
    public static String getPhoneMessage() {
        return "brand:" + Build.BRAND + ";model:" + Build.MODEL + ";manufacturer:" + Build.MANUFACTURER
                + ";android:" + Build.VERSION.RELEASE + ";sdk:" + Build.VERSION.SDK_INT;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
