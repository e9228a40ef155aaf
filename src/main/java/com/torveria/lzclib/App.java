package com.torveria.lzclib;

import android.app.Application;

import com.torveria.lzclib.Helper.LzcLibInit;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, so the library is set up with default Config values before any
        // activity starts.
        LzcLibInit.initApp(this, new LzcLibInit.Config());
    }
}
