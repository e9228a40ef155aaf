/*
 * Robolectric tests for data kept between runs. They cover LzcDbHelper's object and string
 * records, SaveData on top of them, SharedPreferencesUtil's typed reads, and MyCrashhandle's crash
 * report file. A process restart is imitated by closing and clearing LzcDbHelper's static helper,
 * so the next call reopens the database from disk. The crash test installs the handler, throws
 * through it, and restores the previous default handler whatever happens.
 */
package com.torveria.lzclib;

import android.app.Application;
import android.content.Context;

import com.torveria.lzclib.Data.SaveData;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.MyCrashhandle;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.torveria_teacher.Data.ServerData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** The stores the app keeps between runs, and the crash report. */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Closes the open helper, if there is one, and clears the static field by reflection, so later
     * reads cannot be answered from the old instance.
     */
    private static void newProcess() throws Exception {
        Field f = LzcDbHelper.class.getDeclaredField("helper");
        f.setAccessible(true);
        LzcDbHelper h = (LzcDbHelper) f.get(null);
        if (h != null) h.close();
        f.set(null, null);
    }

    @Test
    public void savedObjectsAndStringsSurviveANewProcess() throws Exception {
        // The two JSON fields, serverHome and serverName, are what the later reads check.
        ServerData server = (ServerData) new ServerData().resolveData(new JSONObject("{\"serverHome\":\"s.example\",\"serverName\":\"Town\"}"));
        // ApplicationData.setServerData / getServerData
        LzcDbHelper.saveDataToDB(app, server, "serverData");
        // LunchActivity's launch image: the tag comes first for strings
        LzcDbHelper.saveDataToDB(app, "launchImg", "http://a.example/l.jpg");
        // The same tag now holds a string alongside the object, kept apart by data type. Clearing
        // the Serializable record below leaves this string in place.
        LzcDbHelper.saveDataToDB(app, "serverData", "text under the same tag");
        // held is created before the restart and reloaded after it, and it must still give back
        // the saved server home.
        SaveData<ServerData> held = new SaveData<>(server);
        newProcess();
        assertEquals("Town", ((ServerData) LzcDbHelper.getSerializableFromDB(app, "serverData")).getServerName());
        assertEquals("http://a.example/l.jpg", LzcDbHelper.getDataFromDb(app, "launchImg"));
        held.reload();
        assertEquals("s.example", held.get().getServerHome());
        // After clear, held returns null.
        held.clear();
        assertNull(held.get());
        // Saving again under the same tag must replace the string, as the read that follows shows.
        LzcDbHelper.saveDataToDB(app, "launchImg", "http://a.example/2.jpg");
        assertEquals("http://a.example/2.jpg", LzcDbHelper.getDataFromDb(app, "launchImg"));
        LzcDbHelper.clearData(app, "serverData", LzcDbHelper.DATA_TYPE.Data_Type_Serializable);
        assertNull(LzcDbHelper.getSerializableFromDB(app, "serverData"));
        assertEquals("text under the same tag", LzcDbHelper.getDataFromDb(app, "serverData"));
        // A tag that was never saved reads back as null rather than failing.
        assertNull(LzcDbHelper.getSerializableFromDB(app, "userWrapper"));
    }

    @Test
    public void preferencesComeBackAsTheTypeOfTheDefault() {
        // LunchActivity.clearAllCache and uploadDev, LoginActivity's user name
        assertEquals(-2, SharedPreferencesUtil.get(app, "version", -2));
        SharedPreferencesUtil.put(app, "version", 7);
        assertEquals(7, SharedPreferencesUtil.get(app, "version", -2));
        assertEquals(false, SharedPreferencesUtil.get(app, "haveUploadDev", false));
        SharedPreferencesUtil.put(app, "haveUploadDev", true);
        assertEquals(true, SharedPreferencesUtil.get(app, "haveUploadDev", false));
        assertEquals("", SharedPreferencesUtil.get(app, "username", ""));
        SharedPreferencesUtil.put(app, "username", "13800000000");
        assertEquals("13800000000", SharedPreferencesUtil.get(app, "username", ""));
        // a value stored as another type gives the default, not a ClassCastException
        assertEquals(-2, SharedPreferencesUtil.get(app, "username", -2));
    }

    @Test
    public void crashWritesTheReportLunchActivityUploadsThenRestarts() {
        final Context[] restarted = new Context[1];
        MyCrashhandle handle = new MyCrashhandle() {
            @Override
            public void restartApp(Context context) {
                restarted[0] = context;
            }
        };
        // The previous default handler is saved and then restored in finally, so the handler
        // installed by init does not outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // init installs the handler as the thread default. The next line fetches it and calls
            // it directly, instead of letting an exception really go uncaught.
            handle.init(app);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom at start"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // the path LunchActivity.upLoadError reads
        File errorFile = new File(app.getExternalFilesDir(null).getPath() + "/error_file/error.txt");
        // The report must hold both the exception line and a stack frame from this test class, so
        // the stack trace is written along with the message.
        String report = FileUntil.readFileToString(errorFile);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom at start"));
        assertTrue(report, report.contains("at com.torveria.lzclib.StorageRulesTest"));
        // restartApp is overridden only to capture the context it receives, which must be the
        // application passed to init.
        assertSame(app, restarted[0]);
    }
}
