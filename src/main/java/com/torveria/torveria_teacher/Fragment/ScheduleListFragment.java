/*
 * Shows a paged, refreshable list of lessons for either a parent account (keyed by a child id) or
 * a teacher account (keyed by a grade id). Tapping a row opens the class detail screen.
 * onCreateView does its setup only once: it fixes the account type, reads the arguments, builds
 * the list and calls GetData. GetData picks the request method from that type. On success,
 * dealBefore stamps a school name onto every item before onSuccessDo hands the page to the base
 * list.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.ClassAndSchedule.ClassDetailActivity;
import com.torveria.torveria_teacher.Adapter.ScheduleListAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.ScheduleListData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import java.util.List;

/**
 * 课表↑
 */

public class ScheduleListFragment extends RefreshRecycleListFragment<ScheduleListData> {
    /**
     * Cached so that later onCreateView calls skip inflation, argument reading and the first load,
     * and return the same view.
     */
    private View rootView;

    private ScheduleListAdapter adapter;
    /**
     * Assigned in onCreateView before the first GetData. It picks both the request method name and
     * which id is sent.
     */
    private int type; //0 家长端 1 教师端
    /**
     * Filled from the fragment arguments. childId is sent for parents and gradeId for teachers.
     * gradeName is only forwarded to the detail screen, and childSchool is the school shown to
     * parents.
     */
    private String childId, gradeId, gradeName, childSchool;

    @Override
    public void GetData() {
        // A type of 0 requests the parent lesson list, and any other value requests the teacher
        // list.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new ScheduleListData(), new ParamsBuilder(getActivity())
                .setMethod(type == 0 ? "schedule_getLessonList_patriarch" : "schedule_getLessonList_teacher")
                .build());
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                // Runs before onSuccessDo so the items already carry their school name when the
                // base class passes them to the adapter.
                dealBefore(obj);
                onSuccessDo(obj);
            }

            @Override
            public void onFail(String info) {
                onFailDeal();
            }
        });
        resolveDataHelperLib.setDateType(1);
        // The request flag carries the same 0/1 account type that chose the method.
        resolveDataHelperLib.setRequestFlag(type);
        // The id argument follows type, so a parent sends childId and a teacher sends gradeId. It
        // is followed by the page number and page size, both as strings.
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(),
                type == 0 ? childId : gradeId
                , GetPagerNumber() + "", REQUEST_COUNT + "");
    }

    /**
     * Assumes the result is a List of ScheduleListData. Parents get childSchool passed through
     * CheckEmpty. Teachers who are not advanced admins get their own school. Advanced admins keep
     * whatever school the server sent.
     */
    private void dealBefore(Object obj) {
        List<ScheduleListData> dataList = (List<ScheduleListData>) obj;
        if (ApplicationData.getUserWrapper().isPatriarch()) {
            for (ScheduleListData scheduleListData : dataList) {
                scheduleListData.setSchool(StringManagerUtil.CheckEmpty(childSchool));
            }
        } else if (!ApplicationData.getUserWrapper().isAdvanceAdmin()) {
            for (ScheduleListData scheduleListData : dataList) {
                scheduleListData.setSchool(ApplicationData.getUserWrapper().getUserTeacher().getSchool());
            }
        }
    }


    @Override
    public RecycleListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Decided once, at first view creation, so a later role change does not affect this
            // instance.
            type = ApplicationData.getUserWrapper().isPatriarch() ? 0 : 1;
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_schedule_list, container, false);
            adapter = new ScheduleListAdapter(getActivity());
            if (getArguments() != null) {
                childId = getArguments().getString("childId");
                gradeId = getArguments().getString("gradeId");
                gradeName = getArguments().getString("gradeName");
                childSchool = getArguments().getString("childSchool");
            }
            initView(rootView);
            // Converts -50 dp to pixels with the screen density; at density 2.0 the offset is -100
            // px.
            parentView.setOffY((int) (-50 * ScreenData.density));
            initMyView();
            isMore = false;
            GetData();
        }
        return rootView;
    }

    private void initMyView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Follows the same role order as dealBefore, except that advanced admins pass an
                // empty school here.
                String school;
                if (ApplicationData.getUserWrapper().isPatriarch()) {
                    school = childSchool;
                } else if (ApplicationData.getUserWrapper().isAdvanceAdmin()) {
                    school = "";
                } else {
                    school = ApplicationData.getUserWrapper().getUserTeacher().getSchool();
                }
                // The row is looked up by its click position in the adapter's current list, so the
                // position must index that list.
                ClassDetailActivity.startClassDetail(getActivity(),
                        adapter.getList().get(position).getTeachingName(),
                        adapter.getList().get(position).getLessonPerTime(),
                        school,
                        gradeName,
                        adapter.getList().get(position).getTeachingId());
            }

            @Override
            public void onHeadClick(View itemView, int position) {

            }

            @Override
            public void onFootClick(View itemView, int position) {

            }
        });
    }
}
