/*
 * Drives the profile screens end to end under Robolectric: a teacher's lesson binding (term and
 * grade), the school and class pickers of team editing, a parent adding and editing a child, and
 * the parent's own name and relation. Each test signs in through TestBackend, builds the screen
 * and taps through it with the shared click and open helpers. It passes each picker's result back
 * with answer, because separately built activities do not hand results to each other. Outcomes are
 * checked on screen and then on the server by logging in again, so they rest on the accounts and
 * data TestBackend seeds. The list helpers add the wrapper adapter's head count to every row
 * index.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.Mine.EditTeamActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserBindLessonMsg;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.AccountFlowTest.app;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.AccountFlowTest.click;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.AccountFlowTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Teacher term and grades, a parent's children and details, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
    /** Any screen in the build: the app names MainActivity, which is not in it yet. */
    static final String NEXT = InputNameActivity.class.getName();

    /** Hands a finished picker's result back to the screen that started it for a result. */
    static void answer(Activity caller, Activity picker) {
        // Blocks until the picker has called finish, so its result code and intent are final
        // before they are read.
        TestBackend.waitFor(picker::isFinishing);
        // receiveResult matches the picker's starting intent against the caller's pending request,
        // so this works only for a picker built from the very intent the caller started for a
        // result.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static String text(Activity a, int id) {
        // The view must be a TextView; any other view fails the cast.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static RecycleView list(Activity a) {
        return (RecycleView) a.findViewById(R.id.recycle_view);
    }

    /** Waits for the list row and taps it. */
    static void tapRow(Activity a, int row) {
        RecycleView list = list(a);
        // Adapter positions count the wrapper's head rows first, so with one head row, row 0 is
        // position 1 and row 2 is position 3.
        int position = list.getWrapperAdapter().getHeadCount() + row;
        // Rows exist only after the list's data arrives and is laid out; until then the holder
        // lookup returns null.
        TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Intent teacherScreen() {
        // Both page extras name NEXT, so the screen started on leaving, whether by posting or by
        // cancel, is checked against one class name.
        return new Intent(app(), TeacherChoiceLessonActivity.class).putExtra("canSkip", true)
                .putExtra("lastPageStr", NEXT).putExtra("nextPager", NEXT);
    }

    @Test
    public void teacherBindsATermAndAGrade() {
        TestBackend.signIn("13800000005", "teach1234");
        TeacherChoiceLessonActivity a = Robolectric.buildActivity(TeacherChoiceLessonActivity.class, teacherScreen()).setup().get();
        // Before any choice, the first row already shows the lesson bound to this teacher account.
        assertEquals("校园足球 一年级", text(a, R.id.content_name1));
        click(a, R.id.post);
        // Posting with no term chosen is refused with a toast, and the screen stays open.
        assertEquals("上下册不能为空！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.lin2);
        InputVolumesActivity volumes = open(InputVolumesActivity.class).get();
        // The second choice is the term that the server later stores as volume id "2".
        click(volumes, R.id.choice2);
        answer(a, volumes);
        assertEquals("下学期", text(a, R.id.content_name2));
        click(a, R.id.lin3);
        InputGradeTeacherActivity grades = open(InputGradeTeacherActivity.class).get();
        tapRow(grades, 0);
        // In the grade picker a row tap only ticks the row; the title button confirms and finishes
        // with the ticked rows.
        click(grades, R.id.lzc_title_text);
        answer(a, grades);
        assertEquals("三年级1班", text(a, R.id.content_name3));
        click(a, R.id.post);
        // A successful post finishes the screen and starts the next page.
        TestBackend.waitFor(a::isFinishing);
        assertEquals(NEXT, shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A fresh login reads the binding back from the server, so this checks what was stored
        // rather than what the screen kept.
        UserBindLessonMsg bound = TestBackend.logIn("13800000005", "teach1234").getUserTeacher().getUserBindLessonMsg();
        assertEquals("2", bound.getVolumesId());
        // The first grade row for this account maps to grade id "g4".
        assertEquals("g4", bound.getGradeList().get(0).getGradeId());
    }

    @Test
    public void firstLoginMaySkipBindingWhileEditingMayNot() {
        TestBackend.signIn("13800000005", "teach1234");
        TeacherChoiceLessonActivity a = Robolectric.buildActivity(TeacherChoiceLessonActivity.class, teacherScreen()).setup().get();
        // On first login, cancel skips binding: the screen finishes and goes straight to the next
        // page.
        click(a, R.id.cancel);
        TestBackend.waitFor(a::isFinishing);
        assertEquals(NEXT, shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        TeacherChoiceLessonActivity edit = Robolectric.buildActivity(TeacherChoiceLessonActivity.class,
                teacherScreen().putExtra("isEdit", true)).setup().get();
        // With isEdit set, the cancel button is not shown.
        assertFalse(edit.findViewById(R.id.cancel).isShown());
    }

    static int rows(Activity a) {
        // Item count less the head rows and one trailing row; for three classes and one head row
        // the adapter reports 5, and this returns 3.
        return list(a).getWrapperAdapter().getItemCount() - list(a).getWrapperAdapter().getHeadCount() - 1;
    }

    @Test
    public void teacherWithoutASchoolPicksOne() {
        // signIn returns the signed-in user; clearing its school id opens the team editor with no
        // school set.
        TestBackend.signIn("13800000001", "teach1234").getUserTeacher().setSchoolId(null);
        EditTeamActivity a = Robolectric.buildActivity(EditTeamActivity.class).setup().get();
        click(a, R.id.lin3);
        InputSchoolActivity school = open(InputSchoolActivity.class).get();
        tapRow(school, 0);
        answer(a, school);
        assertEquals("杭州市示范小学", text(a, R.id.content_name3));
    }

    @Test
    public void reloadingTheClassListKeepsItsTicksCountedOnce() {
        TestBackend.signIn("13800000001", "teach1234");
        EditTeamActivity a = Robolectric.buildActivity(EditTeamActivity.class).setup().get();
        click(a, R.id.lin4);
        InputClassActivity classes = open(InputClassActivity.class).get();
        // Three classes are listed for this teacher before any search.
        TestBackend.waitFor(() -> rows(classes) == 3);
        ((EditText) classes.findViewById(R.id.search)).setText("一年级");
        // Confirm runs the search with the typed text, narrowing the list to two classes.
        click(classes, R.id.confirm);
        TestBackend.waitFor(() -> rows(classes) == 2);
        // Clearing reloads the full list, a second load in which ticks held from the first could
        // be counted again.
        click(classes, R.id.clear);
        TestBackend.waitFor(() -> rows(classes) == 3);
        tapRow(classes, 2);
        click(classes, R.id.lzc_title_text);
        answer(a, classes);
        // A single tap on the third row, plus the ticks the account already held, gives three
        // names, each listed once, so neither reload added a duplicate.
        assertEquals("一年级1班,一年级2班,二年级1班", text(a, R.id.content_name4));
    }

    @Test
    public void parentAddsAChildThatThenShowsInTheList() {
        TestBackend.signIn("13800000006", "parent1234");
        ChildListActivity children = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        click(children, R.id.lzc_title_text);
        AddOrEditChildActivity a = open(AddOrEditChildActivity.class).get();
        // Posting an empty form is refused with the missing-name toast.
        click(a, R.id.post);
        assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());

        click(a, R.id.lin1);
        InputNameActivity name = open(InputNameActivity.class).get();
        // The surname field comes first and is saved as the last name.
        assertEquals("请输入姓", ((EditText) name.findViewById(R.id.editText1)).getHint().toString());
        assertEquals("请输入名", ((EditText) name.findViewById(R.id.editText2)).getHint().toString());
        ((EditText) name.findViewById(R.id.editText1)).setText("王");
        click(name, R.id.lzc_title_text);
        // Confirming with only the surname is refused with the missing-given-name toast.
        assertEquals("名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.editText2)).setText("小红");
        click(name, R.id.lzc_title_text);
        answer(a, name);
        click(a, R.id.lin2);
        InputSexActivity sex = open(InputSexActivity.class).get();
        click(sex, R.id.choice2);
        answer(a, sex);
        // The sex picker's second choice is shown in the second row.
        assertEquals("女", text(a, R.id.content_name2));

        click(a, R.id.lin3);
        InputSchoolActivity school = open(InputSchoolActivity.class).get();
        ((EditText) school.findViewById(R.id.search)).setText("没有这所学校");
        // With a name that no school matches, the page view switches to its empty state.
        click(school, R.id.confirm);
        ParentView state = (ParentView) school.findViewById(R.id.parent_view);
        // getStaus reports the page state: Null is the empty page, and Normal is a page with rows.
        TestBackend.waitFor(() -> state.getStaus() == ParentView.Staus.Null);
        ((EditText) school.findViewById(R.id.search)).setText("示范");
        click(school, R.id.confirm);
        TestBackend.waitFor(() -> state.getStaus() == ParentView.Staus.Normal);
        tapRow(school, 0);
        answer(a, school);
        assertEquals("杭州市示范小学", text(a, R.id.content_name3));
        click(a, R.id.lin4);
        InputGradeChildActivity grade = open(InputGradeChildActivity.class).get();
        tapRow(grade, 0);
        answer(a, grade);
        // The grade row shows the class with a name in parentheses, as the picker returned it.
        assertEquals("一年级1班(张伟)", text(a, R.id.content_name4));
        click(a, R.id.post);
        TestBackend.waitFor(a::isFinishing);

        // The child list reloads after the add screen finishes; idling the main looper lets that
        // reload bind.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // This is the same count as rows: one child, with the head rows and the trailing row left
        // out.
        assertEquals(1, list(children).getWrapperAdapter().getItemCount() - list(children).getWrapperAdapter().getHeadCount() - 1);
        List<UserChild> kids = TestBackend.logIn("13800000006", "parent1234").getUserPatriarch().getChildList();
        // The server joins the surname and given name into the child's name and stores the first
        // class's grade id "g1".
        assertEquals("王小红", kids.get(0).getChildName());
        assertEquals("g1", kids.get(0).getChildGradeId());
    }

    @Test
    public void anotherSchoolAsksForTheGradeAgain() {
        TestBackend.signIn("13800000002", "parent1234");
        ChildListActivity children = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        // This parent already has one child; tapping it opens the edit screen.
        tapRow(children, 0);
        AddOrEditChildActivity a = open(AddOrEditChildActivity.class).get();
        click(a, R.id.lin3);
        InputSchoolActivity school = open(InputSchoolActivity.class).get();
        // Two schools are listed before any search, and the search narrows them to one.
        TestBackend.waitFor(() -> rows(school) == 2);
        ((EditText) school.findViewById(R.id.search)).setText("实验");
        click(school, R.id.confirm);
        TestBackend.waitFor(() -> rows(school) == 1);
        tapRow(school, 0);
        answer(a, school);
        assertEquals("杭州市实验小学", text(a, R.id.content_name3));
        click(a, R.id.post);
        // Changing school clears the chosen grade, so posting is refused until a grade is picked
        // again.
        assertEquals("年级不能为空！", ShadowToast.getTextOfLatestToast());
    }

    /** Adds a child through the app's own request; null when added, else the server's refusal. */
    static String addChild(String firstName) {
        // A one-element array lets the anonymous callback store a result the test thread can read,
        // since captured locals must be effectively final.
        final String[] out = new String[1];
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app(), new UserWrapper(),
                new ParamsBuilder(app()).setMethod("user_add_children_message").build());
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                // The reply is the updated user, stored as the app's current user so that screens
                // built afterwards see the new child.
                ApplicationData.setUserWrapper((UserWrapper) o);
                // An empty string marks success, while null means no answer yet, which is what the
                // wait below polls for.
                out[0] = "";
            }

            @Override
            public void onFail(String msg) {
                out[0] = msg;
            }
        });
        helper.setRequestFlag(1);
        // After the token come the given name and the surname, then fixed values for the remaining
        // fields.
        helper.StartGetData(ApplicationData.getUserWrapper().getToken(), firstName, "王", "1", "s1", "g1", "u1", "2");
        TestBackend.waitFor(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void aParentHasAtMostThreeChildren() {
        TestBackend.signIn("13800000002", "parent1234");
        // Two additions on top of the existing child bring the count to three.
        assertEquals("", addChild("小二"));
        assertEquals("", addChild("小三"));
        ChildListActivity children = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        // At three children, the list hides its add button.
        assertFalse(children.findViewById(R.id.lzc_title_text).isShown());
        // The server itself refuses a fourth child with its limit message.
        assertEquals("最多添加3个孩子", addChild("小四"));
        // The refused request leaves the stored list at three.
        assertEquals(3, TestBackend.logIn("13800000002", "parent1234").getUserPatriarch().getChildList().size());
    }

    @Test
    public void parentChangesNameAndRelation() {
        TestBackend.signIn("13800000002", "parent1234");
        ChildListActivity host = Robolectric.buildActivity(ChildListActivity.class).setup().get();
        // Starts the editor from host with the given name, surname and relation that the screen
        // fills in.
        EditPatriarchMsgActivity.startEditPatriarchMsg(host, "娜", "李", "妈妈");
        EditPatriarchMsgActivity a = open(EditPatriarchMsgActivity.class).get();
        Spinner relation = (Spinner) a.findViewById(R.id.spinner);
        // The relation passed in selects spinner entry 1.
        assertEquals(1, relation.getSelectedItemPosition());
        ((EditText) a.findViewById(R.id.editText2)).setText("");
        click(a, R.id.lzc_title_text);
        // Saving with the given name cleared is refused with the missing-given-name toast.
        assertEquals("名不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editText2)).setText("芳");
        // Entry 4 is the relation the server then stores.
        relation.setSelection(4);
        click(a, R.id.lzc_title_text);
        TestBackend.waitFor(a::isFinishing);
        UserWrapper user = TestBackend.logIn("13800000002", "parent1234");
        assertEquals("芳", user.getUser().getUserFirstName());
        assertEquals("外公", user.getUserPatriarch().getRelation());
    }
}
