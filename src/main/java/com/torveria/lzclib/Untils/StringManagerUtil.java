/*
 * Static helpers for strings: null checks, pattern checks for whole numbers and mobile numbers,
 * raw resource text, resource Uris, a per-instance context tag, and MD5 or HMAC-SHA256 digests as
 * lowercase hex. Both digests go through hex and turn any failure into IllegalStateException,
 * while the raw reader turns failure into an empty string.
 */
package com.torveria.lzclib.Untils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * String checks, hashing and resource text used across the library and the app.
 */
public class StringManagerUtil {
    /**
     * At most 18 digits, so every match fits in a long, whose limit has 19 digits; "-42" matches,
     * "+42" and "4.2" do not.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d{1,18}");
    /**
     * Exactly 11 digits with 1 first; spaces, dashes or a country prefix make it fail.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    /** True for null or "". */
    public static boolean CheckNull(String s) {
        return s == null || s.length() == 0;
    }

    /** Null becomes "", so the result is safe for setText. */
    public static String CheckEmpty(String s) {
        return s == null ? "" : s;
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for a whole number that Long.valueOf can parse. */
    public static boolean VerifyNumber(String s) {
        return s != null && NUMBER.matcher(s).matches();
    }

    /** True for an 11-digit mobile number starting with 1. */
    public static boolean VerifyPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static String getStringFromRaw(Context context, int rawResId) {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end. The bytes are decoded only once, at the end, so a
            // multi-byte character split across two 4096-byte chunks still comes out whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Uri resToUri(int resId, Resources resources) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(resId)
                + "/" + resources.getResourceTypeName(resId) + "/" + resources.getResourceEntryName(resId));
    }

    /** A tag that tells one screen (context instance) from another. */
    public static String getContextTag(Context context) {
        // identityHashCode ignores any overridden hashCode, so the tag, of the form ClassName@hex,
        // follows the instance itself.
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    public static String md5(String s) {
        try {
            // A null s fails in getBytes inside the try, so it also comes back as
            // IllegalStateException.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String HmacSHA256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null key makes SecretKeySpec throw, which is rethrown as IllegalStateException
            // like any other failure.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return hex(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0..255, so -1 prints "ff", not "ffffffff"; %02x
            // pads 10 to "0a", giving 32 characters for MD5 and 64 for HMAC-SHA256.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
