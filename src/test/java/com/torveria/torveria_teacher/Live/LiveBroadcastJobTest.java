/*
 * Robolectric runs of the live flow against the test backend. The first flow is the real-name
 * check on AuthLiveActivity, which leads to the broadcast screen. The second is
 * LiveHomeRecordActivity going through a broadcast, the score overlay, stopping, the cool-down, a
 * ban and a resume. Tests press views by id and then wait for the result to show as a started
 * activity, a toast, a dialog or a view that appears. The factory's last AlivcMediaRecorder is
 * read back to check push URLs, the watermark and its release.
 */
package com.torveria.torveria_teacher.Live;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.AuthLiveActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.AuthWebActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeRecordActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Fragment.LiveOverFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.torveria.torveria_teacher.TestBackend.signInLive;
import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 the real-name check and J27 running a broadcast, with the room states. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastJobTest {

    @Test
    public void realNameCheckOpensTheBroadcastScreen() {
        signInLive("13800000005", "teach1234");
        ActivityController<AuthLiveActivity> auth = Robolectric.buildActivity(AuthLiveActivity.class).setup();
        AuthLiveActivity activity = auth.get();
        ((FocusEditText) activity.findViewById(R.id.user_name)).setText("王五");
        ((FocusEditText) activity.findViewById(R.id.user_code)).setText("12345");
        activity.findViewById(R.id.post).performClick();
        // A 5-digit ID is refused with a toast.
        waitFor(() -> "身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity takes the intent off the queue, so no screen was started by the
        // refused attempt.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((FocusEditText) activity.findViewById(R.id.user_code)).setText("11010119900307123X");
        activity.findViewById(R.id.post).performClick();
        // peek waits without taking the intent, which leaves it for getNextStartedActivity on the
        // next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthWebActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets a WebFragment.Data whose url lies under /pages/auth/.
        assertTrue(((WebFragment.Data) web.getSerializableExtra("data")).url.contains("/pages/auth/"));

        // Returning from the web screen runs pause through resume, and that return alone, with no
        // further click, starts LiveHomeRecordActivity, shows the success toast and leaves a live
        // home id in ApplicationData.
        auth.pause().stop().restart().start().resume();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LiveHomeRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("认证成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomeId());
    }

    @Test
    public void realNameFieldsOpenATextKeyboard() {
        signInLive("13800000005", "teach1234");
        AuthLiveActivity activity = Robolectric.buildActivity(AuthLiveActivity.class).setup().get();
        EditorInfo info = new EditorInfo();
        ((FocusEditText) activity.findViewById(R.id.user_name)).getEditText().onCreateInputConnection(info);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so flags set on the field do not
        // change the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT, info.inputType & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void broadcastWithScoreThenStopShowsTotalsAndCoolsDown() {
        signInLive("13800000003", "admin1234");
        LiveHomeRecordActivity record = Robolectric.buildActivity(LiveHomeRecordActivity.class).setup().get();
        waitFor(() -> true);
        ((EditText) record.findViewById(R.id.liveHomeName)).setText("周五训练赛");
        record.findViewById(R.id.start_live).performClick();
        // live_count appears only once the broadcast has started, so its presence marks the start.
        waitFor(() -> record.findViewById(R.id.live_count) != null);
        AlivcMediaRecorder recorder = AlivcMediaRecorderFactory.getLastRecorder();
        // The recorder is pushing to the path for room r3, the room of the account signed in
        // above.
        assertTrue(recorder.getPushUrl().startsWith("rtmp://live.app.example/push/r3"));

        record.findViewById(R.id.show_score).performClick();
        // Showing the score adds a watermark entry to the recorder's config.
        assertNotNull(recorder.getConfig().get("watermark"));
        record.findViewById(R.id.change_score).performClick();
        LiveOverFragment over = (LiveOverFragment) record.getSupportFragmentManager().findFragmentById(R.id.over);
        waitFor(() -> !over.getChildFragmentManager().getFragments().isEmpty());
        // The score dialog is the first child fragment of LiveOverFragment, and getRootView climbs
        // from a known view in that dialog so its other buttons can be found.
        View score = ((DialogFragment) over.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.host_score).getRootView();
        score.findViewById(R.id.add_host).performClick();
        score.findViewById(R.id.add_host).performClick();
        // Two presses of add_host take the host score from 0 to 2.
        assertEquals("2", ((TextView) score.findViewById(R.id.host_score)).getText().toString());
        score.findViewById(R.id.confirm).performClick();
        // Confirm both stores the score in the fragment's LiveScoreData and closes the dialog, and
        // the wait needs both.
        waitFor(() -> over.getLiveScoreData().getHostScore() == 2 && !ShadowDialog.getLatestDialog().isShowing());

        // The visit is sent before closing, so the end screen counts one viewer.
        visit("live-token-L1", "r3");
        record.findViewById(R.id.close).performClick();
        // Close asks for confirmation first, and lzc_dialog_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.lzc_dialog_ok).performClick();
        waitFor(() -> record.findViewById(R.id.live_time) != null);
        // The duration reads as two-digit hours, minutes and seconds, and here it stays under a
        // minute.
        assertTrue(((TextView) record.findViewById(R.id.live_time)).getText().toString().matches("00:00:\\d\\d"));
        TextView total = record.findViewById(R.id.live_people_count);
        waitFor(() -> "1".equals(total.getText().toString()));
        // Ending the broadcast has released the recorder, yet the recorder can still report an
        // error, as below.
        assertTrue(recorder.isReleased());
        // A push error that arrives after the end is only reported.
        recorder.reportError(-101);
        waitFor(() -> true);
        ViewGroup decor = (ViewGroup) record.getWindow().getDecorView();
        // The error text is added as the last child of the decor view, not shown as a toast.
        assertEquals("直播失败!  错误原因：网络不良", ((TextView) decor.getChildAt(decor.getChildCount() - 1)).getText().toString());

        LiveHomeRecordActivity again = Robolectric.buildActivity(LiveHomeRecordActivity.class).setup().get();
        // A second broadcast screen opened right after the first one finishes itself and shows the
        // cool-down toast.
        waitFor(again::isFinishing);
        assertEquals("三分钟内不能连续开启直播!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannedRoomIsRefusedAndALiveRoomResumes() {
        signInLive("13800000004", "super1234");
        LiveHomeRecordActivity banned = Robolectric.buildActivity(LiveHomeRecordActivity.class).setup().get();
        // This account's room is banned, so the screen closes with a toast instead of
        // broadcasting.
        waitFor(banned::isFinishing);
        assertEquals("你已被封禁!", ShadowToast.getTextOfLatestToast());

        signInLive("13800000001", "teach1234");
        LiveHomeRecordActivity resumed = Robolectric.buildActivity(LiveHomeRecordActivity.class).setup().get();
        waitFor(() -> resumed.findViewById(R.id.live_count) != null);
        assertEquals("继续上一次直播!", ShadowToast.getTextOfLatestToast());
        // This account still has a room on air, so the screen resumes it, and the recorder pushes
        // to room r1.
        assertTrue(AlivcMediaRecorderFactory.getLastRecorder().getPushUrl().startsWith("rtmp://live.app.example/push/r1"));
    }

    /** Another viewer enters the room, as the watch screen reports it. */
    private static void visit(String token, String room) {
        // live_add_history with type live_room and a room id records an entry into that room under
        // the token given.
        RequestParams params = new ParamsBuilder(ApplicationData.applicationContext).setMethod("live_add_history").build();
        params.put("token", token);
        params.put("type", "live_room");
        params.put("id", room);
        final boolean[] done = new boolean[1];
        // The data class is null because the reply is not read; only the fact that resolveFinish
        // ran matters.
        ResolveDataHelperLib helper = new ResolveDataHelperLib(ApplicationData.applicationContext, null, params);
        // URL type 1 sends the call to the live server, which handles live methods.
        helper.setUrlType(1);
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                done[0] = true;
            }

            @Override
            public void onFail(String s) {
            }
        });
        helper.StartGetData();
        waitFor(() -> done[0]);
    }
}
