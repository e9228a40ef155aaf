/*
 * Becomes the handler for uncaught exceptions on every thread, appends a report of each crash to a
 * file in the app's external files directory, then calls the subclass's restartApp. init must run
 * first: it captures the application context used by the report and by restartApp, and the handler
 * that was installed before. If saving or restarting throws, the crash goes to that earlier
 * handler instead.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes a report to getExternalFilesDir(null)/error_file/error.txt
 * (the start screen sends that file to the server and deletes it), then hands on to restartApp.
 * Install with init(context).
 */
public abstract class MyCrashhandle implements Thread.UncaughtExceptionHandler {
    protected Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** Makes this the handler of uncaught exceptions of every thread. */
    public void init(Context context) {
        // The application context, so the process-wide handler never holds an Activity.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped when this handler is already installed, so a second init cannot make
        // defaultHandler point back to this and loop.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract void restartApp(Context context);

    /** The report file; reports of several crashes follow one another in it. */
    public static File getErrorFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Null when external storage is unavailable, and then no report is written.
        return dir == null ? null : new File(dir.getPath() + "/error_file/error.txt");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // saveError catches its own exceptions, so the fallback below mostly runs when
            // restartApp throws.
            saveError(thread, ex);
            restartApp(context);
        } catch (Throwable e) {
            // Without an earlier handler the crash ends here and the thread simply terminates.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    private void saveError(Thread thread, Throwable ex) {
        File file = getErrorFile(context);
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // Opened in append mode, so each crash's report follows the earlier ones.
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                // Locale.US keeps the timestamp digits and format the same on every device.
                out.write("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n");
                out.write("version: " + DeviceUtil.getVersionName(context) + " (" + DeviceUtil.getVersionCode(context) + ")\n");
                out.write("device: " + DeviceUtil.getPhoneMessage() + "\n");
                out.write("thread: " + thread.getName() + "\n");
                out.write(trace.toString());
                out.write("\n");
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
