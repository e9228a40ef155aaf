/*
 * Hosts a LiveHomeListFragment that lists live rooms. The list kind ("type") and choiceOrientation
 * come from the intent, and the title becomes "教学推荐" only when choiceOrientation equals "2".
 * startAllLiveHome and startAttentionLiveHome build those intents.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Fragment.LiveHomeListFragment;
import com.torveria.torveria_teacher.R;

public class LiveHomeListActivity extends TitleBaseActivity {
    /**
     * Read from the intent with 0 as the default and passed unchanged to the fragment.
     */
    private int type = 0;   // 0 全部 1 关注
    private String choiceOrientation; // 1表示赛事  2表示教学

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        setTitleState();

        type = getIntent().getIntExtra("type", 0);
        // startAttentionLiveHome never sets this extra, so for the followed list it is null.
        choiceOrientation = getIntent().getStringExtra("choiceOrientation");

        String title = "赛事推荐";
        if (StringManagerUtil.equal(choiceOrientation, "2")) {
            title = "教学推荐";
        }

        bindTitle(true, title, -1);
        // A re-created screen gets its list fragment back from the saved state.
        if (savedInstanceState == null) {
            initView();
        }
    }

    private void initView() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The third argument is always an empty string from this screen.
        LiveHomeListFragment liveHomeListFragment = LiveHomeListFragment.getLiveHomeFragment(type, choiceOrientation, "");
        fragmentTransaction.add(R.id.live_list_content, liveHomeListFragment);
        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of not restoring it in that case.
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * 跳到全部
     *
     * @param context
     * @param choiceOrientation
     */
    public static void startAllLiveHome(Context context, String choiceOrientation) {
        Intent intent = new Intent();
        intent.setClass(context, LiveHomeListActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("choiceOrientation", choiceOrientation);
        context.startActivity(intent);
    }

    /**
     * 跳到关注
     *
     * @param context
     */
    public static void startAttentionLiveHome(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LiveHomeListActivity.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }
}
