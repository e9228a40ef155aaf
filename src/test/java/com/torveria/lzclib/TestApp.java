package com.torveria.lzclib;

import com.facebook.soloader.SoLoader;
import com.torveria.lzclib.Helper.LzcDbHelper;

import java.lang.reflect.Field;

/**
 * The application Robolectric runs in place of App: SoLoader has no native library folder here,
 * so it is put in test mode before App sets the library up. Each test gets a new application, as
 * a new process would: the database helper still open on the last test's files is dropped.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field helper = LzcDbHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
