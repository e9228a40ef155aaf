/*
 * Pages recommendation images in a ViewPager. Each page's view is built once per position, cached
 * in views, and re-added to the container when the pager asks for it again. destroyItem only
 * detaches the view, so cached pages keep their loaded image. setLiveRecommendDataList must run
 * before paging starts, because that is where views is sized to match the data. Clicks are
 * forwarded to an optional AdapterView.OnItemClickListener.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Data.LiveRecommendData;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ImgLoopAdapter extends PagerAdapter {
    private Context context;
    private List<LiveRecommendData> liveRecommendDataList=new ArrayList<>();
    /**
     * Holds one slot per data item, indexed by page position; each slot is null until that page is
     * first instantiated.
     */
    private View views[];

    private AdapterView.OnItemClickListener onItemClickListener;
    public ImgLoopAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        if(views[position]==null){
            views[position]=LayoutInflater.from(context).inflate(R.layout.item_recommend_layput,container,false);
            SimpleDraweeView simpleDraweeView=(SimpleDraweeView)views[position].findViewById(R.id.content_img);
            // Height follows the view's aspect ratio at full screen width, so 1080 px wide at
            // ratio 2.0 loads at 1080 x 540.
            FunUntil.loadImg(ScreenData.widthPX, (int) (ScreenData.widthPX/simpleDraweeView.getAspectRatio()),simpleDraweeView,
                    liveRecommendDataList.get(position).getImgUrl());
        }
        views[position].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    // There is no AdapterView here, so the parent is null and the position is
                    // passed as both position and id.
                    onItemClickListener.onItemClick(null,v,position,position);
                }
            }
        });
        //向容器中添加视图
        container.addView(views[position]);

        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views[position]);
    }

    @Override
    public int getCount() {
        return liveRecommendDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view==object;
    }

    public void setLiveRecommendDataList(List<LiveRecommendData> liveRecommendDataList) {
        this.liveRecommendDataList = liveRecommendDataList;
        views=new View[liveRecommendDataList.size()];
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public List<LiveRecommendData> getLiveRecommendDataList() {
        return liveRecommendDataList;
    }

}
