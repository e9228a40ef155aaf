/*
 * Tests the library's list widgets under Robolectric: a RecycleView wrapped in
 * RecycleViewHeadAdapter, and a RefreshRecycleListFragment driven through a small subclass that
 * records every page number GetData asks for. The first test checks where head and foot rows fall
 * and which section position each click reports. The second walks one fragment through a first
 * load, a failure, load-more, a short page, a pull refresh and the empty state. It reads the
 * paging from askedPages and the status from the parent view.
 */
package com.torveria.lzclib.View;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Head and foot rows around a list, and the paging state of the refreshable list screens. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListRulesTest {

    /**
     * Minimal adapter: one TextView per row showing its string, with no view types of its own, so
     * any head or foot handling comes from the wrapper alone.
     */
    static class TextAdapter extends RecycleListAdapter<String> {
        TextAdapter(android.content.Context c) {
            super(c);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /** A list screen as the app's list fragments write one. */
    public static class PagedFragment extends RefreshRecycleListFragment<String> {
        TextAdapter adapter;
        /**
         * Every page number GetData was called with, in call order; tests compare the whole list,
         * so one extra or missing request shows at once.
         */
        final List<Integer> askedPages = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // Builds in code the view tree with the parent_view and recycle_view ids that a layout
            // would give; onFinishInflate is called by hand because no inflater runs here.
            FrameLayout root = new FrameLayout(getActivity());
            RefreshRecycleParentView parent = new RefreshRecycleParentView(getActivity());
            parent.setId(R.id.parent_view);
            RecycleView list = new RecycleView(getActivity());
            list.setId(R.id.recycle_view);
            parent.addView(list);
            parent.onFinishInflate();
            root.addView(parent, new FrameLayout.LayoutParams(-1, -1));
            adapter = new TextAdapter(getActivity());
            initView(root);
            isMore = false;
            // Called once while the view is created, so page 0 is the first askedPages entry
            // before the test does anything.
            GetData();
            return root;
        }

        @Override
        public void GetData() {
            askedPages.add(GetPagerNumber());
        }

        @Override
        public RecycleListAdapter getAdapter() {
            return adapter;
        }

        RefreshScrollParentViewBase parent() {
            return parentView;
        }
    }

    /**
     * Gives n strings starting at item<from>: items(10, 10) is item10 to item19, and equal calls
     * give equal lists, which the replace check after the refresh compares.
     */
    private static List<String> items(int from, int n) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < n; i++)
            l.add("item" + (from + i));
        return l;
    }

    @Test
    public void headsAndFootsSitAroundTheListAndClicksGiveListPositions() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        RecycleView list = new RecycleView(activity);
        list.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        TextAdapter adapter = new TextAdapter(activity);
        adapter.getList().addAll(Arrays.asList("a", "b", "c"));
        // One head is added before setAdapter and one after, to show that both end up in the
        // wrapper.
        list.addHeadView(new TextView(activity), null);
        list.setAdapter(adapter);
        list.addHeadView(new TextView(activity), null);
        list.addFootView(new TextView(activity), null);
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
        final List<String> clicks = new ArrayList<>();
        list.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            public void onItemClick(View view, int position) {
                clicks.add("item" + position);
            }

            public void onHeadClick(View view, int position) {
                clicks.add("head" + position);
            }

            public void onFootClick(View view, int position) {
                clicks.add("foot" + position);
            }
        });
        shadowOf(getMainLooper()).idle();

        RecycleViewHeadAdapter wrapper = list.getWrapperAdapter();
        assertSame(wrapper, list.getAdapter());
        // 2 heads + 3 items + 1 foot = 6 rows: positions 0 and 1 are heads, 2 to 4 hold a, b and
        // c, and 5 is the foot, so position 3 shows b.
        assertEquals(6, wrapper.getItemCount());
        assertTrue(wrapper.isHead(1));
        assertFalse(wrapper.isHead(2));
        assertTrue(wrapper.isFoot(5));
        assertFalse(wrapper.isFoot(4));
        assertEquals("b", ((TextView) list.findViewHolderForAdapterPosition(3).itemView).getText().toString());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Each click reports its position inside its own section: adapter position 3 is item 1,
        // position 1 is head 1, and position 5 is foot 0.
        assertEquals(Arrays.asList("item1", "head1", "foot0"), clicks);

        // A row added to the list goes in after the heads.
        adapter.getList().add(0, "z");
        adapter.notifyItemInserted(0);
        shadowOf(getMainLooper()).idle();
        // 2 heads + 4 items + 1 foot = 7; list index 0 maps to adapter position 2, the first row
        // after the heads.
        assertEquals(7, wrapper.getItemCount());
        assertEquals("z", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
    }

    @Test
    public void pagesCountFromZeroAndAShortPageEndsLoadingMore() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PagedFragment f = new PagedFragment();
        // commitNow runs onCreateView at once, so page 0 has already been requested by the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RefreshScrollParentViewBase parent = f.parent();
        assertEquals(ParentView.Staus.Loading, parent.getStaus());

        // A failed first load shows the error view; a tap on it asks for page 0 again.
        f.onFailDeal();
        assertEquals(ParentView.Staus.Error, parent.getStaus());
        // A tap on the parent in its error state retries; the request is still for page 0, since
        // no page has loaded yet.
        parent.performClick();
        assertEquals(Arrays.asList(0, 0), f.askedPages);

        f.onSuccessDo(items(0, 10));
        assertEquals(ParentView.Staus.Normal, parent.getStaus());
        assertFalse(parent.haveFinishLoadMore);

        // The end of the list asks for the next page, once.
        parent.checkLoadMore();
        // The second check adds nothing while page 1 is still outstanding.
        parent.checkLoadMore();
        assertEquals(Arrays.asList(0, 0, 1), f.askedPages);
        // A failed load-more keeps the 10 rows and the Normal status, and the next check asks for
        // page 1 again.
        f.onFailDeal();
        assertEquals(10, f.adapter.getList().size());
        assertEquals(ParentView.Staus.Normal, parent.getStaus());
        parent.checkLoadMore();
        f.onSuccessDo(items(10, 10));
        parent.checkLoadMore();
        assertEquals(Arrays.asList(0, 0, 1, 1, 2), f.askedPages);
        // 3 items is fewer than the 10 of a full page, so loading more is marked finished and the
        // later check asks for nothing: askedPages stays at 5 entries.
        f.onSuccessDo(items(20, 3));
        assertEquals(23, f.adapter.getList().size());
        assertTrue(parent.haveFinishLoadMore);
        parent.checkLoadMore();
        assertEquals(5, f.askedPages.size());

        // A pull refresh asks for page 0 and replaces the list; an empty answer shows the empty view.
        parent.pull(1000);
        parent.release();
        assertEquals(RefreshScrollParentViewBase.ReFreshStatus.OnRefresh, parent.getReFreshStatus());
        assertEquals(0, (int) f.askedPages.get(5));
        f.onSuccessDo(items(0, 4));
        assertEquals(items(0, 4), f.adapter.getList());
        // One second of idle time lets the refresh status go back to Normal after the load.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(RefreshScrollParentViewBase.ReFreshStatus.Normal, parent.getReFreshStatus());
        parent.startload();
        f.onSuccessDo(new ArrayList<String>());
        assertEquals(ParentView.Staus.Null, parent.getStaus());

        // A reload right after a full page keeps its loading view, and an empty answer right
        // after a full one keeps the empty view, while the full page's fade runs out.
        com.torveria.lzclib.DefaultView.DefaultParentState state = (com.torveria.lzclib.DefaultView.DefaultParentState) parent.getParentState();
        f.onSuccessDo(items(0, 4));
        parent.startload();
        // This idle runs the transitions queued by the full page, which must not hide the view of
        // the state set after it.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, state.getLoadView().getVisibility());
        f.onSuccessDo(items(0, 4));
        f.onSuccessDo(new ArrayList<String>());
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, state.getStateView(ParentView.Staus.Null).getVisibility());
    }
}
