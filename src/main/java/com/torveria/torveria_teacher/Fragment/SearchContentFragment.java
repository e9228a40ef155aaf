/*
 * Hosts search results as a tabbed pager of child fragments. There are two fixed tabs, a run of
 * tabs named from the teach_tab string array, and a closing news tab. Each page receives the query
 * in its arguments and is also kept as a ChangSearch, so setSearchText can push a new query to
 * every page at once. The tab strip is a MagicIndicator bound to the ViewPager, and scrolling
 * between pages stops any playing video.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.CommonFragmentPagerAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Adapter.FindFragmentAdapter;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FindTabView;
import com.torveria.torveria_teacher.View.GradientLinePagerIndicator;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class SearchContentFragment extends Fragment {
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private String[] teachTabs;
    private CommonFragmentPagerAdapter searchFragmentAdapter;
    private String searchStr;
    /**
     * Holds every page fragment, in page order, so later query changes reach all of them,
     * including pages not currently shown.
     */
    private List<ChangSearch> changSearchList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_content, container, false);
        // Must load before initView, because initData reads this array for the middle tab titles.
        teachTabs = getResources().getStringArray(R.array.teach_tab);
        if (getArguments() != null) {
            searchStr = getArguments().getString("searchStr");
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.out_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        List<CommonFragmentPagerAdapter.TabData> tabDatas = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        // Titles and fragments pair by index. initData adds 2 + teach_tab length + 1 titles
        // against 7 fragments, so the array needs 4 entries for them to line up.
        initData(tabDatas, fragmentList);
        for (Fragment fragment : fragmentList) {
            // Every page fragment must implement ChangSearch, or this cast throws
            // ClassCastException while the view is built.
            changSearchList.add((ChangSearch) fragment);
            Bundle bundle = new Bundle();
            // The starting query goes in each fragment's arguments before the adapter attaches it,
            // so each page can read it in its own onCreateView.
            bundle.putString("searchStr", searchStr);
            fragment.setArguments(bundle);
        }
        searchFragmentAdapter = new FindFragmentAdapter(getChildFragmentManager(), tabDatas, fragmentList);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stops all video playback on any scroll-state change, so swiping away from a page
                // does not leave its video playing.
                JCVideoPlayer.releaseAllVideos();
            }
        });
        viewPager.setAdapter(searchFragmentAdapter);
        initTabLayout();
    }

    /**
     * Returns early when CheckNull flags the text or when it equals the current query. As a
     * result, pages are told to reload only on a real change. Because of the first check, s is
     * non-null by the time equals is called.
     */
    public void setSearchText(String s) {
        if (StringManagerUtil.CheckNull(s)) {
            return;
        }
        if (s.equals(searchStr)) {
            return;
        }
        searchStr = s;
        for (ChangSearch changSearch : changSearchList) {
            changSearch.changeSearch(searchStr);
        }
    }

    private void initTabLayout() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Taken from the pager adapter, so the tab strip always has as many titles as
                // there are pages.
                return searchFragmentAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                FindTabView commonPagerTitleView = new FindTabView(context);
                commonPagerTitleView.getTextView().setText(searchFragmentAdapter.getPageTitle(index));
                commonPagerTitleView.getTextView().setTextSize(15);
                // Gives 20 dp of padding on each side; at density 3.0 that is 60 px.
                commonPagerTitleView.setPadding((int) (20 * ScreenData.density), 0, (int) (20 * ScreenData.density), 0);
                commonPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.title_text_color));
                commonPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is final and captured per title, so each title jumps to its own
                        // page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                GradientLinePagerIndicator indicator = new GradientLinePagerIndicator(context);
                indicator.setDrawableRes(R.drawable.normal_gradient_background);
                indicator.setLineWidth(20 * ScreenData.density);
                // MODE_EXACTLY draws the line at the fixed 20 dp width set above instead of
                // matching the title width. The 5 dp Y offset moves it off the bottom edge.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(5 * ScreenData.density);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so the highlight
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Both lists are filled in the same page order: live, replay, the teach_tab entries, then
     * news.
     */
    private void initData(List<CommonFragmentPagerAdapter.TabData> tabDatas, List<Fragment> fragmentList) {
        tabDatas.add(new CommonFragmentPagerAdapter.TabData("直播", ""));
        tabDatas.add(new CommonFragmentPagerAdapter.TabData("回放", ""));
        for (String s : teachTabs) {
            tabDatas.add(new CommonFragmentPagerAdapter.TabData(s, ""));
        }
        tabDatas.add(new CommonFragmentPagerAdapter.TabData("动态", ""));
        fragmentList.add(new LiveHomeListFragment());
        fragmentList.add(new LiveReplayListFragment());
        fragmentList.add(new LessonListFragment());
        fragmentList.add(new TacticalListFragment());
        fragmentList.add(new TechnologyListFragment());
        fragmentList.add(new VideoListFragment());
        fragmentList.add(new NewsFragment());
    }

    /**
     * Implemented by page fragments to receive a new query after they have been created.
     */
    public interface ChangSearch{
        void changeSearch(String s);
    }

}
