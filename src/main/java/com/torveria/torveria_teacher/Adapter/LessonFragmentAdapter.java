/*
 * Adds nothing to CommonFragmentNormalPagerAdapter: it passes the fragment manager, tab data and
 * fragment list straight to the base class.
 */
package com.torveria.torveria_teacher.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torveria.lzclib.Adapter.CommonFragmentNormalPagerAdapter;

import java.util.List;

/**
 * The tabs of a lesson's items (notes, video, 3D); the pages stay alive while the pager lives.
 */
public class LessonFragmentAdapter extends CommonFragmentNormalPagerAdapter {
    public LessonFragmentAdapter(FragmentManager fm, List<TabData> tabDataList, List<Fragment> fragmentList) {
        super(fm, tabDataList, fragmentList);
    }
}
