/*
 * Builds a tabbed schedule screen with one page per grade that the signed-in teacher or advanced
 * admin is bound to. teamList reads the grades from the user data, initData turns them into
 * index-aligned tab data and ScheduleListFragment pages, and initView hands both lists to a pager
 * adapter and binds the tabs to the pager. When the user has no grades, the outer ParentView
 * switches to its empty state with a message and scrolling turned off. teamList builds a fresh
 * list on each call and is called twice per view creation.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.CommonFragmentPagerAdapter;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.GradeMsg;
import com.torveria.torveria_teacher.Data.Team;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能  课表Fragment
 */
public class ScheduleLessonListFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ParentView outParent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_lesson_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.out_view_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        outParent = (ParentView) view.findViewById(R.id.out_parent);
        List<CommonFragmentPagerAdapter.TabData> tabDataList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        initData(tabDataList, fragmentList);
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getChildFragmentManager(), tabDataList, fragmentList);
        viewPager.setAdapter(commonFragmentPagerAdapter);
        // With four or more grades the tabs scroll sideways instead of sharing the bar's width;
        // with three or fewer the default mode is kept.
        if (fragmentList.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // This comes after setAdapter so the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
        // The list is empty for a patriarch user or a user bound to no grades. In that case the
        // pager has no pages, and the empty view with its messages replaces it.
        if (teamList().size() == 0) {
            outParent.setstaus(ParentView.Staus.Null);
            outParent.setNull_text("你所在的学校已放假，暂时没有安排课程。");
            outParent.getNullRefreshTextView().setText("先去发现看看吧!");
            outParent.setCanScroll(false);
        }else {
            outParent.setstaus(ParentView.Staus.Normal,1);
        }
    }

    /**
     * Builds one ScheduleListFragment per team, in team order; the tab list and fragment list stay
     * index-aligned, and each fragment gets its team's id and name as the "gradeId" and "gradeName"
     * arguments.
     */
    private void initData(List<CommonFragmentPagerAdapter.TabData> tabDataList, List<Fragment> fragmentList) {
        List<Team> teams = teamList();
        for (Team team : teams) {
            Fragment fragment = new ScheduleListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gradeId", team.getTeamId());
            bundle.putString("gradeName", team.getTeamName());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
            tabDataList.add(new CommonFragmentPagerAdapter.TabData(team.getTeamName(), team.getTeamId()));
        }
    }

    /** The grades the signed-in teacher or admin is bound to, one team each. */
    private static List<Team> teamList() {
        List<Team> teams = new ArrayList<>();
        UserWrapper user = ApplicationData.getUserWrapper();
        // Patriarch users skip the loop and always get an empty list.
        if (!user.isPatriarch()) {
            // An advanced admin's bindings take priority; otherwise the teacher bindings are read.
            // Grade order is kept, and it sets the tab order.
            for (GradeMsg grade : (user.isAdvanceAdmin() ? user.getUserAdvancedAdmin().getUserBindLessonMsg() : user.getUserTeacher().getUserBindLessonMsg()).getGradeList()) {
                teams.add(new Team(grade.getGradeId(), grade.getGradeName()));
            }
        }
        return teams;
    }

    public void onChoiceSecond() {
    }
}
