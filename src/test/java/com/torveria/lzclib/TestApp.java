package com.torveria.lzclib;

import com.facebook.soloader.SoLoader;

/**
 * The application Robolectric runs in place of App: SoLoader has no native library folder here,
 * so it is put in test mode before App sets the library up.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
