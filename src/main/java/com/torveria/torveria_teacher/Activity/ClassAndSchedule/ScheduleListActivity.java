/*
 * Shows a screen titled "课程表" with a tab strip over a view pager. The pages come from whatever
 * initData adds to the two lists handed to the pager adapter. The app bar consumes all touches,
 * and the tabs become scrollable when there are more than three pages.
 */
package com.torveria.torveria_teacher.Activity.ClassAndSchedule;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Adapter.CommonFragmentPagerAdapter;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListActivity extends TitleBaseActivity
{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ParentView out_parent;
    private View app_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_list);
        setTitleState();
        bindTitle(true, "课程表", -1);
        initView();
    }

    private void initView()
    {
        viewPager = findViewById(R.id.out_view_pager);
        tabLayout = findViewById(R.id.tabs);
        out_parent = findViewById(R.id.out_parent);
        app_bar = findViewById(R.id.app_bar);
        // Returning true consumes every touch that lands on the app bar, so gestures starting
        // there are not passed on to other views.
        app_bar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        List<CommonFragmentPagerAdapter.TabData> tabDataList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        initData(tabDataList, fragmentList);
        CommonFragmentPagerAdapter commonFragmentPagerAdapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), tabDataList,
                fragmentList);
        viewPager.setAdapter(commonFragmentPagerAdapter);
        // Fixed tabs suit up to three pages; beyond that they would be squeezed, so the strip
        // scrolls instead.
        if (fragmentList.size() > 3)
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Called after setAdapter so TabLayout builds its tabs from the adapter's pages and page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initData(List<CommonFragmentPagerAdapter.TabData> tabDataList, List<Fragment> fragmentList)
    {
    }
}
