/*
 * Scenarios for the teaching screens, plus the static view helpers FindScreensTest also uses.
 * texts gathers the visible non-empty texts of a tree depth-first, withText finds the first view
 * with an exact text, and row climbs from a view to its list row. host attaches a fragment to a
 * bare, resumed FragmentActivity, and next consumes the next activity the app started. Each
 * scenario signs in through TestBackend, waits until expected text appears, then checks what is
 * shown and where clicks lead.
 */
package com.torveria.torveria_teacher.Teaching;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Activity.WebScreenTest;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Activity.ClassAndSchedule.ClassDetailActivity;
import com.torveria.torveria_teacher.Activity.Find.LessonDetailActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.TeacherChoiceLessonActivity;
import com.torveria.torveria_teacher.Activity.Other.U3dPlayActivity;
import com.torveria.torveria_teacher.Business.MastersProjectWebInterface;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Fragment.MastersProjectFragment;
import com.torveria.torveria_teacher.Fragment.ScheduleListFragment;
import com.torveria.torveria_teacher.Fragment.SearchMessageFragment;
import com.torveria.torveria_teacher.Fragment.TeachingFragment;
import com.torveria.torveria_teacher.Helper.HistoryHelper;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The teaching screens against the backend stand-in: timetable, lesson content, 3D, masters project, search history. */
@RunWith(RobolectricTestRunner.class)
public class TeachingScreensTest {

    /**
     * A view that is not VISIBLE is skipped with its whole subtree; order is depth-first by child
     * index, so index comparisons follow the layout tree.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        // Any TextView subclass counts, such as Button or EditText; empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Visibility is not checked; the first match depth-first wins, and null means no view has the
     * text.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** The list row holding the view. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    static FragmentActivity host(Fragment f) {
        // setupActivity takes the activity through create, start and resume; commitNow attaches
        // the fragment at once, so its views exist when host returns.
        FragmentActivity a = Robolectric.setupActivity(FragmentActivity.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static Intent next() {
        // Each call consumes one started intent and returns null once none are left, which is how
        // the scenarios show that no screen was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** J14: a teacher's timetable has one tab per bound grade; a lesson opens with its items as tabs. */
    @Test
    public void teacherTimetableOpensALessonWithItsItems() {
        // Waiting for a lesson name shows the timetable loaded; the grade tabs, first lesson and
        // the teacher's school must then all be on screen.
        TestBackend.signIn("13800000001", "teach1234");
        final FragmentActivity a = host(new TeachingFragment());
        final View root = a.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(root).contains("脚内侧传球"));
        List<String> shown = texts(root);
        assertTrue(shown.containsAll(Arrays.asList("一年级1班", "一年级2班", "认识足球")));
        assertTrue(shown.contains(ApplicationData.getUserWrapper().getUserTeacher().getSchool()));

        row(withText(root, "脚内侧传球")).performClick();
        Intent intent = next();
        assertEquals(ClassDetailActivity.class.getName(), intent.getComponent().getClassName());
        final ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        final View page = detail.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(page).contains("传球视频"));
        // The class line is the school name followed directly by the class name.
        assertTrue(texts(page).containsAll(Arrays.asList("脚内侧传球", ApplicationData.getUserWrapper().getUserTeacher().getSchool() + "一年级1班")));
        com.torveria.lzclib.View.VideoPlayer player = detail.findViewById(R.id.video_player);
        assertTrue(player.url.endsWith("/uploads/lesson/i6.mp4"));
    }

    /** A parent with no child sees the empty timetable and is sent to add a child. */
    @Test
    public void childlessParentIsSentToAddAChild() {
        TestBackend.signIn("13800000006", "parent1234");
        FragmentActivity a = host(new TeachingFragment());
        ParentView out = (ParentView) a.findViewById(R.id.out_parent);
        // Status Null is the empty timetable, whose prompt leads to adding a child.
        assertEquals(ParentView.Staus.Null, out.getStaus());
        withText(out, "点此添加孩子信息").performClick();
        assertEquals(AddOrEditChildActivity.class.getName(), next().getComponent().getClassName());

        // The masters project page asks first too.
        assertFalse(new MastersProjectWebInterface(a).isOpen());
        assertEquals(AddOrEditChildActivity.class.getName(), next().getComponent().getClassName());
    }

    /** An advanced admin with no bound grades is sent to bind them, and the binding screen opens on that admin's bindings. */
    @Test
    public void advancedAdminWithoutGradesIsSentToBindThem() {
        TestBackend.signIn("13800000004", "super1234");
        // The grades are cleared after sign-in and before the fragment exists, so the fragment
        // finds none bound.
        ApplicationData.getUserWrapper().getUserAdvancedAdmin().getUserBindLessonMsg().getGradeList().clear();
        FragmentActivity a = host(new TeachingFragment());
        ParentView out = (ParentView) a.findViewById(R.id.out_parent);
        assertEquals(ParentView.Staus.Null, out.getStaus());
        withText(out, "点此绑定年级").performClick();
        Intent intent = next();
        assertEquals(TeacherChoiceLessonActivity.class.getName(), intent.getComponent().getClassName());
        // Reaching the end of setup without an exception is the check on the binding screen.
        Robolectric.buildActivity(TeacherChoiceLessonActivity.class, intent).setup();
    }

    /** A list whose end shows asks for page after page until one comes back short. */
    public static class OnePerPage extends ScheduleListFragment {
        public OnePerPage() {
            // Set in the constructor, before the fragment asks for anything, so every page holds
            // at most one entry.
            REQUEST_COUNT = 1;
        }
    }

    @Test
    public void timetablePagesToTheEnd() {
        TestBackend.signIn("13800000001", "teach1234");
        OnePerPage f = new OnePerPage();
        Bundle args = new Bundle();
        args.putString("gradeId", "g1");
        f.setArguments(args);
        host(f);
        // With two entries for g1 the pages come back 1, 1 and 0, and the end label appears only
        // after the short one.
        TestBackend.waitFor(() -> texts(f.getView()).contains("没有更多了"));
        assertEquals(Arrays.asList("认识足球", "脚内侧传球"), Arrays.asList(
                ((com.torveria.torveria_teacher.Data.ScheduleListData) f.getAdapter().getList().get(0)).getTeachingName(),
                ((com.torveria.torveria_teacher.Data.ScheduleListData) f.getAdapter().getList().get(1)).getTeachingName()));
        // Asking page after page must not add an entry twice.
        assertEquals(2, f.getAdapter().getList().size());
    }

    /** J15 and J16: a library lesson shows its header and items; its 3D item plays in the 3D stand-in. */
    @Test
    public void lessonDetailPlaysIts3dItem() {
        TestBackend.signIn("13800000001", "teach1234");
        // The lesson is opened straight from its id, not from a list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonDetailActivity.class).putExtra("lessonId", "l1");
        LessonDetailActivity detail = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        final View page = detail.findViewById(android.R.id.content);
        TestBackend.waitFor(() -> texts(page).contains("三维演示"));
        assertTrue(texts(page).containsAll(Arrays.asList("校园足球 一年级", "示范教育出版社", "4", "课程介绍", "示范视频", "图文讲解")));

        // The first fragment is the notes page, a WebView loading the item's page.
        View notesPage = detail.getSupportFragmentManager().getFragments().get(0).getView();
        android.webkit.WebView notes = notesPage.findViewById(R.id.web_view);
        assertTrue(shadowOf(notes).getLastLoadedUrl().endsWith("/pages/lesson/i1.html"));
        // A picture missing from the notes leaves the notes showing.
        shadowOf(notes).getWebViewClient().onReceivedHttpError(notes, WebScreenTest.subResource("http://img.example/missing.png"),
                new android.webkit.WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        shadowOf(notes).getWebViewClient().onPageFinished(notes, shadowOf(notes).getLastLoadedUrl());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ParentView.Staus.Normal, ((ParentView) notesPage.findViewById(R.id.parent_view)).getStaus());
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.view_pager);
        // Moving to the third page and idling creates its fragment, the third in the manager's
        // list.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View img = detail.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.u3d_img);
        img.performClick();
        Intent play = next();
        assertEquals(U3dPlayActivity.class.getName(), play.getComponent().getClassName());
        U3dPlayActivity u3d = Robolectric.buildActivity(U3dPlayActivity.class, play).setup().get();
        List<String> shown = texts(u3d.findViewById(android.R.id.content));
        // The 3D player shows its mode line followed by the url line; the list of texts is the
        // message if either check fails.
        assertTrue(shown.toString(), shown.contains("模式 0 (战术)"));
        assertTrue(shown.toString(), shown.get(shown.indexOf("模式 0 (战术)") + 1).endsWith("/uploads/u3d/i3.u3d"));
    }

    /** J19: the masters project tab loads the user's page with its bridge. */
    @Test
    public void mastersProjectLoadsThePageWithItsBridge() {
        TestBackend.signIn("13800000001", "teach1234");
        MastersProjectFragment f = new MastersProjectFragment();
        Bundle args = new Bundle();
        WebFragment.Data data = new WebFragment.Data(ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getMastersProject());
        // The page is the signed-in user's masters project, with isStrictError turned off.
        data.isStrictError = false;
        args.putSerializable("data", data);
        f.setArguments(args);
        host(f);
        android.webkit.WebView web = (android.webkit.WebView) f.getView().findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/pages/masters/project.html"));
        // For a teacher the bridge registered as "mastersProject" reports open, and no other
        // screen is started.
        assertTrue(((MastersProjectWebInterface) shadowOf(web).getJavascriptInterface("mastersProject")).isOpen());
        assertNull(next());
    }

    /** J20 history: the last ten searches, newest first; a tap searches again; clear empties it. */
    public static class SearchHost extends FragmentActivity implements SearchMessageFragment.CallPressSearch {
        /**
         * History taps that SearchMessageFragment passes to its activity through CallPressSearch,
         * in order.
         */
        final List<String> pressed = new ArrayList<>();

        @Override
        public void pressSearchHistory(String s) {
            pressed.add(s);
        }
    }

    @Test
    public void searchHistoryKeepsTenAndClears() {
        TestBackend.start();
        // Twelve queries for history type 1, saved oldest to newest as q1..q12.
        for (int i = 1; i <= 12; i++) HistoryHelper.SaveHistory(RuntimeEnvironment.getApplication(), 1, "q" + i);
        // A blank query saved last must not appear, since the list still starts with q12.
        HistoryHelper.SaveHistory(RuntimeEnvironment.getApplication(), 1, " ");
        SearchHost a = Robolectric.setupActivity(SearchHost.class);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchMessageFragment()).commitNow();
        ViewGroup tabs = a.findViewById(R.id.tabView);
        List<String> shown = texts(tabs);
        // Only the ten newest are shown, newest first.
        assertEquals(Arrays.asList("q12", "q11", "q10", "q9", "q8", "q7", "q6", "q5", "q4", "q3"), shown);
        // The third entry is q10, which is passed to the activity on a tap.
        tabs.getChildAt(2).performClick();
        assertEquals(Arrays.asList("q10"), a.pressed);

        a.findViewById(R.id.delete).performClick();
        // Clearing empties both the shown entries and the stored history, so even a read with a
        // count of -1 returns nothing.
        assertEquals(0, tabs.getChildCount());
        assertTrue(HistoryHelper.GetHistory(a, 1, -1).isEmpty());
    }
}
