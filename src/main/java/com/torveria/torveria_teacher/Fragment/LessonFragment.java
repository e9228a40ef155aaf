/*
 * Shows schedules one per page in a PagingGroup, fetching each one from the server by id and
 * adding it at the end or the front of the adapter's list as the user pages forward or back.
 * GetData is the single entry point for the first load, a retry after an error and both paging
 * directions. The id it sends comes from the schedule field or from the ends of the loaded list. A
 * broadcast receiver, fed through sendPrepare, lets other screens mark a loaded schedule as
 * prepared.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.PagingGroup;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Adapter.LessonPagerGroupAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.Schedule;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

/**
 * A simple {@link Fragment} subclass.
 * 课表界面
 */
public class LessonFragment extends Fragment {

    private PagingGroup pagingGroup;

    /**
     * Action string shared by sendPrepare and the receiver's filter.
     */
    private static final String prepareAction = "com.torveria.teacher.LessonFragment.onPrepareReceive";


    /**
     * The last schedule the server returned, whichever direction it was fetched in.
     */
    private Schedule schedule;
    private LessonPagerGroupAdapter adapter;

    private ParentView parentView;

    public LessonFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);
        initView(view);
        // The first load sends a null id while schedule is still null.
        GetData(0);
        // Paired with onPageEnd in onDestroy under the same page name.
        StatService.onPageStart(getActivity(), "课程");
        // Registered once, with the first view, and unregistered in onDestroy.
        if (prepareReceive == null) {
            prepareReceive = new onPrepareReceive();
            getActivity().registerReceiver(prepareReceive, new IntentFilter(prepareAction));
        }
        return view;
    }


    private void initView(View view) {
        pagingGroup = (PagingGroup) view.findViewById(R.id.paging_group);
        parentView = (ParentView) view.findViewById(R.id.parent_view);
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                // Retry after an error: shows the loading state, then repeats the first-load
                // request.
                parentView.setstaus(ParentView.Staus.Loading);
                GetData(0);
            }
        });
        adapter = new LessonPagerGroupAdapter(getActivity());
        pagingGroup.setOnLoadingPageListener(new PagingGroup.onLoadingPageListener() {
            @Override
            public void loadingNext() {
                GetData(1);
            }

            @Override
            public void loadingLast() {
                GetData(2);
            }
        });
        pagingGroup.setAdapter(adapter);

    }


    //获取数据
    //0首次加载，1加载下一页，2加载上一页
    private void GetData(final int type) {
        // No request is made if a page already exists in the requested direction. For example,
        // with three schedules at position 1, loading next just scrolls to position 2; a fetch is
        // needed only at position 2.
        if (type == 1 && pagingGroup.getCurrentPosition() != adapter.getCount() - 1) {
            pagingGroup.completeLoad(false, true);
            pagingGroup.scrollToNext();
        } else if (type == 2 && pagingGroup.getCurrentPosition() != 0) {
            pagingGroup.completeLoad(true, true);
            pagingGroup.scrollToLast();
        } else {
            // Cancels pending requests through the helper, keyed by the activity, before starting
            // this one.
            ResolveDataHelperLib.cancelAllRequest(getActivity());
            ResolveDataHelperLib helperLib = new ResolveDataHelperLib(getActivity(), new Schedule(), new ParamsBuilder(getActivity())
                    .setMethod("schedule_getLessonById")
                    .setVersion("1").build());
            helperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object o) {
                    // schedule always holds the most recently fetched schedule; a reload asks for
                    // its id again.
                    schedule = (Schedule) o;
                    parentView.setstaus(ParentView.Staus.Normal);
                    if (type == 0) {
                        adapter.getScheduleList().add(schedule);
                        pagingGroup.notifyDataSetChanged();
                    } else if (type == 1) {
                        adapter.getScheduleList().add(schedule);
                        pagingGroup.notifyDataSetChanged();
                        // completeLoad gets false as its first flag for forward loads and true for
                        // backward loads; its second flag is true here and false in onFail.
                        pagingGroup.completeLoad(false, true);
                        pagingGroup.scrollToNext();
                    } else if (type == 2) {
                        // This branch runs only when the current position is 0, so the earlier
                        // schedule is inserted at the front of the list.
                        adapter.getScheduleList().add(pagingGroup.getCurrentPosition(), schedule);
                        pagingGroup.notifyDataSetChanged();
                        pagingGroup.completeLoad(true, true);
                        pagingGroup.scrollToLast();
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    Log.i("lzc", "on Fail  " + errorMsg);
                    // Only a failed first load shows the error state with its retry; a failed page
                    // load just ends that load with the failure flag.
                    if (type == 0) {
                        parentView.setstaus(ParentView.Staus.Error);
                    } else if (type == 1) {
                        pagingGroup.completeLoad(false, false);
                    } else if (type == 2) {
                        pagingGroup.completeLoad(true, false);
                    }
                }
            });
            // The id comes from the last fetched schedule on reload (its own id), from the last
            // page for type 1 (its next id), and from the first page for type 2 (its last id).
            helperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), type == 0 ? (schedule == null ? null : schedule.getScheduleId()) : (type == 1 ? adapter.getScheduleList().get(adapter.getCount() - 1).getNextId() : adapter.getScheduleList().get(0).getLastId()));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        onReShow();
    }

    /**
     * Scrolls the current page's ScrollView back to the top. It does nothing before the view
     * exists or while no page is showing.
     */
    public void onReShow() {
        if (pagingGroup != null) {
            if (pagingGroup.getCurrentView() != null) {
                ScrollView scrollView = (ScrollView) pagingGroup.getCurrentView().findViewById(R.id.scrollView);
                scrollView.smoothScrollTo(0, 0);
            }
        }
    }


    private onPrepareReceive prepareReceive;

    /**
     * Static, so another screen can mark a schedule as prepared without holding this fragment. The
     * broadcast has an effect only while the receiver is registered.
     */
    public static void sendPrepare(Context context, String scheduleId) {
        Intent intent = new Intent(prepareAction);
        intent.putExtra("id", scheduleId);
        context.sendBroadcast(intent);
    }


    private class onPrepareReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            if (!StringManagerUtil.CheckNull(id)) {
                // only the first matching schedule is marked as prepared
                for (Schedule scheduleItem : adapter.getScheduleList()) {
                    if (id.equals(scheduleItem.getScheduleId())) {
                        // Sets the flag on the Schedule object held in the adapter's list.
                        scheduleItem.setPrepare(true);
                        if (adapter.getScheduleList().indexOf(scheduleItem) == pagingGroup.getCurrentPosition()) {
                        }
                        break;
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(getActivity(), "课程");
        if (prepareReceive != null) {
            getActivity().unregisterReceiver(prepareReceive);
        }
    }

    /**
     * Runs the same scroll-to-top as onResume, for callers outside the lifecycle.
     */
    public void onChoiceSecond() {
        onReShow();
    }
}
