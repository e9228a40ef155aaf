/*
 * Builds the discovery screen: a ViewPager of content fragments, a MagicIndicator tab strip, a
 * search button and two drop-down type windows that change what the teaching tab and the news tab
 * show. onCreateView loads the tab-title arrays before initView, because initData reads teachTabs
 * and findTabs while it builds the pager, and initPopupWindow runs last because its listeners
 * reach into the navigator. The adapter's title and fragment lists are shared state: the drop-down
 * windows rewrite entries in them by position, then ask the navigator to redraw. Video playback
 * stops whenever the pager's scroll state changes or the fragment pauses.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torveria.lzclib.Adapter.CommonFragmentPagerAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.torveria_teacher.Activity.Find.FindSearchActivity;
import com.torveria.torveria_teacher.Adapter.FindFragmentAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FindTabView;
import com.torveria.torveria_teacher.View.FindTypeWindow;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class FindFragment extends Fragment {


    /**
     * Full-screen overlay, faded in while either drop-down window is open and faded out when it
     * closes.
     */
    private View alpha;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Holds both the title list and the fragment list, which changeTeachFragment and
     * changeNewsType edit in place by position.
     */
    private FindFragmentAdapter commonFragmentPagerAdapter;
    private ImageView search;

    private View outRoot;

    /**
     * One window per drop-down tab, built after the view exists so that their listeners can reach
     * magicIndicator.
     */
    private FindTypeWindow findTypeWindowTeach, findTypeWindowNews;

    /**
     * Titles for the tabs every user gets, appended after the optional leading teaching tab.
     */
    private String[] findTabs;
    private String[] teachTabs;//教学顶部tabs
    private String[] newsTabs;//资讯顶部tabs

    public FindFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        findTabs = getResources().getStringArray(R.array.find_tab);
        teachTabs = getResources().getStringArray(R.array.teach_tab);
        newsTabs = getResources().getStringArray(R.array.news_tab_type_short);
        // The arrays must be loaded before this call, since initData indexes teachTabs[0] and
        // iterates findTabs.
        initView(view);
        initPopupWindow();
        return view;
    }

    private void initPopupWindow() {
        findTypeWindowTeach = new FindTypeWindow(getActivity(), 0);
        findTypeWindowNews = new FindTypeWindow(getActivity(), 1);

        // The teaching tab is only ever added at position 0, so its arrow is always on title view
        // 0.
        findTypeWindowTeach.setOnChoiceListener(new FindTypeWindow.onChoiceListener() {
            @Override
            public void onChoice(int type, int position) {
                changeTeachFragment(position);
            }

            @Override
            public void onShowPopupWindow() {
                showAlpha(true);
                // Turns the arrow on the tab title while the window is open; onDismiss turns it
                // back.
                CommonNavigator commonNavigator = (CommonNavigator) magicIndicator.getNavigator();
                FindTabView findTabView = (FindTabView) commonNavigator.getPagerTitleView(0);
                findTabView.setImgRotate(true);
            }

            @Override
            public void onDismiss() {
                showAlpha(false);
                CommonNavigator commonNavigator = (CommonNavigator) magicIndicator.getNavigator();
                FindTabView findTabView = (FindTabView) commonNavigator.getPagerTitleView(0);
                findTabView.setImgRotate(false);
            }
        });
        // The news tab is looked up at position 0 for a patriarch and at 1 otherwise, the same
        // index rule that showPopWindow and needShowImg use.
        findTypeWindowNews.setOnChoiceListener(new FindTypeWindow.onChoiceListener() {
            @Override
            public void onChoice(int type, int position) {
                changeNewsType(position);
            }

            @Override
            public void onShowPopupWindow() {
                showAlpha(true);
                CommonNavigator commonNavigator = (CommonNavigator) magicIndicator.getNavigator();
                FindTabView findTabView = (FindTabView) commonNavigator.getPagerTitleView(ApplicationData.getUserWrapper().isPatriarch() ? 0 : 1);
                findTabView.setImgRotate(true);
            }

            @Override
            public void onDismiss() {
                showAlpha(false);
                CommonNavigator commonNavigator = (CommonNavigator) magicIndicator.getNavigator();
                FindTabView findTabView = (FindTabView) commonNavigator.getPagerTitleView(ApplicationData.getUserWrapper().isPatriarch() ? 0 : 1);
                findTabView.setImgRotate(false);
            }
        });
    }

    /**
     * Visibility is set first and then a fade in or out runs; setFillAfter keeps the overlay at
     * the animation's end state instead of letting it snap back.
     */
    public void showAlpha(boolean toShow) {
        alpha.setVisibility(toShow ? View.VISIBLE : View.GONE);
        Animation animationAlpha = AnimationUtils.loadAnimation(getActivity(), toShow ? R.anim.alpha_show : R.anim.alpha_hide);
        alpha.setAnimation(animationAlpha);
        animationAlpha.setFillAfter(true);
        animationAlpha.start();
    }


    private void initView(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.out_view_pager);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);

        search = (ImageView) rootView.findViewById(R.id.search);
        outRoot = rootView.findViewById(R.id.find_root);
        // Pads the root by the status bar height so that the tab strip starts below it.
        outRoot.setPadding(0, DeviceUtil.getStatusBarHeight(getActivity()), 0, 0);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FindSearchActivity.class);
                startActivity(intent);
            }
        });

        // Patriarch users get no search button.
        if (ApplicationData.getUserWrapper().isPatriarch()) {
            search.setVisibility(View.GONE);
        }

        alpha = rootView.findViewById(R.id.alpha);
        List<CommonFragmentPagerAdapter.TabData> tabDataList = new ArrayList<>();
        List<Fragment> fragmentList = new ArrayList<>();
        // initData fills both lists in matching order, and the adapter pairs title i with fragment
        // i.
        initData(tabDataList, fragmentList);
        commonFragmentPagerAdapter = new FindFragmentAdapter(getChildFragmentManager(), tabDataList, fragmentList);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change, including the start of a drag, stops every playing
                // video before the page moves.
                JCVideoPlayer.releaseAllVideos();
            }
        });
        viewPager.setAdapter(commonFragmentPagerAdapter);
        // This has to follow setAdapter, because the navigator's getCount reads the pager adapter
        // and ViewPagerHelper binds to this pager.
        initTabLayout();
    }


    private void initTabLayout() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return commonFragmentPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Titles are rebuilt on every page selection, so the arrow and the click behaviour
                // follow the current item. For example, a non-patriarch on page 1 gets an arrow on
                // tab 1 that opens the news window, while tapping tab 0 only switches the page.
                FindTabView findTabView = new FindTabView(context);
                findTabView.getTextView().setText(commonFragmentPagerAdapter.getPageTitle(index));
                findTabView.getTextView().setTextSize(15);
                // The padding is 10 dp on each side in pixels, e.g. 30 px at density 3, so that a
                // teacher's five tabs fit beside the search button on a 360 dp wide screen.
                findTabView.setPadding((int) (10 * ScreenData.density), 0, (int) (10 * ScreenData.density), 0);
                findTabView.setNormalColor(ContextCompat.getColor(context, R.color.title_text_color));
                findTabView.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimary));
                if (viewPager.getCurrentItem() == index && needShowImg(index)) {
                    findTabView.setImgShow(true);
                    findTabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checks the current page again, because this view may still be
                            // showing after a page change and before the titles are rebuilt.
                            if (viewPager.getCurrentItem() == index) {
                                showPopWindow(v, index);
                            }
                        }
                    });
                } else {
                    findTabView.setImgShow(false);
                    findTabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPager.setCurrentItem(index);
                        }
                    });
                }
                return findTabView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                GradientLinePagerIndicator linePagerIndicator = new GradientLinePagerIndicator(context);
                linePagerIndicator.setDrawableRes(R.drawable.normal_gradient_background);
                // A line fixed at 20 dp wide in MODE_EXACTLY and offset 5 dp vertically; at
                // density 3 that is 60 px wide with a 15 px offset.
                linePagerIndicator.setLineWidth(20 * ScreenData.density);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                linePagerIndicator.setYOffset(ScreenData.density * 5);
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so that the line
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds every title so that getTitleView decides again which tab is current and
                // gets the arrow.
                magicIndicator.getNavigator().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Picks a window by role and index. A patriarch's index 0 or another user's index 1 opens
     * news, another user's index 0 opens teaching, and any other combination opens nothing.
     */
    private void showPopWindow(View view, int index) {

        if ((ApplicationData.getUserWrapper().isPatriarch() && index == 0)// patriarch index == 0 news 否则 index == 1 news
                || (!ApplicationData.getUserWrapper().isPatriarch() && index == 1)) {
            findTypeWindowNews.showPopWindow(view);
        } else if (!ApplicationData.getUserWrapper().isPatriarch() && index == 0) {
            findTypeWindowTeach.showPopWindow(view);
        }
    }


    /**
     * A non-patriarch gets arrows on tabs 0 and 1 and a patriarch only on tab 0, so a patriarch's
     * index 1 returns false.
     */
    private boolean needShowImg(int index) {
        // patriarch index == 0 news 否则 index == 1 news
        return (!ApplicationData.getUserWrapper().isPatriarch() && (index == 0 || index == 1)) || (ApplicationData.getUserWrapper().isPatriarch() && index == 0);
    }

    //初始化显示的数据
    private void initData(List<CommonFragmentPagerAdapter.TabData> tabDataList, List<Fragment> fragmentList) {


        // Teachers, school admins and advance admins get a leading teaching tab that starts on the
        // first teaching type, which shifts every later tab right by one.
        if (ApplicationData.getUserWrapper().isTeacher() || ApplicationData.getUserWrapper().isSchoolAdmin() || ApplicationData.getUserWrapper().isAdvanceAdmin()) {
            fragmentList.add(new LessonListFragment());
            tabDataList.add(new CommonFragmentPagerAdapter.TabData(teachTabs[0], ""));
        }
        MastersProjectFragment mastersProjectFragment = new MastersProjectFragment();
        Bundle bundle = new Bundle();
        // Wraps the masters-project value from the user's extra data in WebFragment.Data with
        // isStrictError off, and passes it to the fragment as the serialized "data" argument.
        WebFragment.Data data = new WebFragment.Data(ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getMastersProject());
        data.isStrictError = false;
        bundle.putSerializable("data", data);
        mastersProjectFragment.setArguments(bundle);

        // Titles come from findTabs in order while the four fragments below are fixed; the adapter
        // pairs them by position, so both orders have to agree.
        for (String tab : findTabs) {
            tabDataList.add(new CommonFragmentPagerAdapter.TabData(tab, ""));
        }
        fragmentList.add(new NewsFragment());
        fragmentList.add(new LiveSquareFragment());
        fragmentList.add(new MatchLiveFragment());
        fragmentList.add(mastersProjectFragment);
    }

    //替换教学Tab
    public void changeTeachFragment(int position) {
        // Positions 0 to 3 pick the lesson, tactical, technology or video list, and the chosen
        // fragment together with teachTabs[position] replaces slot 0. For example, position 2 puts
        // a TechnologyListFragment under the third teaching title.
        Fragment fragment = null;
        if (position == 0) {
            fragment = new LessonListFragment();
        } else if (position == 1) {
            fragment = new TacticalListFragment();
        } else if (position == 2) {
            fragment = new TechnologyListFragment();
        } else if (position == 3) {
            fragment = new VideoListFragment();
        }
        commonFragmentPagerAdapter.getTabDataList().set(0, new CommonFragmentPagerAdapter.TabData(teachTabs[position], ""));
        commonFragmentPagerAdapter.getFragmentList().set(0, fragment);
        // Both notifications are needed: the pager adapter swaps the page and the navigator
        // redraws the title.
        commonFragmentPagerAdapter.notifyDataSetChanged();
        magicIndicator.getNavigator().notifyDataSetChanged();
    }

    //变更资讯的类型
    public void changeNewsType(int type) {
        // Keeps the existing NewsFragment and only tells it the new type, so just the title
        // changes and the pager adapter is not notified.
        NewsFragment newsFragment = (NewsFragment) commonFragmentPagerAdapter.getFragmentList().get(ApplicationData.getUserWrapper().isPatriarch() ? 0 : 1);
        newsFragment.setCurrentType(type);
        commonFragmentPagerAdapter.getTabDataList().set(ApplicationData.getUserWrapper().isPatriarch() ? 0 : 1, new CommonFragmentPagerAdapter.TabData(newsTabs[type], ""));
        magicIndicator.getNavigator().notifyDataSetChanged();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops video playback when the fragment pauses.
        JCVideoPlayer.releaseAllVideos();
    }
}
