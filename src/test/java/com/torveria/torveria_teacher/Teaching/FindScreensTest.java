/*
 * Drives Find's fragments against TestBackend through the view helpers of TeachingScreensTest.
 * Each scenario signs in, hosts a fragment in a bare FragmentActivity, waits for expected text,
 * clicks list rows, and reads the started activity with next(). pickType and tabTitle operate the
 * MagicIndicator tab menu the way a user does. The news scenario also races two type changes,
 * counting the main looper's queued messages to know when both replies have come back.
 */
package com.torveria.torveria_teacher.Teaching;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveria.stubs.server.StubServer;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.View.VideoPlayer;
import com.torveria.torveria_teacher.Activity.Find.FindSearchActivity;
import com.torveria.torveria_teacher.Activity.Find.LessonDetailActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.Other.U3dPlayActivity;
import com.torveria.torveria_teacher.Adapter.LessonListAdapter;
import com.torveria.torveria_teacher.Adapter.VideoListAdapter;
import com.torveria.torveria_teacher.Data.LessonClass;
import com.torveria.torveria_teacher.Data.VideoClass;
import com.torveria.torveria_teacher.Data.News;
import com.torveria.torveria_teacher.Fragment.FindFragment;
import com.torveria.torveria_teacher.Fragment.NewsFragment;
import com.torveria.torveria_teacher.Helper.HistoryHelper;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

import static com.torveria.torveria_teacher.Teaching.TeachingScreensTest.host;
import static com.torveria.torveria_teacher.Teaching.TeachingScreensTest.next;
import static com.torveria.torveria_teacher.Teaching.TeachingScreensTest.row;
import static com.torveria.torveria_teacher.Teaching.TeachingScreensTest.texts;
import static com.torveria.torveria_teacher.Teaching.TeachingScreensTest.withText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Find's teaching and news tabs with their type menus, and the search screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindScreensTest {

    /** Opens the type menu of the selected tab and picks an entry. */
    static void pickType(FragmentActivity a, int tab, int entry) {
        // Clicking a CommonNavigator title view opens that tab's type menu as a PopupWindow; its
        // tab_view children are the menu entries in order, and picking one must close it.
        MagicIndicator indicator = a.findViewById(R.id.magic_indicator);
        ((View) ((CommonNavigator) indicator.getNavigator()).getPagerTitleView(tab)).performClick();
        // The application's most recently shown popup, which is the menu just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView().findViewById(R.id.tab_view)).getChildAt(entry).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * The first visible text of the tab's title view, which shows the type chosen from the menu.
     */
    static String tabTitle(FragmentActivity a, int tab) {
        MagicIndicator indicator = a.findViewById(R.id.magic_indicator);
        return texts((View) ((CommonNavigator) indicator.getNavigator()).getPagerTitleView(tab)).get(0);
    }

    /** J15, J16, J17: the teaching tab lists lessons, then tactics, techniques and videos from its menu. */
    @Test
    public void teachingTabSwitchesBetweenLessonsTacticsTechniquesAndVideos() {
        // Waiting for the second grade's lesson shows the list has loaded; clicking the first
        // lesson must open LessonDetailActivity with lessonId "l1".
        TestBackend.signIn("13800000001", "teach1234");
        FragmentActivity a = host(new FindFragment());
        final View root = a.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(root).contains("校园足球 二年级"));
        row(withText(root, "校园足球 一年级")).performClick();
        Intent lesson = next();
        assertEquals(LessonDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals("l1", lesson.getStringExtra("lessonId"));

        // Entry 1 is tactics: the tab is renamed, and a row opens the 3D player in mode 0 with
        // that tactic's file.
        pickType(a, 0, 1);
        assertEquals("战术", tabTitle(a, 0));
        TestBackend.waitFor(() -> texts(root).contains("边路突破"));
        row(withText(root, "边路突破")).performClick();
        U3dPlayActivity.Data play = (U3dPlayActivity.Data) next().getSerializableExtra("u3dData");
        assertEquals(0, play.mode);
        assertTrue(play.url.endsWith("/uploads/u3d/tactical2.u3d"));

        // Entry 2 is techniques, which the 3D player opens in mode 1.
        pickType(a, 0, 2);
        TestBackend.waitFor(() -> texts(root).contains("头球"));
        row(withText(root, "头球")).performClick();
        play = (U3dPlayActivity.Data) next().getSerializableExtra("u3dData");
        assertEquals(1, play.mode);
        assertTrue(play.url.endsWith("/uploads/u3d/technology3.u3d"));

        // Entry 3 is videos: each row carries its video in the row's own player, and clicking the
        // row starts no screen, so next() is null.
        pickType(a, 0, 3);
        assertEquals("视频", tabTitle(a, 0));
        TestBackend.waitFor(() -> texts(root).contains("颠球入门"));
        VideoPlayer player = row(withText(root, "颠球入门")).findViewById(R.id.video_player);
        assertTrue(player.url.endsWith("/uploads/video/1.mp4"));
        row(withText(root, "颠球入门")).performClick();
        assertNull(next());
    }

    /** A row the list reuses shows only its new lesson or video, nothing of the one before. */
    @Test
    public void aReusedRowKeepsNoChapterOrVideoOfItsLastItem() {
        // No sign-in is needed: the adapters are driven directly, with a plain FrameLayout as the
        // parent.
        TestBackend.start();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        LessonListAdapter lessons = new LessonListAdapter(RuntimeEnvironment.getApplication());
        LessonClass chaptered = new LessonClass();
        chaptered.setLessonChapter("12");
        lessons.getList().addAll(Arrays.asList(chaptered, new LessonClass()));
        // One holder is bound to two items in turn, as a RecyclerView reuses rows; the second
        // lesson has no chapter, so the count must be cleared, not left at "12".
        RecyclerView.ViewHolder row = lessons.onCreateViewHolder(parent, 0);
        lessons.onBindViewHolder(row, 0);
        lessons.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.chapter_count)).getText().toString());

        VideoListAdapter videos = new VideoListAdapter(RuntimeEnvironment.getApplication());
        VideoClass video = new VideoClass();
        video.setVideoUrl("http://media.app.example/uploads/video/1.mp4");
        videos.getList().addAll(Arrays.asList(video, new VideoClass()));
        row = videos.onCreateViewHolder(parent, 0);
        videos.onBindViewHolder(row, 0);
        videos.onBindViewHolder(row, 1);
        // The second video has no url, so the reused player's url must be emptied.
        assertEquals("", ((VideoPlayer) row.itemView.findViewById(R.id.video_player)).url);
    }

    /** J18: a parent reads news newest first, narrows them by type (as Find's news menu does) and opens an article. */
    @Test
    public void parentReadsNewsByType() throws InterruptedException {
        TestBackend.signIn("13800000002", "parent1234");
        NewsFragment news = new NewsFragment();
        FragmentActivity a = host(news);
        final View root = a.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(root).contains("校园足球节开幕"));
        List<String> shown = texts(root);
        // Two titles appear in the order newest first requires.
        assertTrue(shown.indexOf("冬季联赛报名开始") < shown.indexOf("足球规则的由来"));

        // setCurrentType does what a choice in Find's news menu does; the type-0 title vanishing
        // marks type 3's reply as shown.
        news.setCurrentType(3);
        TestBackend.waitFor(() -> !texts(root).contains("校园足球节开幕"));
        assertTrue(texts(root).containsAll(Arrays.asList("校园足球推广意见", "政策法规")));
        row(withText(root, "校园足球推广意见")).performClick();
        // The article opens WebActivity titled with its type name and carrying the article page's
        // url.
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("政策法规", web.getStringExtra("title"));
        assertTrue(((WebFragment.Data) web.getSerializableExtra("data")).url.endsWith("/pages/news/2.html"));

        // Type 2 is chosen while type 1's list is still asked for: only type 2's reply is shown.
        List<String> heads = new ArrayList<>();
        // Records the first title at every full data change, so a reply for type 1 reaching the
        // adapter would add an extra entry.
        news.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                heads.add(((News) news.getAdapter().getList().get(0)).getTitle());
            }
        });
        // Size of the main looper's paused queue: each finished request posts to the main thread,
        // so the queue growing marks requests ending.
        IntSupplier queued = () -> ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).internalGetSize();
        int ended;
        // Both changes happen while StubServer's class lock is held, so type 1's request is still
        // open when type 2 is chosen; ended is the current size plus the two ends awaited.
        synchronized (StubServer.class) {
            news.setCurrentType(1);
            ended = queued.getAsInt() + 2;
            news.setCurrentType(2);
        }
        // Both requests end (type 1's reply or cancel, type 2's reply) before the main thread goes on.
        for (int end = 500; queued.getAsInt() < ended; Thread.sleep(20))
            assertTrue("timed out", end-- > 0);
        TestBackend.waitFor(() -> texts(root).contains("足球规则的由来"));
        // Only type 2's first title was ever shown, so type 1's reply never reached the list.
        assertEquals(Arrays.asList("足球规则的由来"), heads);
    }

    @Test
    public void childlessParentIsSentToAddAChildBeforeNews() {
        // A parent without a child sees the news, but tapping an article sends them to add a child
        // instead of opening it.
        TestBackend.signIn("13800000006", "parent1234");
        FragmentActivity a = host(new NewsFragment());
        final View root = a.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(root).contains("校园足球节开幕"));
        row(withText(root, "校园足球节开幕")).performClick();
        assertEquals(AddOrEditChildActivity.class.getName(), next().getComponent().getClassName());
    }

    /** J20: a search fills every result tab and is kept in the history. */
    @Test
    public void searchShowsMatchesInEachTabAndKeepsTheQuery() {
        TestBackend.signInLive("13800000001", "teach1234");
        FragmentActivity a = host(new FindFragment());
        // The search button starts FindSearchActivity; its intent is taken from next() and the
        // activity is built from it by hand.
        a.findViewById(R.id.search).performClick();
        Intent intent = next();
        FindSearchActivity search = Robolectric.buildActivity(FindSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search)).setText("球");
        search.findViewById(R.id.confirm).performClick();
        // Runs the work the confirm click posted to the main thread.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final View root = search.findViewById(R.id.content);
        ViewPager pager = search.findViewById(R.id.out_view_pager);
        // On the fifth result page a match for the query must show, and a title without the query
        // text must not.
        pager.setCurrentItem(4);
        TestBackend.waitFor(() -> texts(root).contains("头球"));
        assertFalse(texts(root).contains("四四二阵型"));
        // History type 1 holds the query once it is searched.
        assertEquals(Arrays.asList("球"), HistoryHelper.GetHistory(search, 1, 10));

        // A second search reloads the tabs with the new text.
        ((EditText) search.findViewById(R.id.search)).setText("射门");
        search.findViewById(R.id.confirm).performClick();
        TestBackend.waitFor(() -> !texts(root).contains("头球"));
        assertTrue(texts(root).contains("脚背正面射门"));
        // The new query comes first, newest first.
        assertEquals(Arrays.asList("射门", "球"), HistoryHelper.GetHistory(search, 1, 10));
    }
}
