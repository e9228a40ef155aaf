/*
 * Feeds a ViewPager with fragments from one caller-owned list and titles from a second, parallel
 * list of TabData. Both lists are kept by reference, so the getters hand back the very lists the
 * pager reads, and edits to them show once notifyDataSetChanged runs.
 */
package com.torveria.lzclib.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One fragment per tab, titled by its TabData. Callers may replace fragments in the list and call
 * notifyDataSetChanged; every page is then built again.
 */
public class CommonFragmentPagerAdapter extends FragmentStatePagerAdapter {
    public static class TabData {
        public String name;
        public String id;

        public TabData(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    private final List<TabData> tabDataList;
    private final List<Fragment> fragmentList;

    public CommonFragmentPagerAdapter(FragmentManager fm, List<TabData> tabDataList, List<Fragment> fragmentList) {
        super(fm);
        this.tabDataList = tabDataList;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // Reads the live list at the moment the pager asks, so a fragment swapped into the list
        // before notifying is the one shown.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title is null rather than an error: with 3 fragments and 2 TabData entries,
        // page 2 has no title.
        return position < tabDataList.size() ? tabDataList.get(position).name : null;
    }

    public List<TabData> getTabDataList() {
        return tabDataList;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }
}
