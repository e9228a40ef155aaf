/*
 * Builds a tabbed schedule screen with one ScheduleListFragment page per tab, shown in a ViewPager
 * under a MagicIndicator tab strip. A parent gets one tab per child; every other role gets one tab
 * per grade bound to the teacher or higher-level admin account. onCreateView calls initView, which
 * has initData fill two index-aligned lists (tab titles and page fragments), wraps them in the
 * pager adapter, and then builds the tab strip from that adapter. When no pages were produced, the
 * ParentView switches to its empty state instead, with a role-specific prompt that opens the
 * matching setup screen.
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
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.TeacherChoiceLessonActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.GradeMsg;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FindTabView;
import com.torveria.torveria_teacher.View.GradientLinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class TeachingFragment extends Fragment{
    private ViewPager viewPager;
    private CommonFragmentPagerAdapter commonFragmentPagerAdapter;
    private MagicIndicator magicIndicator;
    /**
     * Wrapper whose status decides between the empty-state prompt and the pager content;
     * isNullData reads it.
     */
    private ParentView outParent;
    /**
     * Root content view that gets top padding equal to the status bar height.
     */
    private View out;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_schedule_lesson_list, container, false);
        initView(view);
        return view;
    }

    //根据 Parent中的StatusView 状态判断，当前是否为空数据
    public boolean isNullData(){
        // Only valid after onCreateView has run, because outParent is assigned in initView.
        return outParent.getStaus()== ParentView.Staus.Null;
    }

    private void initView(View view){
        viewPager=(ViewPager) view.findViewById(R.id.out_view_pager);
        magicIndicator=(MagicIndicator) view.findViewById(R.id.magic_indicator);
        outParent=(ParentView) view.findViewById(R.id.out_parent);
        out=view.findViewById(R.id.out);
        // Pushes content below the status bar, e.g. a 72 px status bar gives 72 px of top padding.
        out.setPadding(0,DeviceUtil.getStatusBarHeight(getActivity()),0,0);
        List<CommonFragmentPagerAdapter.TabData> tabDataList=new ArrayList<>();//所有标签页对应数据
        List<Fragment> fragmentList=new ArrayList<>();//所有fragment实例
        // Both lists are filled in the same order, so tab i's title always belongs to fragment i.
        initData(tabDataList,fragmentList);

        // The child fragment manager ties the page fragments' lifecycle to this fragment rather
        // than to the activity.
        commonFragmentPagerAdapter=new CommonFragmentPagerAdapter(getChildFragmentManager(),tabDataList,fragmentList);

        viewPager.setAdapter(commonFragmentPagerAdapter);
        // Must come after the adapter is created, since initTabLayout reads the fragment list and
        // count from commonFragmentPagerAdapter.
        initTabLayout();

        // With no tabs, the empty state is shown, and its text and tap action depend on the user's
        // role: the roles with bound grades bind them, a parent adds a child.
        if(fragmentList.size()==0){//当没有数据的时候，设置默认样式
            outParent.setstaus(ParentView.Staus.Null);
            outParent.setInterceptOnNotNormal(false);
            if(ApplicationData.getUserWrapper().isSchoolAdmin()||ApplicationData.getUserWrapper().isTeacher()||ApplicationData.getUserWrapper().isAdvanceAdmin()){
                ((DefaultParentState)outParent.getParentState()).setNull_text("点击绑定执教年级,可以为您一键排课");
                ((DefaultParentState)outParent.getParentState()).setNullRefreshText("点此绑定年级");
            }else {
                ((DefaultParentState)outParent.getParentState()).setNull_text("您暂时没绑定您孩子课程信息");
                ((DefaultParentState)outParent.getParentState()).setNullRefreshText("点此添加孩子信息");
            }
            ((DefaultParentState)outParent.getParentState()).getNullRefreshTextView().setTextColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
            ((DefaultParentState)outParent.getParentState()).getNull_content_img().setImageResource(R.drawable.no_child_lesson);
            ((DefaultParentState)outParent.getParentState()).getNullRefreshTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The role is checked again at tap time, and the result picks which setup
                    // screen to open.
                    if(ApplicationData.getUserWrapper().isSchoolAdmin()||ApplicationData.getUserWrapper().isTeacher()||ApplicationData.getUserWrapper().isAdvanceAdmin()){
                        TeacherChoiceLessonActivity.EditBindMessage(getActivity());
                    }else {
                        AddOrEditChildActivity.AddChild(getActivity());
                    }
                }
            });
        }else {
            // Pages exist, so the wrapper is put in its normal state and the pager content is
            // shown.
            outParent.setstaus(ParentView.Staus.Normal,1);
        }

    }

    private void initTabLayout(){
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // With four or more tabs adjust mode stays off, so the strip keeps each tab's own width
        // and can scroll; with zero to three tabs the strip width is split evenly.
        if(commonFragmentPagerAdapter.getFragmentList().size()<=3){//当要显示的tab 个数<=3,每个tab平分显示
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count always equals the pager's page count, which keeps ViewPagerHelper's
                // position mapping one-to-one.
                return commonFragmentPagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context,final int index) {
                FindTabView findTabView = new FindTabView(context);
                findTabView.getTextView().setText(commonFragmentPagerAdapter.getPageTitle(index));//设置当前tab名称
                findTabView.getTextView().setTextSize(15);
                // Horizontal padding of 20 dp converted to pixels, e.g. density 3.0 gives 60 px on
                // each side.
                findTabView.setPadding((int)(20* ScreenData.density),0,(int)(20* ScreenData.density),0);
                findTabView.setNormalColor(ContextCompat.getColor(context,R.color.title_text_color));//设置文字未选择时颜色
                findTabView.setSelectedColor(ContextCompat.getColor(context,R.color.colorPrimary));//设置文字选择时颜色
                findTabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is captured per tab, so tapping tab 2 moves the pager to page 2.
                        viewPager.setCurrentItem(index);
                    }
                });
                return findTabView;
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {//设置指示器样式
                GradientLinePagerIndicator indicator = new GradientLinePagerIndicator(context);
                indicator.setDrawableRes(R.drawable.normal_gradient_background);
                // MODE_EXACTLY draws the line at this fixed width (50 dp, 150 px at density 3.0)
                // instead of matching the title width.
                indicator.setLineWidth(50* ScreenData.density);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setYOffset(5* ScreenData.density);

                // A single tab has nothing to switch to, so the underline is hidden.
                if(commonFragmentPagerAdapter.getFragmentList().size()==1){
                    indicator.setVisibility(View.GONE);
                }
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the strip's selection and indicator position in step with pager swipes in both
        // directions.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    public void onChoiceSecond() {
    }

    //设置所有tab名字以及tab显示页面的实例
    private void initData(List<CommonFragmentPagerAdapter.TabData> tabDataList, List<Fragment> fragmentList) {
        // Parents are checked first; every other role falls through to the grade list.
        if(ApplicationData.getUserWrapper().isPatriarch()){//家长显示的是孩子
            for (UserChild userChild:ApplicationData.getUserWrapper().getUserPatriarch().getChildList()) {
                Fragment fragment=new ScheduleListFragment();
                Bundle bundle=new Bundle();
                bundle.putString("childId",userChild.getChildId());
                bundle.putString("childSchool",userChild.getChildSchoolName());
                bundle.putString("gradeName",userChild.getChildGradeName());
                fragment.setArguments(bundle);

                fragmentList.add(fragment);
                // Tab title is the child's name followed by the grade in parentheses, e.g.
                // "Name(Grade 3)". The second TabData value is empty here, while grade tabs pass
                // the grade id.
                tabDataList.add(new CommonFragmentPagerAdapter.TabData(userChild.getChildName()+"("+userChild.getChildGradeName()+")",""));//使用孩子的名字和年级作为tab名
            }
        }else {
            List<GradeMsg> gradeList=new ArrayList<>();
            if(ApplicationData.getUserWrapper().isAdvanceAdmin()){//更高级别的管理员
                // Only the higher-level admin reads its own bound lessons; school admins and
                // teachers both take the teacher branch below, so the initial empty list is always
                // replaced.
                gradeList=ApplicationData.getUserWrapper().getUserAdvancedAdmin().getUserBindLessonMsg().getGradeList();
            }else {//普通老师
                gradeList=ApplicationData.getUserWrapper().getUserTeacher().getUserBindLessonMsg().getGradeList();
            }
            for (GradeMsg grade:gradeList){
                Fragment fragment=new ScheduleListFragment();
                Bundle bundle=new Bundle();
                // Grade pages receive only gradeId and gradeName, unlike child pages, which also
                // get childId and childSchool.
                bundle.putString("gradeId",grade.getGradeId());
                bundle.putString("gradeName",grade.getGradeName());

                fragment.setArguments(bundle);

                fragmentList.add(fragment);
                tabDataList.add(new CommonFragmentPagerAdapter.TabData(grade.getGradeName(),grade.getGradeId()));//使用老师、管理员绑定的年级名字作为标题
            }

        }
    }
}
