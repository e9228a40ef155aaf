/*
 * Wraps two parallel lists: fragmentList gives the pages and their count, and tabDataList gives
 * only their titles. FragmentPagerAdapter keeps created fragments in the FragmentManager. getItem
 * is therefore called only when the manager does not already hold a page's fragment.
 */
package com.torveria.lzclib.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One fragment per tab, titled by its TabData; the fragments stay alive while the pager lives.
 */
public class CommonFragmentNormalPagerAdapter extends FragmentPagerAdapter {
    /**
     * Extends the other adapter's TabData, so both adapters use the same name and id fields.
     */
    public static class TabData extends CommonFragmentPagerAdapter.TabData {
        public TabData(String name, String id) {
            super(name, id);
        }
    }

    /**
     * Both lists are held as given, not copied, so changes to them show up here; a change needs
     * notifyDataSetChanged.
     */
    private final List<TabData> tabDataList;
    private final List<Fragment> fragmentList;

    public CommonFragmentNormalPagerAdapter(FragmentManager fm, List<TabData> tabDataList, List<Fragment> fragmentList) {
        super(fm);
        this.tabDataList = tabDataList;
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // If the title list is shorter than the fragment list, the extra tabs get null titles.
        return position < tabDataList.size() ? tabDataList.get(position).name : null;
    }

    public List<TabData> getTabDataList() {
        return tabDataList;
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }
}
