/*
 * Tests the circle tab, a post's detail and the my-circle list under Robolectric, checking what
 * each screen shows against the server's counts read with CirclePostTest.feed. circleTab hosts
 * TorveriaFragment in a bare FragmentActivity, waits for its first load and switches to the class
 * channel through the channel popup, then returns the list the tests tap. row and text return null
 * instead of throwing while a row is unbound, so they can sit inside TestBackend.waitFor
 * predicates. Several tests open DetailCircleActivity from a tapped row and then watch that row,
 * checking that changes made in the detail reach the list that opened it.
 */
package com.torveria.torveria_teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Activity.Circle.DetailCircleActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.Mine.MineCircleActivity;
import com.torveria.torveria_teacher.Adapter.TorveriaCircleAdapter;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Fragment.TorveriaFragment;
import com.torveria.torveria_teacher.View.CommentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30, J31 and J34: the circle tab, a post's detail and my circle, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CircleScreensTest {

    private RecycleView circleTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TorveriaFragment fragment = new TorveriaFragment();
        Bundle args = new Bundle();
        args.putInt("bottomMeasure", 0);
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecycleView list = host.findViewById(R.id.recycle_view);
        // The list opens on the first channel (the school's); the class channel is chosen in the window.
        TestBackend.waitFor(() -> "示范小学".equals(text(row(list, 0), R.id.circle_channel)));
        host.findViewById(R.id.circle_channel_bottom).performClick();
        // The channel picker is the latest popup window shown; position 1 is its second entry.
        ListView channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        channels.performItemClick(null, 1, 1);
        TestBackend.waitFor(() -> "一年级1班".equals(text(row(list, 0), R.id.circle_channel)));
        return list;
    }

    /** The row of the index-th item, under the list's head rows. */
    private static View row(RecycleView list, int index) {
        // Head rows come first in adapter positions, and the holder is null until the row is bound
        // and laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(list.getHeadCount() + index);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        // Both the view and the lookup are null-safe, so a polled predicate reads false instead of
        // throwing.
        TextView text = view == null ? null : (TextView) view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void praiseShowsAtOnceCountsOnceAndRollsBackOnFailure() {
        TestBackend.signIn("13800000001", "teach1234");
        RecycleView list = circleTab();
        View first = row(list, 0);
        assertEquals("0", text(first, R.id.praise_count));

        first.findViewById(R.id.praise_view).performClick();
        // The count rises before any reply arrives, and the icon stays enabled.
        assertEquals("1", text(first, R.id.praise_count));
        assertTrue(first.findViewById(R.id.praise_img).isEnabled());
        // The server's count reaches 1 on the channel's newest post.
        TestBackend.waitFor(() -> "1".equals(CirclePostTest.feed("ch2").get(0).circlePraise));

        // The server refuses the next request: the row returns to praised, one praise.
        String token = ApplicationData.getUserWrapper().getToken();
        // An unknown token makes the server refuse the next praise request.
        ApplicationData.getUserWrapper().getUser().setToken("expired");
        first.findViewById(R.id.praise_view).performClick();
        // Un-praising drops the count at once; the refusal then restores it to 1.
        assertEquals("0", text(first, R.id.praise_count));
        TestBackend.waitFor(() -> "1".equals(text(first, R.id.praise_count)));
        assertTrue(first.findViewById(R.id.praise_img).isEnabled());
        ApplicationData.getUserWrapper().getUser().setToken(token);
        // With the token restored, feed reads a server count that never left 1.
        assertEquals("1", CirclePostTest.feed("ch2").get(0).circlePraise);
    }

    @Test
    public void commentIsShownInTheDetailAndCountedInTheList() {
        TestBackend.signIn("13800000001", "teach1234");
        RecycleView list = circleTab();
        assertEquals("0", text(row(list, 0), R.id.comment_count));
        row(list, 0).performClick();
        // Parcelled as on a device, so the detail holds its own copy of the post.
        Parcel parcel = Parcel.obtain();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        DetailCircleActivity detail = Robolectric.buildActivity(DetailCircleActivity.class, intent).setup().get();
        TextView count = detail.findViewById(R.id.commit_count);
        TestBackend.waitFor(() -> "0".equals(count.getText().toString()));

        detail.findViewById(R.id.input_hint).performClick();
        CommentDialog dialog = detail.findViewById(R.id.comment_dialog);
        // Tapping the hint opens the comment dialog.
        assertTrue(dialog.isShow());
        dialog.getEditText().setText("好");
        dialog.getConfirm().performClick();
        // One character is below the two-character minimum, so the comment is refused.
        assertEquals("评论内容不能少于2个字!", ShadowToast.getTextOfLatestToast());

        dialog.getEditText().setText("练得真好");
        dialog.getConfirm().performClick();
        TestBackend.waitFor(() -> "1".equals(count.getText().toString()));
        RecycleView comments = detail.findViewById(R.id.recycle_view);
        // The new comment becomes the first row of the detail's list.
        TestBackend.waitFor(() -> "练得真好".equals(text(row(comments, 0), R.id.content_text)));
        // The list row, a separate copy, shows the new count as well.
        assertEquals("1", text(row(list, 0), R.id.comment_count));
        assertEquals("1", CirclePostTest.feed("ch2").get(0).circleCommit);

        // A praise there too; the row keeps both once it is bound again.
        detail.findViewById(R.id.praise_view).performClick();
        TestBackend.waitFor(() -> "1".equals(CirclePostTest.feed("ch2").get(0).circlePraise));
        // Rebinding every row redraws it from its data, which must now hold both the comment and
        // the praise.
        list.getAdapter().notifyDataSetChanged();
        TestBackend.waitFor(() -> row(list, 0) != null);
        assertEquals("1", text(row(list, 0), R.id.comment_count));
        assertEquals("1", text(row(list, 0), R.id.praise_count));
        assertTrue(row(list, 0).findViewById(R.id.praise_img).isEnabled());
    }


    @Test
    public void parentWithNoChildIsSentToAddOneBeforeCommenting() {
        TestBackend.signIn("13800000001", "teach1234");
        RecycleView list = circleTab();
        row(list, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        // The detail is opened by a parent account with no child, reusing the intent from the
        // teacher's tap.
        TestBackend.signIn("13800000006", "parent1234");
        DetailCircleActivity detail = Robolectric.buildActivity(DetailCircleActivity.class, intent).setup().get();
        CommentDialog dialog = detail.findViewById(R.id.comment_dialog);
        dialog.getEditText().setText("练得真好");
        // Confirming a comment, even without opening the dialog first, sends this parent to add a
        // child instead.
        dialog.getConfirm().performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddOrEditChildActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myCircleListsOnlyMyOwnPosts() {
        TestBackend.signIn("13800000001", "teach1234");
        MineCircleActivity mine = Robolectric.buildActivity(MineCircleActivity.class).setup().get();
        RecycleView list = mine.findViewById(R.id.recycle_view);
        // Text in the first row means the list has loaded.
        TestBackend.waitFor(() -> text(row(list, 0), R.id.content_text) != null);
        assertEquals("我的一刻", ((TextView) mine.findViewById(R.id.lzc_title)).getText().toString());
        // Exactly one post remains once the head and foot rows are taken off.
        assertEquals(1, list.getAdapter().getItemCount() - list.getHeadCount() - list.getFootCount());
        // The row's text puts the tag between # signs before the post's words.
        assertEquals("#训练#今天的传球训练", text(row(list, 0), R.id.content_text));
    }

    @Test
    public void aRowReboundToAPostWithoutPicturesOpensNone() {
        TestBackend.signIn("13800000001", "teach1234");
        RecycleView list = circleTab();
        TorveriaCircleAdapter posts = (TorveriaCircleAdapter) list.getWrapperAdapter().getAdapter();
        // Finds the first item whose view type is 0, the type whose row has the single picture
        // view.
        int single = 0;
        while (posts.getItemViewType(single) != 0) single++;
        // A holder is made and bound by hand, just as a recycled holder would be bound again.
        RecyclerView.ViewHolder holder = posts.onCreateViewHolder(list, 0);
        posts.onBindViewHolder(holder, single);
        View picture = holder.itemView.findViewById(R.id.single_img);
        // With pictures present, the single picture has a click listener.
        assertTrue(picture.hasOnClickListeners());
        CircleData post = posts.getList().get(single);
        // Clears the post's picture list in place, so the next bind sees none.
        post.getImgCircle().getCircleImgList().clear();
        posts.onBindViewHolder(holder, single);
        // Rebinding the same holder after the clear removes the listener, so a recycled row opens
        // nothing.
        assertFalse(picture.hasOnClickListeners());
    }

    @Test
    public void myCircleRowFollowsPraiseAndCommentInTheDetail() {
        TestBackend.signIn("13800000001", "teach1234");
        MineCircleActivity mine = Robolectric.buildActivity(MineCircleActivity.class).setup().get();
        RecycleView list = mine.findViewById(R.id.recycle_view);
        // My own post starts with one praise.
        TestBackend.waitFor(() -> "1".equals(text(row(list, 0), R.id.praise_count)));
        row(list, 0).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DetailCircleActivity detail = Robolectric.buildActivity(DetailCircleActivity.class, intent).setup().get();
        TextView count = detail.findViewById(R.id.commit_count);
        // The detail shows the post's two comments.
        TestBackend.waitFor(() -> "2".equals(count.getText().toString()));

        detail.findViewById(R.id.praise_view).performClick();
        // Praising in the detail raises the my-circle row's count to 2.
        TestBackend.waitFor(() -> "2".equals(text(row(list, 0), R.id.praise_count)));
        detail.findViewById(R.id.input_hint).performClick();
        CommentDialog dialog = detail.findViewById(R.id.comment_dialog);
        dialog.getEditText().setText("练得真好");
        dialog.getConfirm().performClick();
        // Commenting raises the row's comment count from 2 to 3.
        TestBackend.waitFor(() -> "3".equals(text(row(list, 0), R.id.comment_count)));
    }

}
