/*
 * Runs for every test before App's own start-up: SoLoader is put in test mode, then the static
 * helper field of LzcDbHelper and the instance field of MyDbHelper are set to null by reflection,
 * so App.onCreate, called last, finds neither singleton set.
 */
package com.torveria.lzclib;

import com.facebook.soloader.SoLoader;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.torveria_teacher.Helper.MyDbHelper;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs in place of App: SoLoader has no native library folder here,
 * so it is put in test mode before App sets the library up. Each test gets a new application, as
 * a new process would: the database helpers still open on the last test's files are dropped.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            // Fields are found by the exact names written here; if one is renamed,
            // getDeclaredField throws, and the catch turns that into an IllegalStateException that
            // stops the application from starting.
            Field helper = LzcDbHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
            Field history = MyDbHelper.class.getDeclaredField("instance");
            history.setAccessible(true);
            history.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
