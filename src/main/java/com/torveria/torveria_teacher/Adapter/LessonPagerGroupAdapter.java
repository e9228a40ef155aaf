/*
 * Builds the pages of a schedule pager, one page per Schedule in scheduleList. Each page has a
 * header with the lesson's theme, time, school and team plus a preparation button, and a content
 * area filled from the lesson's first item only. instantiateItem inflates the page and fills the
 * header. It then hooks the pull effect and either shows the empty state or inflates and binds a
 * class, video or u3d content view chosen by item type. The content view's tag is copied to the
 * page so that destroyItem can release the web event, the video players or the thumbnail task when
 * the page is removed.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.PagerGroupAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.PagerScrollParentView;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.VideoPlayer;
import com.torveria.torveria_teacher.Activity.ClassAndSchedule.ClassDetailActivity;
import com.torveria.torveria_teacher.Activity.ClassAndSchedule.ScheduleListActivity;
import com.torveria.torveria_teacher.Activity.Other.U3dPlayActivity;
import com.torveria.torveria_teacher.Business.FragmentWebViewEvent;
import com.torveria.torveria_teacher.Business.VideoThumbAsync;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LessonClassItem;
import com.torveria.torveria_teacher.Data.Schedule;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ArcImgView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.List;

public class LessonPagerGroupAdapter extends PagerGroupAdapter {
    /**
     * Replaced by reference in setScheduleList, so the caller's list and this adapter share one
     * instance and getScheduleList returns that same object.
     */
    private List<Schedule> scheduleList = new ArrayList<>();

    public LessonPagerGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return scheduleList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.lesson_pager_item, container, false);
        HeadView headView = initHeadView(view);
        initHeadData(scheduleList.get(position), headView);
        initHeadEffect(view, headView.arcImgView);
        // The flag is whether CheckNull holds for the schedule id; it only picks which empty-state
        // text the content area shows.
        ParentView parentView = initParentView(view, StringManagerUtil.CheckNull(scheduleList.get(position).getScheduleId()));
        // A page has content only when the schedule has a lesson class with at least one item;
        // otherwise it shows the empty state with scrolling off.
        if (scheduleList.get(position).getLessonClass() == null || scheduleList.get(position).getLessonClass().getLessonItems().size() == 0) {
            parentView.setstaus(ParentView.Staus.Null);
            parentView.setCanScroll(false);
        } else {
            parentView.setstaus(ParentView.Staus.Normal, 1);
            // Only the first lesson item is rendered; any further items in the list are not shown
            // on this page.
            View contentView = CreateViewByType(scheduleList.get(position).getLessonClass().getLessonItems().get(0).getType(), container);
            bindDataByType(contentView, scheduleList.get(position).getLessonClass().getLessonItems().get(0));
            // destroyItem reads what the content keeps to release from the page view's tag.
            view.setTag(contentView.getTag());
            ViewGroup view_group = (ViewGroup) view.findViewById(R.id.real_content);
            view_group.addView(contentView);
        }
        return view;
    }

    /**
     * 处理上拉效果
     *
     * @param view
     * @param arcImgView
     */
    private void initHeadEffect(View view, final ArcImgView arcImgView) {
        PagerScrollParentView parentView = (PagerScrollParentView) view.findViewById(R.id.pagerScrollView);
        parentView.setOnPullListener(new PagerScrollParentView.onPullListener() {
            @Override
            public void onHeadPull(int distance) {
                // The header image grows only while the pull stays inside 100 density units. With
                // density 3, a 150 px pull gives ratio 0.5 and an image ratio of 1.25. Negative
                // pulls and pulls of 300 px or more leave the last value in place.
                if (distance < ScreenData.density * 100 && distance >= 0) {
                    float ratio = distance / (ScreenData.density * 100f);
                    arcImgView.setImgRatio(1f + 0.5f * ratio);
                }
            }

            @Override
            public void onFootPull(int distance) {

            }
        });
    }

    /**
     * 初始化父容器
     *
     * @param view
     * @param preparePage
     * @return
     */

    private ParentView initParentView(View view, boolean preparePage) {
        ParentView parentView = (ParentView) view.findViewById(R.id.content_parent);
        // Scrolling starts disabled and the refresh hints for the empty and network-failure states
        // are blanked. The empty text reads "you have no class to attend" when there is no
        // schedule id, and "this lesson has no content" otherwise.
        parentView.setCanScroll(false);
        ((DefaultParentState) (parentView.getParentState())).setNullRefreshText("");
        ((DefaultParentState) (parentView.getParentState())).setNetFailRefreshText("");
        ((DefaultParentState) (parentView.getParentState())).setNull_text(preparePage ? "你当前没有需要上的课" : "本节课没有内容!");
        return parentView;
    }

    @Override
    public void destroyItem(ViewGroup container, View view) {
        container.removeView(view);
        // A page of type 0, 2 or 3 is released through its event. Every other page, empty ones
        // included, calls the static releaseAllVideos, which takes no player argument and so acts
        // on all players, not just this page's. It then cancels the thumbnail task if one was
        // stored.
        if (view.getTag() != null && view.getTag() instanceof FragmentWebViewEvent) {
            FragmentWebViewEvent fragmentWebViewEvent = (FragmentWebViewEvent) view.getTag();
            fragmentWebViewEvent.destroy();
        } else {
            JCVideoPlayer.releaseAllVideos();
            if (view.getTag() != null && view.getTag() instanceof VideoThumbAsync) {
                ((VideoThumbAsync) view.getTag()).cancel(true);
            }
        }
    }


    /**
     * 按照类型添加空间!
     *
     * @param type
     * @param container
     * @return
     */
    private View CreateViewByType(int type, ViewGroup container) {
        // Type 0 maps to the class layout and type 1 to the video layout. Types 2 and 3 share the
        // u3d layout and differ only in the mode passed on click. Types outside 0 to 3 leave resId
        // at 0.
        int resId = 0;
        switch (type) {
            case 0:
                resId = R.layout.fragment_deatil_class_v;
                break;
            case 1:
                resId = R.layout.fragment_detail_video_v;
                break;
            case 2:
            case 3:
                resId = R.layout.fragment_deatil_u3d_v;
                break;
        }
        return LayoutInflater.from(context).inflate(resId, container, false);
    }


    /**
     * 按照不同的类型绑定不同的数据!
     *
     * @param view
     * @param lessonClassItem
     */
    private void bindDataByType(View view, final LessonClassItem lessonClassItem) {
        final int type = lessonClassItem.getType();
        //网页类
        if (type == 0) {
            FragmentWebViewEvent fragmentWebViewEvent = new FragmentWebViewEvent(view, lessonClassItem.getWebUrl(), context);
            // The event is kept as the content view's tag so instantiateItem can copy it to the
            // page and destroyItem can call destroy on it.
            view.setTag(fragmentWebViewEvent);
            fragmentWebViewEvent.parentView.setCanScroll(false);
            ((DefaultParentState) (fragmentWebViewEvent.parentView.getParentState())).setNullRefreshText("");
            ((DefaultParentState) (fragmentWebViewEvent.parentView.getParentState())).setNetFailRefreshText("");
        } else if (type == 1) {
            VideoPlayer videoPlayer = (VideoPlayer) view.findViewById(R.id.video_player);
            // Without a video URL the player is never set up and nothing is put on the tag.
            if (!StringManagerUtil.CheckNull(lessonClassItem.getVideoUrl())) {
                videoPlayer.setUp(lessonClassItem.getVideoUrl(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                if (!StringManagerUtil.CheckNull(lessonClassItem.getImgUrl())) {
                    // Thumbnail height follows the player's aspect ratio: on a 1080 px wide screen
                    // with ratio 1.5 the request is 1080 by 720.
                    videoPlayer.setThumbImg(Uri.parse(lessonClassItem.getImgUrl()), ScreenData.widthPX, (int) (ScreenData.widthPX / videoPlayer.getAspectRatio()));
                } else {
                    // With no image URL, the thumbnail is loaded from the video itself. The task
                    // is kept on the content view's tag.
                    VideoThumbAsync videoThumbAsync = new VideoThumbAsync(videoPlayer.thumbImageView);
                    videoThumbAsync.execute(lessonClassItem.getVideoUrl());
                    view.setTag(videoThumbAsync);
                }
            }
        } else if (type == 2 || type == 3) {
            FragmentWebViewEvent fragmentWebViewEvent = new FragmentWebViewEvent(view, lessonClassItem.getWebUrl(), context);
            SimpleDraweeView img = (SimpleDraweeView) view.findViewById(R.id.u3d_img);
            // Set on the tag for the same release path as type 0, so destroyItem destroys it
            // rather than releasing videos.
            view.setTag(fragmentWebViewEvent);
            fragmentWebViewEvent.parentView.setCanScroll(false);
            ((DefaultParentState) (fragmentWebViewEvent.parentView.getParentState())).setNullRefreshText("");
            ((DefaultParentState) (fragmentWebViewEvent.parentView.getParentState())).setNetFailRefreshText("");
            String url = lessonClassItem.getImgUrl();
            if (!StringManagerUtil.CheckNull(url)) {
                // The cover is requested at full screen width with height derived from the image
                // view's aspect ratio, as for the video thumbnail; with no image URL nothing is
                // loaded.
                FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / img.getAspectRatio()), img, url);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens the player in mode 0 and type 3 in mode 1; type and item are
                    // final so the click handler can read them later.
                    U3dPlayActivity.playU3d(context, new U3dPlayActivity.Data(type == 2 ? 0 : 1, lessonClassItem.getU3dUrl(), lessonClassItem.getU3dChapter(), ""));
                }
            });
        }
    }


    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        // Stores the given list itself, not a copy; changes the caller makes to it are seen by
        // getCount and every page built afterwards.
        this.scheduleList = scheduleList;
    }

    @Override
    public Object getItem(int position) {
        return scheduleList.get(position);
    }

    @Override
    public int getPosition(Object obj) {
        // List.indexOf compares with equals and returns -1 when the schedule is not in the list.
        return scheduleList.indexOf(obj);
    }

    @Override
    public boolean canNext(int position) {
        // Paging forward is allowed only when CheckNull does not flag the schedule's next id;
        // canLast applies the same test to the last id.
        return !StringManagerUtil.CheckNull(scheduleList.get(position).getNextId());
    }

    @Override
    public boolean canLast(int position) {
        return !StringManagerUtil.CheckNull(scheduleList.get(position).getLastId());
    }


    private HeadView initHeadView(View view) {
        HeadView headView = new HeadView();
        headView.arcImgView = (ArcImgView) view.findViewById(R.id.arcImgView);
        headView.classNameTv = (TextView) view.findViewById(R.id.className);
        headView.classTimeTv = (TextView) view.findViewById(R.id.classTime);
        headView.classSchoolAndClass = (TextView) view.findViewById(R.id.schoolAndTeam);
        headView.choice_class = (ImageView) view.findViewById(R.id.choice_class);
        headView.circle_view = view.findViewById(R.id.circle_view);
        headView.null_class = (TextView) view.findViewById(R.id.null_class);
        headView.prepare_enter = view.findViewById(R.id.prepare_enter);
        headView.prepare = (TextView) view.findViewById(R.id.prepare);
        return headView;
    }

    private void initHeadData(final Schedule schedule, HeadView headView) {
        // The schedule-list button is shown and wired on every page, including pages with no
        // schedule.
        headView.choice_class.setVisibility(View.VISIBLE);
        headView.choice_class.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         Intent intent = new Intent();
                                                         intent.setClass(context, ScheduleListActivity.class);
                                                         context.startActivity(intent);
                                                     }
                                                 }
        );
        // A schedule counts as present only when it is non-null and CheckNull does not flag its
        // id; otherwise the info circle is hidden and the no-class label is shown.
        if (schedule != null && !StringManagerUtil.CheckNull(schedule.getScheduleId())) {
            headView.circle_view.setVisibility(View.VISIBLE);
            headView.classNameTv.setText(StringManagerUtil.CheckEmpty(schedule.getScheduleTheme()));
            headView.classTimeTv.setText(schedule.getLessonTime());
            headView.classSchoolAndClass.setText(schedule.getLessonSchoolAndTeam());
            headView.choice_class.setVisibility(View.VISIBLE);
            headView.prepare_enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lesson id passed is null when the schedule has no lesson class.
                    ClassDetailActivity.startClassDetail(context, schedule.getScheduleTheme(), schedule.getLessonTime(),
                            schedule.getLessonSchoolAndTeam(), "", schedule.getLessonClass() == null ? null : schedule.getLessonClass().getLessonId());
                }
            });
            // Teachers see how many have prepared, as 已预习N人 ("N prepared"). Other users see 已预习
            // ("prepared") or 课程预习 ("prepare lesson"), each with its own colour.
            if (ApplicationData.getUserWrapper().isTeacher()) {
                headView.prepare.setBackgroundColor(ContextCompat.getColor(context, R.color.prepare_btn_color));
                headView.prepare.setText("已预习" + schedule.getLessonPrepare() + "人");
            } else {
                if (schedule.isPrepare()) {
                    headView.prepare.setText("已预习");
                    headView.prepare.setBackgroundColor(ContextCompat.getColor(context, R.color.prepare_btn_color));
                } else {
                    headView.prepare.setText("课程预习");
                    headView.prepare.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                }
            }

            // Runs after both branches so it overrides them: whenever preparation is disabled, the
            // button reads 查看详情 ("view details") in the primary colour.
            if(!schedule.isEnablePrepare()){
                // 预习不可用
                headView.prepare.setText("查看详情");
                headView.prepare.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            }

        } else {
            headView.circle_view.setVisibility(View.GONE);
            headView.null_class.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one page's header views; a new instance is made in each instantiateItem call and used
     * only while that page is bound.
     */
    private class HeadView {
        private ArcImgView arcImgView;
        private TextView classNameTv;
        private TextView classTimeTv;
        private TextView classSchoolAndClass;
        private TextView prepare;
        private ImageView choice_class;
        private View circle_view;
        private View prepare_enter;
        private TextView null_class;
    }
}
