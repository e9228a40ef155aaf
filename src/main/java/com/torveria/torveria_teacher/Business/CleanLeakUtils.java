/*
 * Breaks references that system-owned objects still hold to an activity, by reading and clearing
 * their private fields through reflection. Both methods clear a field only when its value is the
 * given context or activity, so views of another screen stay attached. Any reflection failure is
 * swallowed and leaves the object as it was. Both are meant to run while the activity is being
 * destroyed.
 */
package com.torveria.torveria_teacher.Business;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops the references that system singletons keep to a destroyed activity.
 */
public class CleanLeakUtils {

    /** Clears the input method manager's views that still belong to destContext. */
    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The three fields are tried one at a time, so a field missing on one system version does
        // not stop the others from being cleared.
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object view = field.get(imm);
                // The contexts are compared by identity, so a view that belongs to a different,
                // still-live window is left alone.
                if (view instanceof View && ((View) view).getContext() == destContext) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // field absent on this system version
            }
        }
    }

    /** Huawei's GestureBoostManager keeps the last activity in a static field. */
    public static void fixHuaWeiMemoryLeak(Activity activity) {
        try {
            Class<?> managerClass = Class.forName("android.gestureboost.GestureBoostManager");
            Field instanceField = managerClass.getDeclaredField("sGestureBoostManager");
            instanceField.setAccessible(true);
            Object manager = instanceField.get(null);
            Field contextField = managerClass.getDeclaredField("mContext");
            contextField.setAccessible(true);
            // A null static instance, or one holding any other context, is left untouched.
            if (manager != null && contextField.get(manager) == activity) {
                contextField.set(manager, null);
            }
        } catch (Throwable ignored) {
            // not a Huawei system
        }
    }
}
