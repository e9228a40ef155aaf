/*
 * Reads and writes single values in one private preferences file, opened afresh on every call. put
 * picks the editor method from the runtime type of value and saves with apply; get picks the
 * matching getter from defaultValue, so callers must read a key with a default of the same type
 * they wrote.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences stored by the type of the value (String, Integer, Boolean, Float, Long) and read
 * back by the type of the default.
 */
public class SharedPreferencesUtil {
    /**
     * Every caller shares this one preferences file, so keys must be unique across the app.
     */
    private static final String FILE_NAME = "lzc_share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored through toString, e.g. a Double 1.5 becomes "1.5" and reads
            // back only as a String; a null value removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate get already sees the new value.
        editor.apply();
    }

    /**
     * The value of key as the type of defaultValue; defaultValue when it is absent or was stored
     * as another type.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        try {
            if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
            // A String, a null or any other type of default reads the key as a String, e.g. a
            // Double default 2.0 looks up with "2.0".
            return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
