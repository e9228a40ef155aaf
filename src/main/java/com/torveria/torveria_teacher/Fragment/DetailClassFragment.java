/*
 * Shows a lesson's web page inside a scrollable fragment used as one page of a
 * header-plus-ViewPager layout. The lesson and the app-bar offset come from the fragment
 * arguments. The view is built once and reused, and the embedded WebView is paused, resumed and
 * destroyed along with the fragment.
 */
package com.torveria.torveria_teacher.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.lzclib.View.HeadViewPagerScrollHelper;
import com.torveria.lzclib.View.ScrollView;
import com.torveria.torveria_teacher.Business.FragmentWebViewEvent;
import com.torveria.torveria_teacher.Data.LessonClassItem;
import com.torveria.torveria_teacher.R;

public class DetailClassFragment extends Fragment implements HeadViewPagerScrollHelper.HeadViewPagerFragment {

    private ScrollView scrollView;
    private View rootView;

    private FragmentWebViewEvent classWebItem;

    //课程数据
    private LessonClassItem lessonClassItem;
    /**
     * Offset read from the arguments; Bundle.getInt gives 0 when the key is absent.
     */
    private int appBarOff = 0;

    private void initData() {
        lessonClassItem = (LessonClassItem) getArguments().getSerializable("data");
        appBarOff = getArguments().getInt("appBarOff");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call and returned as is afterwards, so the arguments
        // are read once per fragment instance.
        if (rootView == null) {
            initData();
            rootView = inflater.inflate(R.layout.fragment_deatil_class, container, false);
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            classWebItem = new FragmentWebViewEvent(rootView, lessonClassItem.getWebUrl(), getActivity());
            // Shifts the web container up by 40% of the offset, truncated toward zero; appBarOff
            // 100 gives setOffY(-40).
            classWebItem.parentView.setOffY((int) (-appBarOff * 0.4));
        }

        return rootView;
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
    //endregion

    @Override
    public View getScrollableView() {
        return scrollView;
    }
}
