/*
 * Adds nothing to CommonFragmentPagerAdapter: it hands the fragment manager, tab data and fragment
 * list straight to the base class, which does all the paging.
 */
package com.torveria.torveria_teacher.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torveria.lzclib.Adapter.CommonFragmentPagerAdapter;

import java.util.List;

/**
 * The Find and search pagers: a fragment replaced in the list is built again on
 * notifyDataSetChanged (the base adapter answers POSITION_NONE for every page).
 */
public class FindFragmentAdapter extends CommonFragmentPagerAdapter {
    public FindFragmentAdapter(FragmentManager fm, List<TabData> tabDataList, List<Fragment> fragmentList) {
        super(fm, tabDataList, fragmentList);
    }
}
