/*
 * Covers the update check, push notifications and sharing under Robolectric. The update test
 * lowers the installed version name, clears the download manager's static instance and binds the
 * download service by hand. It then walks two launches: the first downloads and offers the install
 * without signing in, and the second offers the saved file and signs in once back from the
 * installer. The push test sends a message broadcast and fires the resulting notification's
 * content intent. The share test drives the share sheet, the share activity and, for Weibo, the
 * intent that screen sends back.
 */
package com.torveria.torveria_teacher.Start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Activity.ShareActivity;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.DownLoadManger;
import com.torveria.lzclib.Service.DownloadService;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LoginActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LunchActivity;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J2 update, J4 push, J35 share. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePushShareTest {
    @Test
    public void aForcedUpdateDownloadsAndOffersTheInstall() throws Exception {
        Application app = (Application) TestBackend.start();
        // A version name of 0.9, below the server's 1.0, is what makes the update dialog appear.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Field instance = DownLoadManger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set(null, null) clears it, and no manager left over from an
        // earlier test carries its state into this one.
        instance.set(null, null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));

        LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("最新版本1.0", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.update_info)).getText().toString());
        dialog.findViewById(R.id.update_ok).performClick();

        Intent[] install = new Intent[1];
        // The array lets the lambda keep the intent it polled; getNextStartedActivity removes it,
        // so a second call would return null.
        waitFor(() -> (install[0] = shadowOf(lunch).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The install intent opens an APK by MIME type through a content URI of the app's
        // FileProvider authority.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.torveria.torveria_teacher.FileProvider", install[0].getData().getAuthority());
        // The whole download of 40960 bytes must be in downLoad/update_1.0.apk under the external
        // files dir.
        assertEquals(40960, new File(app.getExternalFilesDir(null), "downLoad/update_1.0.apk").length());
        // The launch screen stays: no sign-in behind a forced update.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNull(shadowOf(lunch).getNextStartedActivity());

        // The next start offers the downloaded update; back from its installer, sign-in follows.
        ActivityController<LunchActivity> next = Robolectric.buildActivity(LunchActivity.class).setup();
        // Waits for a new dialog, not the first launch's one, that has an update button.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.update_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.update_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(next.get()).getNextStartedActivity().getAction());
        // pause, stop, restart and resume stand in for going to the installer and coming back,
        // after which sign-in goes ahead.
        next.pause().stop().restart().resume();
        assertEquals(LoginActivity.class.getName(), StartScreensTest.nextScreen(next.get()).getComponent().getClassName());
    }

    @Test
    public void aPushMessageBecomesANotificationWhoseTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the package name as its category, with the message text and a JSON
        // extra holding a type and a url.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "周六比赛改到下午")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"url\":\"http://news.app.example/n1.html\"}"));
        waitFor(() -> true);
        // Reads the notification posted under id 8024 and checks it shows the pushed text.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8024);
        assertEquals("周六比赛改到下午", shadowOf(n).getContentText());

        // Sending the content intent acts like a tap; the page it starts must be a WebActivity
        // carrying the url from the JSON extra.
        n.contentIntent.send();
        waitFor(() -> true);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.app.example/n1.html", ((WebFragment.Data) page.getSerializableExtra("data")).url);
    }

    @Test
    public void mineSharesTheAppsTitleAndLinkToQQAndWeibo() {
        TestBackend.signIn("13800000002", "parent1234");
        MainActivity main = StartScreensTest.mine(new Intent());
        share(main, R.id.share_qq);
        assertEquals(main.getString(R.string.share_title), Tencent.getLastShareParams().getString("title"));
        assertEquals(main.getString(R.string.share_url), Tencent.getLastShareParams().getString("targetUrl"));
        assertEquals(main.getString(R.string.share_succeed_msg), ShadowToast.getTextOfLatestToast());

        // Weibo answers with a new intent to the sharing screen: one result, a success.
        ShadowToast.reset();
        share(main, R.id.share_wb);
        assertEquals(main.getString(R.string.share_content), WbShareHandler.getLastMessage().textObject.text);
        // Exactly one toast, a success, shows that the Weibo reply produced a single result.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.share_succeed_msg), ShadowToast.getTextOfLatestToast());
    }

    private static void share(MainActivity main, int target) {
        // tab7 opens the share sheet as a popup, and the chosen target starts ShareActivity from
        // main.
        main.findViewById(R.id.tab7).performClick();
        PopupWindow sheet = shadowOf(main.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(target).performClick();
        ActivityController<ShareActivity> share =
                Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> true);
        // ShareActivity may start an intent of its own, the Weibo reply; passing it back through
        // newIntent mimics the return to the sharing screen. With none, the share ends without
        // that step.
        Intent back = shadowOf((Activity) share.get()).getNextStartedActivity();
        if (back != null)
            share.newIntent(back);
        // The share is over once ShareActivity finishes; the last wait lets any toast it posted
        // appear.
        waitFor(() -> share.get().isFinishing());
        waitFor(() -> true);
    }
}
