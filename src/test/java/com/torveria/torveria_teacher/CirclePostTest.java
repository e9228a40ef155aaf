/*
 * Exercises posting to the circle under Robolectric, each post sent through SendCircleActivity.
 * The tests cover two album photos picked through the photo-or-video sheet and PickImgActivity,
 * the sheet's handling of cancelled permission requests, and a clip recorded with
 * TakePhotoAndRecordVideoActivity. Device parts come from Robolectric shadows: TestMediaStore
 * fills the media store, ShadowAudioRecord feeds audio, and the media player and metadata shadows
 * report the clip's length. PressImgService is registered by hand before a send screen is built,
 * so a bind for its component connects to a live instance. Results are read back from the server
 * with feed, which CircleScreensTest also reuses.
 */
package com.torveria.torveria_teacher;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.TestMediaStore;
import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.View.TabView;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.SendCircleActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.TakePhotoAndRecordVideoActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.View.ChoicePhotoOrVideoWindow;
import com.torveria.torveria_teacher.View.PhotoAndVideoButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32 and J33: posting pictures from the album and a clip recorded in the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CirclePostTest {

    @After
    public void tearDown() {
        // The audio source is static shadow state; clearing it keeps the sleeping source from
        // feeding later tests.
        ShadowAudioRecord.clearSource();
    }


    private static void bindPressService(Application app) {
        // The service is created but not started, and its binder is registered for its component
        // so that the app's bindService reaches this instance.
        PressImgService press = Robolectric.buildService(PressImgService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PressImgService.class), press.onBind(null));
    }

    @Test
    public void albumPostWithTwoImagesIsListedFirstInItsChannel() throws Exception {
        TestBackend.signIn("13800000001", "teach1234");
        Application app = RuntimeEnvironment.getApplication();
        // The device's media store: two photos, 300x200 (id 1) and 200x300 (id 2).
        TestMediaStore.install(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888));
        // Read permission is granted up front, so the picker queries the media store without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        bindPressService(app);

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ChoicePhotoOrVideoWindow sheet = new ChoicePhotoOrVideoWindow(host);
        sheet.showPopWindow();
        // choice_view2 is the album choice; it starts the picker for a result on host.
        sheet.popupWindow.getContentView().findViewById(R.id.choice_view2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        // The sheet lets the picker take up to nine pictures.
        assertEquals(9, pick.intent.getIntExtra("limitsize", 0));
        PickImgActivity picker = Robolectric.buildActivity(PickImgActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.pick_list);
        // Idling lets the grid load the media store and lay out its cells before they are tapped.
        shadowOf(getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        // Tap order sets the picture order: id 1, 300 wide, then id 2, 200 wide, as checked at the
        // end.
        grid.getChildAt(1).performClick();
        // The title button finishes the picker with the chosen pictures.
        picker.findViewById(R.id.lzc_title_text).performClick();
        // The sheet's result hook is called by hand with the picker's result, and it starts the
        // send screen.
        sheet.onActivityResultDo(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent next = shadowOf(app).getNextStartedActivity();
        SendCircleActivity send = Robolectric.buildActivity(SendCircleActivity.class, next).setup().get();
        TextView sendButton = send.findViewById(R.id.lzc_title_text);
        // The send button becomes visible only after the screen finishes loading, which happens
        // after setup.
        TestBackend.waitFor(() -> sendButton.getVisibility() == View.VISIBLE);
        // A teacher posts into a channel: the second of its channels, the first class.
        ((Spinner) send.findViewById(R.id.targetSpinner)).setSelection(1);
        // Idling runs the spinner's selection handling before the tags are tapped.
        shadowOf(getMainLooper()).idle();
        // Tapping the second tag replaces the first, chosen on opening.
        TabView tags = send.findViewById(R.id.tab_view);
        tags.getChildAt(1).performClick();
        assertEquals(Collections.singletonList(1), tags.getChoicePositions());
        ((EditText) send.findViewById(R.id.edit_text)).append("传接球");
        // Without a connection the send fails: the upload dialog closes and the post stays.
        String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 takes a free port, and closing the socket at once leaves a port with no listener,
        // so proxied requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        sendButton.performClick();
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Restoring the saved port lets the second tap reach the server.
        System.setProperty("http.proxyPort", proxyPort);
        sendButton.performClick();
        // A successful send finishes the screen.
        TestBackend.waitFor(send::isFinishing);

        Post post = feed("ch2").get(0);
        JSONObject content = (JSONObject) post.circleContent;
        // The stored tag is the name of the second tag, the one left chosen.
        assertEquals("训练", post.tag);
        assertEquals("传接球", content.getString("contentText"));
        JSONArray imgs = content.getJSONArray("Imgs");
        assertEquals(2, imgs.length());
        // Widths follow tap order and keep each photo's own size: 300 for the landscape photo,
        // then 200 for the portrait one.
        assertEquals(300, imgs.getJSONObject(0).getInt("imgWidth"));
        assertEquals(200, imgs.getJSONObject(1).getInt("imgWidth"));
    }

    @Test
    public void cancelledPermissionRequestsCloseTheSheetAndRefuseTheLive() {
        TestBackend.signIn("13800000001", "teach1234");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        ChoicePhotoOrVideoWindow sheet = new ChoicePhotoOrVideoWindow(host);
        sheet.showPopWindow();
        // A request the system cancels answers with empty arrays.
        sheet.popupWindow.getContentView().findViewById(R.id.choice_view2).performClick();
        // The request code is taken from the permission request the tap made, so the sheet takes
        // this as the answer to its own request.
        sheet.onRequestPermissionsResultDo(shadowOf(host).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // With nothing granted, the album choice closes the sheet.
        assertFalse(sheet.popupWindow.isShowing());

        sheet.showPopWindow();
        // choice_view3 is the live choice; an empty answer there ends in a toast instead.
        sheet.popupWindow.getContentView().findViewById(R.id.choice_view3).performClick();
        sheet.onRequestPermissionsResultDo(shadowOf(host).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("没有权限无法直播……", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordedClipIsPostedWithCoverAndLength() throws Exception {
        TestBackend.signIn("13800000001", "teach1234");
        Application app = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted up front, so the recording screen asks for nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StartPhone.cameras();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // Each read sleeps 40 ms of real time and reports the whole buffer as filled, so
                // the recorder's read loop is paced instead of spinning.
                try {
                    Thread.sleep(40);
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        // The recording is expected at this path, and a dropped clip is removed from it.
        File clip = new File(app.getExternalFilesDir(null), "record/before.mp4");
        // The player and the metadata retriever both report 5250 ms for that path, which the post
        // shows in whole seconds: 5250 ms gives 5 s, or "00:05".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5250, 0));
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5250");

        TakePhotoAndRecordVideoActivity camera = Robolectric.buildActivity(TakePhotoAndRecordVideoActivity.class).setup().get();
        View decor = camera.getWindow().getDecorView();
        // Robolectric does not size windows; measuring and laying out the decor at 720 by 1280
        // gives the surface and the shutter real sizes.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        SurfaceView surface = camera.findViewById(R.id.surface_view);
        // The fake holder never fires its callbacks, so each is called here as if the surface had
        // just appeared.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        PhotoAndVideoButton shutter = camera.findViewById(R.id.takePhotoAndVideo);
        // The shutter becomes enabled once the screen is ready to record.
        TestBackend.waitFor(shutter::isEnabled);

        // Released before four seconds: dropped as too short.
        hold(shutter, 1000);
        assertEquals("时间过短！", ShadowToast.getTextOfLatestToast());
        TestBackend.waitFor(() -> !clip.exists());

        hold(shutter, 5000);
        View controls = camera.findViewById(R.id.video_control);
        // A kept clip shows the video controls.
        TestBackend.waitFor(() -> controls.getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.confirm).performClick();
        // Confirming starts the send screen with the clip.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SendCircleActivity.class.getName(), next.getComponent().getClassName());

        // The send screen binds the compression service, so it is registered just before the
        // screen is built.
        bindPressService(app);
        SendCircleActivity send = Robolectric.buildActivity(SendCircleActivity.class, next).setup().get();
        TextView sendButton = send.findViewById(R.id.lzc_title_text);
        TestBackend.waitFor(() -> sendButton.getVisibility() == View.VISIBLE);
        sendButton.performClick();
        TestBackend.waitFor(send::isFinishing);

        JSONObject content = (JSONObject) feed(null).get(0).circleContent;
        assertEquals("00:05", content.getString("videoTime"));
        // The cover reached the server as a picture it could read; the clip is served back.
        assertTrue(content.getJSONObject("videoImg").getInt("imgWidth") > 0);
        assertTrue(content.getString("videoUrl").endsWith(".mp4"));
    }

    /** A circle as the server lists it, for reading what it holds. */
    public static class Post extends Bean {
        /**
         * Fields are named after the keys the list returns; circleContent stays an Object so the
         * tests can cast it to JSONObject.
         */
        public String circleId, circleType, circlePraise, circleCommit, circleChannelName, tag;
        public Object circleContent;
    }

    /** The signed-in user's feed, newest first, through the app's own request helper. */
    static List<Post> feed(String channelId) {
        Context context = RuntimeEnvironment.getApplication();
        // Version "1" and method circle_getList come from the app's own builder, and the token and
        // channel are added on top.
        RequestParams params = new ParamsBuilder(context).setVersion("1").setMethod("circle_getList").build();
        params.put("token", ApplicationData.getUserWrapper().getToken());
        params.put("circleChannelId", channelId);
        ResolveDataHelperLib helper = new ResolveDataHelperLib(context, new Post(), params);
        helper.setDateType(1);
        // A one-element array holds the list the callback delivers, since captured locals must be
        // effectively final.
        final List<?>[] result = new List<?>[1];
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                result[0] = (List<?>) data;
            }

            @Override
            public void onFail(String msg) {
                // A refused request raises an assertion error carrying the server's message.
                throw new AssertionError(msg);
            }
        });
        helper.StartGetData();
        // Any delivered list ends the wait, including an empty one.
        TestBackend.waitFor(() -> result[0] != null);
        @SuppressWarnings("unchecked")
        List<Post> posts = (List<Post>) result[0];
        return posts;
    }

    private static void hold(PhotoAndVideoButton shutter, long millis) {
        // Event times use the uptime clock, which the paused main looper advances as it idles.
        long t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Idling past the long-press timeout lets the button see a long press and begin recording.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The looper clock then runs for the requested length, so the span measured from it is at
        // least millis.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            // Real time for threads that do not follow the looper clock, such as the audio
            // source's 40 ms reads.
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        // The clock is read again so the release carries the advanced time; a 1000 ms hold plus
        // the long-press wait still stays below four seconds.
        t = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling lets the release be handled before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }
}
