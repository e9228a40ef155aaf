package com.torveria.lzclib;

import android.app.Application;

import com.torveria.lzclib.Helper.LzcLibInit;
import com.torveria.lzclib.Helper.ShareManager;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, so the library is set up with default Config values before any
        // activity starts.
        LzcLibInit.initApp(this, new LzcLibInit.Config());
        // Weibo and WeChat are registered once with the app ids of the manifest.
        ShareManager.initShare(getApplicationContext(), true, true);
    }
}
