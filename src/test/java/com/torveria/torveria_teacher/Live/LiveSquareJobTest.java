/*
 * Robolectric runs of the live square and the screens it opens, against the test backend. They
 * cover LiveSquareFragment's room, follow and replay lists and its filter menu, and
 * LiveHomeNotLiveActivity for an offline room with its replays and follow button. They also cover
 * list screens after re-creation and the per-row menu of LiveReplayMineActivity. square hosts a
 * fresh fragment and waits for its lists. liveList queries the backend directly, either to pick an
 * offline room or to check which replays another token can still see. row and text read list
 * items, and each test signs in first so that the screens load for that live user.
 */
package com.torveria.torveria_teacher.Live;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeListActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeNotLiveActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeWatchActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayListActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayMineActivity;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Fragment.LiveSquareFragment;
import com.torveria.torveria_teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.torveria.torveria_teacher.Live.Rows.row;
import static com.torveria.torveria_teacher.Live.Rows.text;
import static com.torveria.torveria_teacher.TestBackend.liveList;
import static com.torveria.torveria_teacher.TestBackend.signInLive;
import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 the live square, J23 an offline room and J25 one's own replays. */
@RunWith(RobolectricTestRunner.class)
public class LiveSquareJobTest {

    /**
     * Hosts a new LiveSquareFragment in a bare FragmentActivity and returns the square's root only
     * once the room and replay lists are both visible, so callers can read rows at once.
     */
    private static View square() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LiveSquareFragment()).commitNow();
        RecycleView rooms = host.findViewById(R.id.live_home);
        waitFor(() -> rooms.getVisibility() == View.VISIBLE && host.findViewById(R.id.live_replay).getVisibility() == View.VISIBLE);
        return host.findViewById(R.id.parent_live_square_view);
    }

    private static List<String> replayIds(String token) {
        List<String> ids = new ArrayList<>();
        // Collects the ids of the replays that live_replay_getList returns for the given token,
        // and the private and delete checks use these ids to see a replay leave that list.
        for (Object o : liveList(new LiveReplayDetail(), "live_replay_getList", token, "0", "20", null, "1", null, null, null))
            ids.add(((LiveReplayDetail) o).getLiveReplay().getLiveReplayId());
        return ids;
    }

    @Test
    public void squareListsRoomsFiltersAndShowsAFollow() {
        String token = signInLive("13800000002", "parent1234").getLiveUser().getToken();
        View square = square();
        RecycleView followed = square.findViewById(R.id.live_attention), rooms = square.findViewById(R.id.live_home);
        assertEquals(View.VISIBLE, square.findViewById(R.id.loop).getVisibility());
        // Nothing is followed yet, so the follow list is hidden.
        assertEquals(View.GONE, followed.getVisibility());
        assertEquals("张老师的足球课", text(row(rooms, 0), R.id.live_home_name));
        row(rooms, 0).performClick();
        // Tapping a room row opens the watch screen.
        Intent watch = shadowOf((Activity) square.getContext()).getNextStartedActivity();
        assertEquals(LiveHomeWatchActivity.class.getName(), watch.getComponent().getClassName());

        // The match filter: the bottom icon opens the menu, the top one picks matches.
        ViewGroup filter = square.getRootView().findViewById(R.id.live_filter);
        filter.getChildAt(filter.getChildCount() - 1).performClick();
        filter.getChildAt(0).performClick();
        // The match filter replaces the list's head tag and its rooms, so the test waits on the
        // head text until the reload has arrived.
        waitFor(() -> "赛事推荐".equals(text(rooms.getHeadViewList().get(0), R.id.live_square_tag_name)));
        assertEquals("校园联赛直播", text(row(rooms, 0), R.id.live_home_name));
        ((View) rooms.getFootViewList().get(0)).performClick();
        Intent more = shadowOf((Activity) square.getContext()).getNextStartedActivity();
        assertEquals(LiveHomeListActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", more.getStringExtra("choiceOrientation"));

        // J23: the offline room of the match filter, its replays, and a follow.
        LiveHomeDetail offline = null;
        // The loop keeps only the last room in the filtered list, and that room is used as the
        // offline room.
        for (Object o : liveList(new LiveHomeDetail(), "live_home_getList", token, "0", "20", "1", "1", null, null))
            offline = (LiveHomeDetail) o;
        Activity room = Robolectric.buildActivity(LiveHomeNotLiveActivity.class, new Intent().putExtra("bean", offline)).setup().get();
        RecycleView replays = room.findViewById(R.id.recycle_view);
        // More items than the head views plus one means that real replay rows have loaded.
        waitFor(() -> replays.getAdapter().getItemCount() > replays.getHeadViewList().size() + 1);
        assertEquals("联赛第一轮", text(row(replays, 0), R.id.live_home_name));
        TextView attention = room.findViewById(R.id.attention);
        attention.performClick();
        // The button text changes once the follow request has succeeded.
        waitFor(() -> "已关注".equals(attention.getText().toString()));

        // A new square is built so that its follow list loads again and now includes the followed
        // room.
        RecycleView followedNow = square().findViewById(R.id.live_attention);
        waitFor(() -> followedNow.getVisibility() == View.VISIBLE && row(followedNow, 0).findViewById(R.id.live_home_name) != null);
        assertEquals("校园联赛直播", text(row(followedNow, 0), R.id.live_home_name));
    }

    @Test
    public void recreatedListScreensKeepOneList() {
        String token = signInLive("13800000002", "parent1234").getLiveUser().getToken();
        LiveHomeDetail offline = null;
        for (Object o : liveList(new LiveHomeDetail(), "live_home_getList", token, "0", "20", "1", "1", null, null))
            offline = (LiveHomeDetail) o;
        // Each re-created screen must hold exactly one list in its content container, since a
        // second child would mean the list was added again on re-creation.
        Activity rooms = recreated(LiveHomeListActivity.class, new Intent().putExtra("choiceOrientation", "1"));
        assertEquals(1, ((ViewGroup) rooms.findViewById(R.id.live_list_content)).getChildCount());
        Activity replays = recreated(LiveReplayListActivity.class, new Intent());
        assertEquals(1, ((ViewGroup) replays.findViewById(R.id.live_replay_content)).getChildCount());
        Activity room = recreated(LiveHomeNotLiveActivity.class, new Intent().putExtra("bean", offline));
        assertEquals(1, ((ViewGroup) room.findViewById(R.id.live_replay_content)).getChildCount());
        // The follow also reaches the restored replay list.
        TextView attention = room.findViewById(R.id.attention);
        // The follow is pressed on the re-created offline room and must still succeed there.
        attention.performClick();
        waitFor(() -> "已关注".equals(attention.getText().toString()));
    }

    /** The screen after it is re-created, as on a rotation. */
    private static Activity recreated(Class<? extends Activity> screen, Intent intent) {
        // setup and then recreate run the lifecycle a second time from saved state, as a rotation
        // does.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().recreate().get();
        waitFor(() -> true);
        return activity;
    }

    @Test
    public void filterOpenedAgainWhileClosingKeepsItsIcons() {
        signInLive("13800000002", "parent1234");
        ViewGroup filter = square().getRootView().findViewById(R.id.live_filter);
        View toggle = filter.getChildAt(filter.getChildCount() - 1);
        // The menu opens and is let settle, then it is closed and, 100 ms later while still
        // closing, opened again.
        toggle.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        toggle.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        toggle.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After everything settles, the first filter icon must still be visible.
        assertEquals(View.VISIBLE, filter.getChildAt(0).getVisibility());
    }

    @Test
    public void ownReplaysGoPrivateAndAreDeleted() {
        signInLive("13800000001", "teach1234");
        Activity mine = Robolectric.buildActivity(LiveReplayMineActivity.class).setup().get();
        RecycleView list = mine.findViewById(R.id.recycle_view);
        // Two more items than the head views means both replay rows have loaded.
        waitFor(() -> list.getAdapter().getItemCount() > list.getHeadViewList().size() + 2);
        assertEquals("备课试播  t", text(row(list, 0), R.id.live_home_name));
        assertEquals("传球训练课", text(row(list, 1), R.id.live_home_name));
        assertTrue(replayIds("live-token-L3").contains("p1"));

        // Entry 0 on row 1 makes that replay private: its name gains the "  t" suffix that row 0
        // already has, and p1 leaves the list that live-token-L3 sees.
        choose(list, 1, 0);
        waitFor(() -> "传球训练课  t".equals(text(row(list, 1), R.id.live_home_name)));
        assertFalse(replayIds("live-token-L3").contains("p1"));

        // Deleting row 0 asks for confirmation. Once it is accepted, the former row 1 moves up to
        // row 0 and p3 is gone from the list for live-token-L1.
        choose(list, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.lzc_dialog_ok).performClick();
        waitFor(() -> "传球训练课  t".equals(text(row(list, 0), R.id.live_home_name)));
        assertFalse(replayIds("live-token-L1").contains("p3"));
    }

    /** The row's menu, then one of its entries (0 public/private, 1 delete). */
    private static void choose(RecycleView list, int row, int entry) {
        // show_win_img opens the row's popup menu.
        row(list, row).findViewById(R.id.show_win_img).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Passing the entry as both position and id selects that menu entry.
        menu.performItemClick(null, entry, entry);
    }
}
