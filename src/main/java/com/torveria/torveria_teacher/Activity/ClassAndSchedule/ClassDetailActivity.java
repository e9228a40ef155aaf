/*
 * Shows the detail of one lesson: a header with the class name, index, school and grade; a curved
 * header image; and one tab per lesson item. Other screens open it through startClassDetail, whose
 * extras initParam reads back before GetData requests the lesson content with the user's token and
 * lessonId. On success the pager and header are built, or an empty-header state is shown when the
 * lesson has no items. A failure puts the parent view into its error state, and its refresh
 * callback reloads. Scrolling the header reshapes the arc and fades the toolbar in.
 */
package com.torveria.torveria_teacher.Activity.ClassAndSchedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Adapter.CommonFragmentNormalPagerAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.HeadViewPagerParentView;
import com.torveria.lzclib.View.HeadViewPagerScrollHelper;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Adapter.LessonFragmentAdapter;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LessonClass;
import com.torveria.torveria_teacher.Data.LessonClassItem;
import com.torveria.torveria_teacher.Fragment.DetailClassFragment;
import com.torveria.torveria_teacher.Fragment.DetailU3dFragment;
import com.torveria.torveria_teacher.Fragment.DetailVideoFragment;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ArcImgView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailActivity extends TitleBaseActivity
{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView class_name_title;
    //课程详情的parentview
    private ParentView parentView;
    /**
     * Set by the request callback in GetData and read by getDataSuccess and initData; null until
     * the first successful load.
     */
    private LessonClass lessonClass;
    private List<Fragment> fragmentList;
    //**************************头部View
    private ArcImgView arcImgView;
    private TextView classNameTv;
    private TextView classTimeTv;
    private TextView classSchoolAndClass;
    private View back;
    private String className;
    private String classIndexStr;
    private String school, grade;

    private View circle_view;
    private TextView null_class;
    private Toolbar toolbar;
    /**
     * Toolbar body height of 50dp in pixels, computed from ScreenData.density when the activity is
     * constructed; the status bar height is added on top in onCreate.
     */
    private float toolBarHeight = 50 * ScreenData.density;
    private HeadViewPagerParentView viewPagerParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        isStatusBarDeep = false;
        context = this;
        setTitleState(BarState.Transparency);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Pushes toolbar content below the status bar because the title bar is transparent and
        // drawn under it; initView later reads this padding back through getPaddingTop, so this
        // must run first.
        toolbar.setPadding(0, DeviceUtil.getStatusBarHeight(context), 0, 0);
        ViewGroup.LayoutParams layoutParams_toolbar = toolbar.getLayoutParams();
        layoutParams_toolbar.height = (int) (toolBarHeight + DeviceUtil.getStatusBarHeight(context));
        toolbar.setLayoutParams(layoutParams_toolbar);
        // Starts fully transparent; the scroll listener in initView raises the alpha as the header
        // collapses.
        toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), 0));
        initView();
        initParam();

    }

    /**
     * The extra keys written here must match the ones initParam reads; the id travels under
     * "lessonId".
     */
    public static void startClassDetail(Context context, String className, String classIndexStr, String school, String grade, String id)
    {
        Intent intent = new Intent();
        intent.setClass(context, ClassDetailActivity.class);
        intent.putExtra("className", className);
        intent.putExtra("classIndexStr", classIndexStr);
        intent.putExtra("school", school);
        intent.putExtra("grade", grade);
        intent.putExtra("lessonId", id);
        context.startActivity(intent);
    }

    private String lessonId;

    private void initParam()
    {
        className = getIntent().getStringExtra("className");
        classIndexStr = getIntent().getStringExtra("classIndexStr");
        school = getIntent().getStringExtra("school");
        grade = getIntent().getStringExtra("grade");
        lessonId = getIntent().getStringExtra("lessonId");
        // The request starts only after the extras are stored, because GetData sends lessonId.
        GetData();
    }

    private void getDataSuccess(LessonClass lessonClass)
    {
        // A lesson with no items gets no pager. The header shows the empty message, and the pager
        // container consumes every touch so it cannot be scrolled.
        if (this.lessonClass == null || this.lessonClass.getLessonItems().size() == 0)
        {
            parentView.setstaus(ParentView.Staus.Normal);
            setHeadNull();
            viewPagerParentView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }
        else
        {
            // Clears any touch blocker left from an earlier empty result, for example after a
            // refresh.
            viewPagerParentView.setOnTouchListener(null);
            parentView.setstaus(ParentView.Staus.Normal);
            initViewPager();
            initHeadData(lessonClass);
        }

    }

    private void GetData()
    {
        // Requests method "lesson_getContent", version "1", parsing the response into a new
        // LessonClass.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LessonClass(), new ParamsBuilder(context).setMethod
                ("lesson_getContent")
                .setVersion("1")
                .build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object obj)
            {
                lessonClass = (LessonClass) obj;
                getDataSuccess(lessonClass);
            }

            @Override
            public void onFail(String res)
            {
                // Error state shows the parent view's retry UI, whose refresh listener set in
                // initView calls GetData again.
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.setRequestFlag(1);
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), lessonId);
    }

    private void initViewPager()
    {
        List<CommonFragmentNormalPagerAdapter.TabData> tabDataList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        initData(tabDataList, fragmentList);
        // Tab titles and fragments are built in matching order by initData, so index i of each
        // list describes the same lesson item.
        LessonFragmentAdapter commonFragmentPagerAdapter = new LessonFragmentAdapter(getSupportFragmentManager(), tabDataList, fragmentList);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Tells the header scroll helper which fragment's scrolling now drives the
                // collapse. Every fragment created in initData must implement
                // HeadViewPagerFragment, or this cast throws.
                viewPagerParentView.getHelper().setCurrentScrollable((HeadViewPagerScrollHelper.HeadViewPagerFragment) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Any change in the pager's scroll state stops playing videos, so a video does not
                // keep playing on a page that is being swiped away.
                JCVideoPlayer.releaseAllVideos();
            }
        });
        viewPager.setAdapter(commonFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The first page never triggers onPageSelected, so its scrollable is registered by hand;
        // the size check avoids an index error on an empty list.
        if (fragmentList.size() != 0)
        {
            viewPagerParentView.getHelper().setCurrentScrollable((HeadViewPagerScrollHelper.HeadViewPagerFragment) fragmentList.get(0));
        }
    }

    private void initView()
    {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tabs);
        class_name_title = findViewById(R.id.class_name_title);
        parentView = findViewById(R.id.out_parent_view);
        viewPagerParentView = findViewById(R.id.viewpager_parent);
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener()
        {
            @Override
            public void refreshData()
            {
                // Shows loading while the repeated request is in flight; the callbacks then switch
                // to Normal or Error.
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
        ((DefaultParentState) parentView.getParentState()).setNull_text("课程没有章节！");
        initHeadView();
        // The header may collapse by at most the toolbar height plus status bar padding, rounded
        // up to whole pixels.
        viewPagerParentView.setMaxYDiff((int) Math.ceil(toolBarHeight + toolbar.getPaddingTop()));
        viewPagerParentView.setOnScrollListener(new HeadViewPagerParentView.OnScrollListener()
        {
            @Override
            public void onScroll(int currentY, int maxY)
            {
                //计算圆弧，通过currenY/maxY的比列
                float newRatio = ((float) Math.abs(currentY)) / maxY;
                // Skips redraws for arc changes below 1%. Example: currentY -120 with maxY 240
                // gives ratio 0.5, applied only if the current ratio differs by 0.01 or more.
                if (Math.abs(arcImgView.getArcRatio() - newRatio) >= 0.01)
                {
                    arcImgView.setArcRatio(newRatio);
                }
                // Distance in pixels still left before the header is fully collapsed.
                int last = Math.abs(maxY - currentY);

                if (last < (50 * ScreenData.density))
                {
                    class_name_title.setVisibility(View.VISIBLE);
                    // Alpha grows as the remaining distance shrinks. With density 2 the band is
                    // 100px, so last 25 gives 0.25 and a toolbar alpha of (int)(0.75*255) = 191;
                    // at last 0 the toolbar is opaque.
                    float alpha = (last / (50 * ScreenData.density));
                    toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), (int)
                            ((1 - alpha) * 255)));
                }
                else
                {
                    // Outside the last 50dp, the title is hidden and the toolbar stays fully
                    // transparent.
                    class_name_title.setVisibility(View.GONE);
                    toolbar.setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, R.color.colorPrimary), 0));
                }
            }
        });

    }

    private void initData(List<CommonFragmentNormalPagerAdapter.TabData> tabDataList, List<Fragment> fragmentList)
    {
        for (LessonClassItem lessonClassItem : lessonClass.getLessonItems())
        {
            // The tab text goes through StringManagerUtil.CheckEmpty, and the second TabData
            // argument is left empty.
            tabDataList.add(new CommonFragmentNormalPagerAdapter.TabData(StringManagerUtil.CheckEmpty(lessonClassItem.getTabName()), ""));

            Fragment fragment;
            //类型  0课堂笔记，1视频，2 3d
            if (lessonClassItem.getType() == 0)
                fragment = new DetailClassFragment();
            else if (lessonClassItem.getType() == 1)
                fragment = new DetailVideoFragment();
            else
                fragment = new DetailU3dFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", lessonClassItem);
            // Hands each fragment a 120dp offset in pixels as an Integer; it is stored with
            // putSerializable, so the fragment must read it under that key.
            bundle.putSerializable("appBarOff", (int) (120 * ScreenData.density));
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Returns to the previous screen only when the video player does not handle the back press
        // itself, for example to leave full screen.
        if (!JCVideoPlayer.backPress())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /********************头部View******************/

    public void initHeadView()
    {
        arcImgView = findViewById(R.id.arcImgView);
        classNameTv = findViewById(R.id.className);
        classTimeTv = findViewById(R.id.classTime);
        classSchoolAndClass = findViewById(R.id.schoolAndTeam);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        circle_view = findViewById(R.id.circle_view);
        null_class = findViewById(R.id.null_class);
    }

    public void initHeadData(LessonClass lessonClass)
    {
        // The texts come from the intent extras read in initParam, not from the lessonClass
        // argument; CheckEmpty is applied to each value before it is shown.
        classNameTv.setText(StringManagerUtil.CheckEmpty(className));
        class_name_title.setText(StringManagerUtil.CheckEmpty(className));
        classTimeTv.setText(StringManagerUtil.CheckEmpty(classIndexStr));
        // School and grade are joined with no separator.
        classSchoolAndClass.setText(StringManagerUtil.CheckEmpty(school) + StringManagerUtil.CheckEmpty(grade));
    }

    private void setHeadNull()
    {
        // Hides the circle view and shows the null_class text with a fixed empty message in its
        // place.
        circle_view.setVisibility(View.GONE);
        null_class.setVisibility(View.VISIBLE);
        null_class.setText("没有环节!");
    }

}
