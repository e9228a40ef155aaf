/*
 * Shows one lesson: reads lessonId from the intent, requests the lesson's content with method
 * lesson_getContent, and on success fills a header of text views and a ViewPager with one tab and
 * fragment per lesson item. The ParentView wrapper moves between the Error, Null, Normal and
 * Loading states, and its refresh listener reruns GetData. Page changes tell the
 * HeadViewPagerParentView helper which fragment it scrolls with. Scrolling, pausing and the back
 * key all go through JCVideoPlayer's static calls to stop or hand off playback.
 */
package com.torveria.torveria_teacher.Activity.Find;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Adapter.CommonFragmentNormalPagerAdapter;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Helper.onResolveDataFinish;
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

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class LessonDetailActivity extends TitleBaseActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ParentView parentView;
    private HeadViewPagerParentView viewPagerParentView;
    private String lessonId;
    private List<Fragment> fragmentList;
    /**
     * Holds the last loaded lesson. initData reads this field, not a parameter, so it must be set
     * before initViewPager runs.
     */
    private LessonClass lessonClass;

    TextView  name;
    TextView  press;
    TextView  grade;
    TextView  semester;
    TextView  chapter_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_detail);
        setTitleState();
        bindTitle(true,"详情",-1);
        initView();
        lessonId=getIntent().getStringExtra("lessonId");

        // Without an id no request is sent and the error state is shown. That state's refresh
        // listener can still call GetData.
        if(StringManagerUtil.CheckNull(lessonId)){
            parentView.setstaus(ParentView.Staus.Error);
        }else
            GetData();


    }


    @Override
    public void onBackPressed() {
        // The activity closes only when JCVideoPlayer.backPress returns false, meaning the player
        // did not handle the press itself.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    private void getDataSuccess(LessonClass lessonClass){
        // A null result or a lesson with zero items shows the Null state, whose text is set in
        // initView. Only a lesson with items builds tabs and the header.
        if(lessonClass==null||lessonClass.getLessonItems().size()==0){
            parentView.setstaus(ParentView.Staus.Null);
        }else{
            parentView.setstaus(ParentView.Staus.Normal);
            initViewPager();
            initHeadData(lessonClass);
        }
    }
    private  void  GetData(){
        // A new LessonClass instance goes to the helper on every call. The user's token and
        // lessonId are passed later, to StartGetData.
        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperLib(context,new LessonClass(),
                new ParamsBuilder(context).setMethod("lesson_getContent").setVersion("1").build()
        );
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                // The result is cast to LessonClass and stored in the field before getDataSuccess
                // runs, because initData reads the field.
                lessonClass=(LessonClass)data;
                getDataSuccess(lessonClass);
            }

            @Override
            public void onFail(String msg) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.setRequestFlag(1);
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), lessonId);
    }

    private void initViewPager(){
        List<CommonFragmentNormalPagerAdapter.TabData> tabDataList=new ArrayList<>();
        fragmentList=new ArrayList<>();
        initData(tabDataList,fragmentList);
        LessonFragmentAdapter commonFragmentPagerAdapter=new LessonFragmentAdapter(getSupportFragmentManager(),tabDataList,fragmentList);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every entry in fragmentList must implement
                // HeadViewPagerScrollHelper.HeadViewPagerFragment, or this cast throws. The
                // selected page becomes the one the head view scrolls with.
                viewPagerParentView.getHelper().setCurrentScrollable((HeadViewPagerScrollHelper.HeadViewPagerFragment) fragmentList.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any change in scroll state, including the start of a swipe, releases all videos.
                JCVideoPlayer.releaseAllVideos();
            }
        });

        viewPager.setAdapter(commonFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // ViewPager does not call onPageSelected for the first page, so page 0 is set here by
        // hand, and only when at least one fragment exists.
        if(fragmentList.size()!=0){
            viewPagerParentView.getHelper().setCurrentScrollable((HeadViewPagerScrollHelper.HeadViewPagerFragment)fragmentList.get(0));
        }

    }


    private void initView(){
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        tabLayout=(TabLayout)findViewById(R.id.tabs);
        parentView=(ParentView)findViewById(R.id.out_parent_view);
        viewPagerParentView=(HeadViewPagerParentView)findViewById(R.id.viewpager_parent);

        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
        ((DefaultParentState)parentView.getParentState()).setNull_text("课程没有章节！");

        initHeadView();
    }
    private void  initData(List<CommonFragmentNormalPagerAdapter.TabData> tabDataList,List<Fragment> fragmentList){
        for(LessonClassItem lessonClassItem:lessonClass.getLessonItems()){
            // Tabs and fragments are appended in the same loop, so tabDataList entry i labels
            // fragmentList entry i. A missing tab name passes through CheckEmpty first.
            tabDataList.add(new CommonFragmentNormalPagerAdapter.TabData(StringManagerUtil.CheckEmpty(lessonClassItem.getTabName()),""));
            Fragment fragment;
            // Type 0 gives DetailClassFragment, 1 gives DetailVideoFragment, and any other value,
            // such as 2 or -1, gives DetailU3dFragment.
            if(lessonClassItem.getType()==0)
                fragment=new DetailClassFragment();
            else if(lessonClassItem.getType()==1)
                fragment=new DetailVideoFragment();
            else
                fragment=new DetailU3dFragment();

            Bundle bundle=new Bundle();
            bundle.putSerializable("data",lessonClassItem);
            // Each fragment gets its item under "data", and appBarOff stored as a boxed Integer 0.
            bundle.putSerializable("appBarOff",0);
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releases every video whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void  initHeadView(){
        name= (TextView) findViewById(R.id.name);
        press= (TextView) findViewById(R.id.press);
        grade= (TextView) findViewById(R.id.grade);
        semester= (TextView) findViewById(R.id.semester);
        chapter_count= (TextView) findViewById(R.id.chapter_count);
    }
    public void  initHeadData(LessonClass lessonClass){
        // Each header value passes through CheckEmpty before setText.
        chapter_count.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonItemsCount()));
        grade.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonGrade()));
        name.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonName()));
        press.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonPress()));
        semester.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonSemester()));
    }


}
