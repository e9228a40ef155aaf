/*
 * Shows a lesson's cover image and, for lessons of type 2, its web page; tapping the image starts
 * U3dPlayActivity. The arguments give the lesson and the app-bar offset. The view is inflated once
 * and cached in rootView, and the web view follows the fragment's resume, pause and destroy calls.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.HeadViewPagerScrollHelper;
import com.torveria.lzclib.View.ScrollView;
import com.torveria.torveria_teacher.Activity.Other.U3dPlayActivity;
import com.torveria.torveria_teacher.Business.FragmentWebViewEvent;
import com.torveria.torveria_teacher.Data.LessonClassItem;
import com.torveria.torveria_teacher.R;

public class DetailU3dFragment extends Fragment implements HeadViewPagerScrollHelper.HeadViewPagerFragment {
    private ScrollView scrollView;
    private View rootView;
    private SimpleDraweeView simpleDraweeView;
    private FragmentWebViewEvent classWebItem;

    //课程数据
    private LessonClassItem lessonClassItem;
    private int appBarOff = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_deatil_u3d, container, false);
            // initData must run before initView and before the FragmentWebViewEvent constructor,
            // since both read lessonClassItem.
            initData();
            initView(rootView);
            // Only type 2 lessons get a web URL; other types pass null.
            classWebItem = new FragmentWebViewEvent(rootView, lessonClassItem.getType() == 2 ? lessonClassItem.getWebUrl() : null, getActivity());
            // Moves the web container up by 40% of the offset, truncated: appBarOff 100 gives -40.
            classWebItem.parentView.setOffY((int) (-appBarOff * 0.4));
        }
        return rootView;
    }

    private void initData() {
        lessonClassItem = (LessonClassItem) getArguments().getSerializable("data");
        appBarOff = getArguments().getInt("appBarOff");
    }

    private void initView(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        simpleDraweeView = (SimpleDraweeView) rootView.findViewById(R.id.u3d_img);
        //填充图片
        String url = lessonClassItem.getImgUrl();
        // Loads the cover only when the URL is set. The height keeps the view's aspect ratio at
        // full screen width, e.g. 1080 px wide at ratio 1.5 gives 720 px.
        if (!StringManagerUtil.CheckNull(url))
            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX / simpleDraweeView.getAspectRatio()), simpleDraweeView, url);
        //点击播放
        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play mode is 0 for type 2 lessons and 1 for all others, matching the web URL
                // choice in onCreateView; the last argument is an empty string.
                U3dPlayActivity.playU3d(getActivity(), new U3dPlayActivity.Data(lessonClassItem.getType() == 2 ? 0 : 1, lessonClassItem.getU3dUrl(), lessonClassItem.getU3dChapter(), ""));
            }
        });
    }

    //region 生命周期&基础函数
    @Override
    public void onResume() {
        super.onResume();
        if (classWebItem != null && classWebItem.webView != null)
            classWebItem.webView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (classWebItem != null && classWebItem.webView != null)
            classWebItem.webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (classWebItem != null && classWebItem.webView != null)
            classWebItem.destroy();
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }
    //endregion

}
