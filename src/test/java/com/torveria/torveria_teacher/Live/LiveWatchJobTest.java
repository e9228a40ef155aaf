/*
 * Drives the live-room and replay watching screens under Robolectric against the test backend.
 * Each test signs in a parent account, fetches a room or replay record from the server's list, and
 * starts the watching activity with that record as its "bean" extra. The first test follows chat,
 * follow and viewer count through the room's chat-room messages and a second list query. The
 * second swaps the shadowed network from Wi-Fi to mobile and answers the continue-playing prompt.
 * The third registers the media length with the player first, then seeks, pauses and resumes a
 * replay and checks the server's play count.
 */
package com.torveria.torveria_teacher.Live;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeWatchActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayWatchActivity;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.LiveUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.torveria.torveria_teacher.TestBackend.liveList;
import static com.torveria.torveria_teacher.TestBackend.signInLive;
import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** J22 watching a live room (chat, follow, viewers, mobile data) and J24 a replay. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchJobTest {

    /**
     * Scans one list query (arguments "0", "20" and type "1") for the room id and casts the match;
     * an id missing from that result fails the test with an AssertionError instead of returning
     * null.
     */
    static LiveHomeDetail room(String token, String id) {
        for (Object o : liveList(new LiveHomeDetail(), "live_home_getList", token, "0", "20", null, "1", null, null)) {
            if (((LiveHomeDetail) o).getLiveHome().getLiveHomeId().equals(id)) return (LiveHomeDetail) o;
        }
        throw new AssertionError("no room " + id);
    }

    /**
     * Forces a measure and layout pass so the chat list binds its rows; findViewByPosition only
     * finds views that have been laid out, so without this the last row would be null.
     */
    static String lastChatLine(View over) {
        android.support.v7.widget.RecyclerView chat = over.findViewById(R.id.liveChatRoom);
        // A spec of 0 is UNSPECIFIED mode with size 0, so the list measures itself freely; the
        // fixed layout that follows then gives it a 1000 by 4000 box.
        chat.measure(0, 0);
        chat.layout(0, 0, 1000, 4000);
        // The last adapter position is getItemCount() - 1; for example, three messages put the
        // newest at position 2.
        View row = chat.getLayoutManager().findViewByPosition(chat.getAdapter().getItemCount() - 1);
        // Joins the name text and the message text with no separator of its own, so callers
        // compare against both texts run together.
        return ((TextView) row.findViewById(R.id.chat_name)).getText() + "" + ((TextView) row.findViewById(R.id.chat_msg)).getText();
    }

    @Test
    public void watchRoomChatFollowAndCountViewers() throws Exception {
        String token = signInLive("13800000002", "parent1234").getLiveUser().getToken();
        Intent intent = new Intent().putExtra("bean", room(token, "r1"));
        // setup() takes the activity through create, start and resume, so its start-up work has
        // begun before any view is looked up.
        LiveHomeWatchActivity watch = Robolectric.buildActivity(LiveHomeWatchActivity.class, intent).setup().get();
        View over = watch.findViewById(R.id.over);
        waitFor(() -> lastChatLine(over).equals("连接成功！"));

        EditText input = over.findViewById(R.id.comment_dialog);
        input.setText("好");
        // A one-character comment is refused with a toast and never sent; the three-character one
        // that follows goes through.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("评论内容不能少于2个字!", ShadowToast.getTextOfLatestToast());
        input.setText("好球！");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Messages for room r1 are read back under the chat-room id "chatroom_r1". Sending is
        // asynchronous, so the test waits before reading.
        waitFor(() -> !RongIMClient.getChatRoomMessages("chatroom_r1").isEmpty());
        List<Message> sent = RongIMClient.getChatRoomMessages("chatroom_r1");
        // Index 0 is the only message sent, because the refused short comment never reached the
        // room.
        assertEquals("好球！", ((TextMessage) sent.get(0).getContent()).getContent());

        TextMessage other = TextMessage.obtain("加油");
        other.setUserInfo(new UserInfo("L9", "小李", null));
        // Delivering under another user id stands in for a second viewer writing; the chat list
        // must show that sender's name before the message.
        RongIMClient.deliver("L9", Message.obtain("chatroom_r1", Conversation.ConversationType.CHATROOM, other));
        waitFor(() -> lastChatLine(over).equals("小李：加油"));

        TextView attention = over.findViewById(R.id.attention);
        attention.performClick();
        waitFor(() -> "已关注".equals(attention.getText().toString()));
        // The button turns at once; the follow reaches the server a moment later.
        waitFor(() -> !liveList(new LiveHomeDetail(), "live_home_getList", token, "0", "20", null, "2", null, null).isEmpty());
        List<?> followed = liveList(new LiveHomeDetail(), "live_home_getList", token, "0", "20", null, "2", null, null);
        assertEquals("r1", ((LiveHomeDetail) followed.get(0)).getLiveHome().getLiveHomeId());

        // The viewer count refreshes from the chat room every ten seconds: this client and L9.
        Thread.sleep(9000);
        TextView count = over.findViewById(R.id.live_count);
        // parsePeopleCount(2) formats two viewers the same way the screen does, so the check does
        // not hang on the display format. The 9-second sleep plus this wait spans the ten-second
        // refresh.
        waitFor(() -> LiveUntil.parsePeopleCount(2).equals(count.getText().toString()));
    }

    @Test
    public void leavingWifiPausesAndAsksToGoOn() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set before the activity starts, so playback begins without the mobile-data
        // prompt.
        setNet(cm, ConnectivityManager.TYPE_WIFI);
        String token = signInLive("13800000002", "parent1234").getLiveUser().getToken();
        Intent intent = new Intent().putExtra("bean", room(token, "r1"));
        LiveHomeWatchActivity watch = Robolectric.buildActivity(LiveHomeWatchActivity.class, intent).setup().get();
        waitFor(() -> true);

        setNet(cm, ConnectivityManager.TYPE_MOBILE);
        // Changing the shadowed network sends nothing on its own; this broadcast is what wakes
        // receivers registered for CONNECTIVITY_ACTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("你要继续播放吗？", ((TextView) prompt.findViewById(R.id.lzc_dialog_message)).getText().toString());
        // Pressing OK must close the prompt within the click itself, because the assertion runs
        // with no looper step in between.
        prompt.findViewById(R.id.lzc_dialog_ok).performClick();
        assertFalse(prompt.isShowing());
    }

    /** The one connected network is of this type. */
    private static void setNet(ConnectivityManager cm, int type) {
        // Builds a CONNECTED NetworkInfo of the given type, with subtype 0 and isAvailable set to
        // true.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        // Clearing first leaves the new network as the only one, so switching to mobile leaves no
        // Wi-Fi network behind.
        shadowOf(cm).clearAllNetworks();
        // The network id is type + 1: 1 for TYPE_MOBILE (0) and 2 for TYPE_WIFI (1), so the two
        // networks never share an id.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(type + 1), info);
    }

    @Test
    public void replaySeeksPausesAndResumes() {
        String token = signInLive("13800000002", "parent1234").getLiveUser().getToken();
        LiveReplayDetail replay = null;
        // If p1 is not in the list, replay stays null and the next line throws a
        // NullPointerException.
        for (Object o : liveList(new LiveReplayDetail(), "live_replay_getList", token, "0", "20", null, "1", null, null, null)) {
            if (((LiveReplayDetail) o).getLiveReplay().getLiveReplayId().equals("p1")) replay = (LiveReplayDetail) o;
        }
        // Registers the replay URL with the player as 60000 ms long, which is why the maximum
        // reads 01:00. This must run before the activity opens the URL.
        AliVcMediaPlayer.addMedia(replay.getLiveReplay().getLiveReplayUrl(), 60000);
        ActivityController<LiveReplayWatchActivity> controller =
                Robolectric.buildActivity(LiveReplayWatchActivity.class, new Intent().putExtra("bean", replay)).setup();
        View over = controller.get().findViewById(R.id.over);
        TextView max = over.findViewById(R.id.max_time), now = over.findViewById(R.id.seek_time);
        waitFor(() -> "01:00".equals(max.getText().toString()));

        SeekBar seekBar = over.findViewById(R.id.seekBar);
        // setProgress only moves the bar; the seek happens in onStopTrackingTouch. Progress 50
        // landing on 00:30 of 60 s fits a bar maximum of 100, since 50/100 × 60 s = 30 s.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> "00:30".equals(now.getText().toString()));

        View control = over.findViewById(R.id.record_control);
        control.performClick();
        // getCreatedFromResId shows which icon the control holds: the resume icon while paused,
        // the pause icon while playing.
        assertEquals(R.drawable.resume_play_record, shadowOf(((android.widget.ImageView) control).getDrawable()).getCreatedFromResId());
        String paused = now.getText().toString();
        control.performClick();
        assertEquals(R.drawable.pause_play_record, shadowOf(((android.widget.ImageView) control).getDrawable()).getCreatedFromResId());
        // Only the tens digit of the seconds is fixed, because playback may move a second between
        // the seek and the pause.
        assertTrue(paused.startsWith("00:3"));

        // Played to the end and sought back into, the replay pauses where it is.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After 40 s of looper time the replay has run past its 60-second end; seeking to 50 again
        // goes back to 00:30.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitFor(() -> true);
        control.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Clearing the time and waiting for it to refill proves the screen writes it again after
        // the pause. The 00:30 check then shows the time did not move during the 5 idle seconds.
        now.setText("");
        waitFor(() -> now.length() > 0);
        assertEquals("00:30", now.getText().toString());

        // The visit was counted on the server.
        for (Object o : liveList(new LiveReplayDetail(), "live_replay_getList", token, "0", "20", null, "1", null, null, null)) {
            // Re-reads the list after playing and checks the server's play count for p1, which it
            // stores as text.
            if (((LiveReplayDetail) o).getLiveReplay().getLiveReplayId().equals("p1"))
                assertEquals("31", ((LiveReplayDetail) o).getLiveReplay().getLiveReplayPlayCount());
        }
    }
}
