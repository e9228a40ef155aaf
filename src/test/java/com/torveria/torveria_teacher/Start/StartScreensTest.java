/*
 * Exercises start-up, login, the Mine tab, the crash handler and the avatar change under
 * Robolectric with native graphics. Helpers seed the state a prior login leaves (saved server and
 * token), open the main screen on its Mine tab, and step the main looper until a screen starts the
 * next one. Each test then builds that next screen from the returned intent. The crash tests call
 * the default uncaught-exception handler directly against a shadowed task list. The avatar test
 * binds the image service by hand and carries the pick and crop results back through the shadow
 * activity.
 */
package com.torveria.torveria_teacher.Start;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveria.lzclib.Activity.PicCultActivity;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LoginActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LunchActivity;
import com.torveria.torveria_teacher.Activity.Mine.AboutActivity;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.RecordMatchListActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 open the app, J6 log in, J13 Mine (log out, cache, about), J3 crash report, J12 avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreensTest {
    /** Runs the looper (moving its clock) until the screen starts another. */
    static Intent nextScreen(Activity from) {
        // The deadline is in wall-clock time, while each pass moves looper time by 100 ms, so
        // delayed starts fire without waiting for them in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // Taking the intent removes it from the shadow's queue, so the caller receives it
            // exactly once.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null)
                return next;
            // Checked after the read, so a start that shows up in the last pass still counts.
            assertTrue("no next screen", System.currentTimeMillis() < end);
            try {
                // The short real sleep gives work on other threads time to post back to the looper
                // between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What LoginActivity keeps after a login: the server and the token. */
    static UserWrapper signedInBefore(String phone, String password) {
        UserWrapper user = TestBackend.signIn(phone, password);
        // Stores the current server and the token under "token", so a launch screen built
        // afterwards finds a saved sign-in.
        ServerData.saveServer(RuntimeEnvironment.getApplication(), ApplicationData.getServerData());
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "token", user.getToken());
        return user;
    }

    static MainActivity mine(Intent intent) {
        // Opens the main screen and taps tab5; the idle runs the work the tab switch posted before
        // callers read its views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        main.findViewById(R.id.tab5).performClick();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedTokenSignsInOnTheLaunchScreenAndLandsOnTheMainScreen() {
        UserWrapper user = signedInBefore("13800000001", "teach1234");
        // The launch screen signs in with the saved token on its own and then starts the main
        // screen, which nextScreen waits for.
        Intent next = nextScreen(Robolectric.buildActivity(LunchActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getToken(), ApplicationData.getUserWrapper().getToken());
        MainActivity main = mine(next);
        assertEquals("我的", text(main, R.id.tab_text5));
        assertEquals(user.getUser().getUserName(), text(main, R.id.user_name));
        assertEquals("教师", text(main, R.id.user_identity));
    }

    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone).findViewById(R.id.focus_edit_text)).setText(phone);
        ((EditText) login.findViewById(R.id.password).findViewById(R.id.focus_edit_text)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void wrongPasswordStaysOnLoginAndAPlainLoginOpensTheMainScreen() {
        TestBackend.start();
        LoginActivity login = logIn("13800000001", "wrong999");
        // Waits for any toast, then checks it is the wrong-password one and that the login screen
        // neither moved on nor finished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // East's server takes the plain login (type 1.0); the live login follows.
        ServerData east = new ServerData();
        east.setServerHome("east.server.example");
        east.setServerType("1.0");
        // Set before logging in so that LoginActivity uses this server; the saved server checked
        // below must be the same one.
        ApplicationData.setServerData(east);
        login = logIn("13900000001", "teach1234");
        Intent next = nextScreen(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // After a successful login the token is saved under "token" and east's server is the saved
        // one.
        assertEquals(ApplicationData.getUserWrapper().getToken(), SharedPreferencesUtil.get(app, "token", ""));
        assertEquals("east.server.example", ServerData.getSaveServer(app).getServerHome());
        // A live-home record exists afterwards, showing that the live login followed the plain
        // one.
        assertTrue(ApplicationData.getLiveHomeDetail() != null);

        // The guest entry lists the matches to watch.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.live_enter).performClick();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(RecordMatchListActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, so isRecord must be present
        // and false.
        assertFalse(next.getBooleanExtra("isRecord", true));
    }

    @Test
    public void mineClearsTheCacheShowsAboutAndLogsOutForGood() throws Exception {
        signedInBefore("13800000002", "parent1234");
        MainActivity main = mine(new Intent());
        File cached = new File(main.getCacheDir(), "old.bin");
        // A one-byte file in the cache dir; tapping tab6 must delete it before the click returns.
        Files.write(cached.toPath(), new byte[]{1});
        main.findViewById(R.id.tab6).performClick();
        assertFalse(cached.exists());

        main.findViewById(R.id.tab8).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 1.0", text(aboutScreen, R.id.about_version));

        // Logging out starts the login screen and finishes main. A fresh launch screen then goes
        // to login, so the saved token no longer signs anyone in.
        main.findViewById(R.id.tuichu).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        Intent next = nextScreen(Robolectric.buildActivity(LunchActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aCrashWritesTheReportThatTheNextStartSends() throws Exception {
        signedInBefore("13800000001", "teach1234");
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // A single running task whose top activity is MainActivity stands for the app in front;
        // the next test sets no task and expects no relaunch.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Calls the default handler directly instead of throwing, so the test thread survives and
        // can inspect the result.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in J3"));
        File report = new File(app.getExternalFilesDir(null), "error_file/error.txt");
        assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("boom in J3"));
        // The relaunch intent is queued on the application, not on an activity.
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(LunchActivity.class.getName(), relaunch.getComponent().getClassName());

        nextScreen(Robolectric.buildActivity(LunchActivity.class, relaunch).setup().get());
        // Starting the relaunched launch screen sends the report, and the report file's removal
        // marks that it was sent.
        waitFor(() -> !report.exists());
    }

    @Test
    public void aCrashWithNoTaskOfTheAppsOwnEndsTheProcessWithoutARelaunch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in a service"));
        // With no task of the app's own, the handler kills its process and starts nothing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aParentPicksCropsAndUploadsANewAvatar() throws Exception {
        UserWrapper before = signedInBefore("13800000002", "parent1234");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Binding the compression service by hand makes bindService return its real binder inside
        // the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PressImgService.class),
                Robolectric.buildService(PressImgService.class).create().get().onBind(new Intent()));
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 900 by 700 source is not square, so a square result proves the crop took place.
        Bitmap b = Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = mine(new Intent());
        main.findViewById(R.id.user_head).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.choice_album).performClick();

        // The album hands back the photo; the crop screen cuts a square.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // The album result carries the photo as a one-element Uri array under "uriList", which
        // starts the crop screen next.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("uriList", new Uri[]{Uri.fromFile(photo)}));
        ShadowActivity.IntentForResult cult = shadowOf(main).getNextStartedActivityForResult();
        PicCultActivity cropper = Robolectric.buildActivity(PicCultActivity.class, cult.intent).setup().get();
        // Idling lets the cropper lay out and load the photo before its confirm button, the title
        // text, is tapped.
        shadowOf(getMainLooper()).idle();
        cropper.findViewById(R.id.lzc_title_text).performClick();
        // Passes the cropper's own result code and intent to main, as the system would on return.
        shadowOf(main).receiveResult(cult.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload is done once the head image differs from the one held before the change.
        waitFor(() -> !before.getUser().getHeadImg().equals(ApplicationData.getUserWrapper().getUser().getHeadImg()));
        String head = ApplicationData.getUserWrapper().getUser().getHeadImg();
        assertTrue(head, head.endsWith("/uploads/head/u2.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Downloads the uploaded image and decodes only its bounds (inJustDecodeBounds), filling
        // outWidth and outHeight without building a bitmap.
        try (InputStream in = new URL(head).openStream()) {
            byte[] bytes = in.readAllBytes();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
        }
        // Square and at most 512 px a side, from a 900 by 700 source.
        assertTrue(o.outWidth > 0 && o.outWidth <= 512 && o.outWidth == o.outHeight);
    }
}
