/*
 * Runs the match screens under Robolectric: the match list opened as guest or as recorder, the
 * match pages it leads to, and the recording screen with its score dialog. Tests move from screen
 * to screen by taking the intent each one started (next) and building the following activity from
 * it. They talk to a page's web view by feeding bridge URLs to its WebViewClient. The recording
 * test grants camera and audio before recording is called, then checks status text, push URL,
 * score watermark and recorder release in the order the screen steps through them.
 */
package com.torveria.torveria_teacher.Live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.livecloud.live.AlivcMediaRecorder;
import com.alibaba.livecloud.live.AlivcMediaRecorderFactory;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.Find.Match1Activity;
import com.torveria.torveria_teacher.Activity.Find.Match1ContentActivity;
import com.torveria.torveria_teacher.Activity.Find.Match2Activity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveRecordMatchActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.RecordMatchListActivity;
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
import org.robolectric.shadows.ShadowWebView;

import static com.torveria.torveria_teacher.Live.Rows.row;
import static com.torveria.torveria_teacher.Live.Rows.text;
import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 browsing matches (a guest from the login screen) and J29 recording one with its score. */
@RunWith(RobolectricTestRunner.class)
public class MatchJobTest {

    /**
     * Opens the match list with isRecord set and returns once rows exist after the heads.
     */
    private static RecycleView matchList(boolean record) {
        Intent intent = new Intent().putExtra("isRecord", record);
        Activity list = Robolectric.buildActivity(RecordMatchListActivity.class, intent).setup().get();
        RecycleView recycle = list.findViewById(R.id.recycle_view);
        // The adapter is null-checked first because the list may not have one yet. The count must
        // exceed the heads plus one; for example, two head views need four items.
        waitFor(() -> recycle.getAdapter() != null && recycle.getAdapter().getItemCount() > recycle.getHeadViewList().size() + 1);
        return recycle;
    }

    @Test
    public void recreatedMatchListKeepsOneList() {
        TestBackend.start();
        // recreate() destroys and rebuilds the activity; exactly one child under the content view
        // shows the rebuilt screen holds a single list.
        Activity list = Robolectric.buildActivity(RecordMatchListActivity.class, new Intent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.content)).getChildCount());
    }

    private static Intent next(View from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next start. A null fails the test.
        Intent intent = shadowOf((Activity) from.getContext()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    @Test
    public void guestOpensMatchListsAndPages() {
        TestBackend.start();
        RecycleView list = matchList(false);
        // Row indices count after the head views (see Rows.row); row 2 shows its match_state and
        // only answers with the no-permission toast.
        assertEquals("区决赛", text(row(list, 2), R.id.name));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.match_state).getVisibility());
        row(list, 2).performClick();
        assertEquals("赛事未开放直播，或你无权限直播！", ShadowToast.getTextOfLatestToast());

        row(list, 1).performClick();
        // Match1Activity is built from the intent that tapping row 1 started, and the test waits
        // for its layout before clicking text8.
        Activity match1 = Robolectric.buildActivity(Match1Activity.class, next(list)).setup().get();
        waitFor(() -> match1.findViewById(R.id.text1) != null);
        match1.findViewById(R.id.text8).performClick();
        Intent content = next(match1.findViewById(R.id.text8));
        // The share URL travels in the serializable Data extra, checked before the content screen
        // is built from the same intent.
        Match1ContentActivity.Data data = (Match1ContentActivity.Data) content.getSerializableExtra("data");
        assertEquals("http://prod.server.example/match1/share8.html", data.shareUrl);
        Activity live = Robolectric.buildActivity(Match1ContentActivity.class, content).setup().get();
        assertEquals("决赛", ((TextView) live.findViewById(R.id.lzc_title)).getText().toString());
        live.findViewById(R.id.lzc_title_text).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        row(list, 0).performClick();
        Intent page = next(list);
        assertEquals(Match2Activity.class.getName(), page.getComponent().getClassName());
        Match2Activity match2 = Robolectric.buildActivity(Match2Activity.class, page).setup().get();
        WebView web = match2.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // Robolectric loads no pages, so onPageFinished is called by hand with the intent's url;
        // the share button is expected to be visible after it.
        shadow.getWebViewClient().onPageFinished(web, page.getStringExtra("url"));
        assertEquals(View.VISIBLE, match2.findViewById(R.id.share).getVisibility());
        bridge(web, "backTitle", "联赛首轮");
        bridge(web, "backContent", "一年级对决");
        match2.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // onFullChange with "1" makes the screen hide its title area, which the test checks
        // through waitFor.
        bridge(web, "onFullChange", "1");
        waitFor(() -> match2.findViewById(R.id.title_content).getVisibility() == View.GONE);
    }

    @Test
    public void aRecreatedMatchPageShowsOneList() {
        TestBackend.start();
        ActivityController<Match1Activity> match1 = Robolectric.buildActivity(Match1Activity.class).setup();
        match1.recreate();
        assertEquals(1, ((ViewGroup) match1.get().findViewById(R.id.content)).getChildCount());
    }

    private static void bridge(WebView web, String handler, String data) {
        // Wraps handlerName and data in a JSON object, URI-encodes it and puts it after the
        // message prefix. data is placed into the JSON string as is, so it must hold no quote or
        // backslash.
        String call = "torveriabridge://message/" + Uri.encode("{\"handlerName\":\"" + handler + "\",\"data\":\"" + data + "\"}");
        // Each call first sends the ready URL and then the message, both through
        // shouldOverrideUrlLoading, as a page navigation would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "torveriabridge://ready");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, call);
        waitFor(() -> true);
    }

    @Test
    public void recorderStartsScoresPausesAndStopsAMatch() {
        TestBackend.signInLive("13800000001", "teach1234");
        RecycleView list = matchList(true);
        row(list, 0).performClick();
        Intent page = next(list);
        Match2Activity match2 = Robolectric.buildActivity(Match2Activity.class, page).setup().get();
        // Permissions are granted before the callRecord bridge call, which is what starts the
        // recording screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        WebView web = match2.findViewById(R.id.web_view);
        // teamName carries the two class names separated by a comma; the second one comes back as
        // the guestName extra.
        bridge(web, "teamName", "一年级1班,一年级2班");
        bridge(web, "callRecord", "1");
        Intent recordIntent = shadowOf(match2).getNextStartedActivity();
        assertEquals("一年级2班", recordIntent.getStringExtra("guestName"));
        assertEquals("m1", recordIntent.getStringExtra("matchItemId"));

        ActivityController<LiveRecordMatchActivity> controller = Robolectric.buildActivity(LiveRecordMatchActivity.class, recordIntent).setup();
        LiveRecordMatchActivity record = controller.get();
        TextView status = record.findViewById(R.id.status_text);
        // Leaving the app before the start keeps the match unstarted.
        controller.pause().stop().restart().start().resume();
        assertEquals("未开始", status.getText().toString());
        // confirm taps the button and then OK in the dialog it opens.
        confirm(record, R.id.text_start);
        waitFor(() -> "直播中".equals(status.getText().toString()));
        // The factory's last recorder is the one this screen created; its push URL is built from
        // the match item id.
        AlivcMediaRecorder recorder = AlivcMediaRecorderFactory.getLastRecorder();
        assertEquals("rtmp://live.app.example/match/m1_1", recorder.getPushUrl());

        record.findViewById(R.id.text_score).performClick();
        // The score dialog is a fragment, so a non-empty fragment list means it has been added.
        waitFor(() -> !record.getSupportFragmentManager().getFragments().isEmpty());
        // getRootView from one known child reaches the dialog's whole view tree, so the other
        // buttons can be found from it.
        View score = ShadowDialog.getLatestDialog().findViewById(R.id.host_score).getRootView();
        score.findViewById(R.id.add_host).performClick();
        score.findViewById(R.id.state_penalty).performClick();
        score.findViewById(R.id.add_guest).performClick();
        // After state_penalty, add_guest raises the count in parentheses and leaves the first
        // number at 0, giving 0(1).
        assertEquals("0(1)", ((TextView) score.findViewById(R.id.guest_score)).getText().toString());
        // Removing the watermark first lets the wait below see that confirming the score sets it
        // again.
        recorder.getConfig().remove("watermark");
        score.findViewById(R.id.confirm).performClick();
        waitFor(() -> recorder.getConfig().get("watermark") != null);

        // A second start tap while live pauses the stream; end then finishes the activity and must
        // release the recorder.
        confirm(record, R.id.text_start);
        waitFor(() -> "暂停中".equals(status.getText().toString()));
        confirm(record, R.id.text_end);
        waitFor(record::isFinishing);
        assertTrue(recorder.isReleased());
    }

    @Test
    public void matchRecordingNeedsTheRight() {
        // A parent account is refused: the start shows a toast and the status stays unstarted.
        TestBackend.signInLive("13800000002", "parent1234");
        Intent intent = new Intent().putExtra("matchId", "1").putExtra("matchItemId", "m1");
        LiveRecordMatchActivity record = Robolectric.buildActivity(LiveRecordMatchActivity.class, intent).setup().get();
        confirm(record, R.id.text_start);
        waitFor(() -> "没有录制权限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未开始", ((TextView) record.findViewById(R.id.status_text)).getText().toString());
    }

    private static void confirm(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Assumes the click has just shown a dialog with lzc_dialog_ok; otherwise the latest
        // dialog is null or an older one.
        ShadowDialog.getLatestDialog().findViewById(R.id.lzc_dialog_ok).performClick();
    }
}
