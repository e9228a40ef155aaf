/*
 * Provides the pull-to-refresh header: initView inflates the layout and caches its parts, and the
 * container drives it through refreshModeChange and refreshFinish. Normal resets the header to the
 * arrow state and clears the success mark, Pull and PullCanRefresh rotate the arrow and swap the
 * prompt text, and OnRefresh swaps the arrow group for the loading indicator. refreshFinish only
 * acts on success, and that mark stays until the next Normal. Sizes are density-scaled pixels,
 * e.g. density 2 gives a 120 px head and a 90 px refresh height.
 */
package com.torveria.lzclib.DefaultView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.R;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;
import com.torveria.lzclib.ViewInterface.RefreshHead;

public class DefaultRefreshHead implements RefreshHead {
    private View reFreshView;
    private TextView refreshText;
    private LinearLayout pull,refresh_succeed;
    private FrameLayout loadding;
    private ImageView reFreshImg;
    private View loadding_effect;
    @Override
    public View getHeadView() {
        return reFreshView;
    }

    @Override
    public void refreshPull(int distance, RefreshScrollParentViewBase.ReFreshStatus reFreshStatus) {

    }

    @Override
    public void refreshModeChange(RefreshScrollParentViewBase.ReFreshStatus reFreshStatus) {
        // Normal undoes refreshFinish and OnRefresh: loading hidden, arrow group and effect shown,
        // success mark hidden; 5 dp padding at density 3 is 15 px per side. Rotation is not reset
        // here; Pull does that.
        if(reFreshStatus== RefreshScrollParentViewBase.ReFreshStatus.Normal){
            loadding.setVisibility(View.INVISIBLE);
            pull.setVisibility(View.VISIBLE);
            reFreshImg.setImageResource(R.drawable.indicator_arrow);
            int px=(int) (5*ScreenData.density);
            reFreshImg.setPadding(px,px,px,px);
            loadding_effect.setVisibility(View.VISIBLE);
            refresh_succeed.setVisibility(View.INVISIBLE);
        }else if(reFreshStatus== RefreshScrollParentViewBase.ReFreshStatus.Pull){
            // Rotation 0 restores the arrow's drawn direction while the pull is still short of the
            // refresh point.
            reFreshImg.setRotation(0);
            refreshText.setText("下拉刷新");
        }else if(reFreshStatus== RefreshScrollParentViewBase.ReFreshStatus.PullCanRefresh){
            // Past the refresh threshold the arrow turns 180 degrees and the prompt text changes
            // to tell the user to release.
            reFreshImg.setRotation(180);
            refreshText.setText("释放刷新");
        }else if(reFreshStatus== RefreshScrollParentViewBase.ReFreshStatus.OnRefresh){
            loadding.setVisibility(View.VISIBLE);
            pull.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshFinish(boolean isSuccess) {
        // On failure nothing changes, so the loading views stay as OnRefresh left them until the
        // next Normal.
        if(isSuccess){
            refresh_succeed.setVisibility(View.VISIBLE);
            loadding_effect.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initView(Context context) {
        // Inflated without a parent and left unattached, so getHeadView returns a free view that
        // the caller can add to its own parent.
        reFreshView= LayoutInflater.from(context).inflate(R.layout.refresh_view,null,false);

        refreshText=reFreshView.findViewById(R.id.refresh_text);
        reFreshImg=reFreshView.findViewById(R.id.refresh_img);
        pull= reFreshView.findViewById(R.id.pull);
        loadding= reFreshView.findViewById(R.id.loadding);
        refresh_succeed= reFreshView.findViewById(R.id.refresh_succeed);
        loadding_effect= reFreshView.findViewById(R.id.loadding_effect);
    }

    @Override
    public int getHeadHeight() {
        // 60 dp converted to pixels with ScreenData.density and truncated, e.g. density 1.5 gives
        // 90.
        return (int) (60* ScreenData.density);
    }

    @Override
    public int getRefreshHeight() {
        // 45 dp in pixels; at density 1.5 this truncates to 67.
        return (int) (45* ScreenData.density);
    }
}
