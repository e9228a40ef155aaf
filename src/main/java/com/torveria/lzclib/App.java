package com.torveria.lzclib;

import android.app.Application;

import com.torveria.lzclib.Helper.LzcLibInit;
import com.torveria.lzclib.Helper.ShareManager;
import com.torveria.torveria_teacher.Helper.CrashHandle;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process, so the library is set up with default Config values before any
        // activity starts.
        LzcLibInit.initApp(this, new LzcLibInit.Config());
        // Weibo and WeChat are registered once with the app ids of the manifest.
        ShareManager.initShare(getApplicationContext(), true, true);
        // A crash writes its report, which the next start sends.
        new CrashHandle().init(getApplicationContext());
    }
}
