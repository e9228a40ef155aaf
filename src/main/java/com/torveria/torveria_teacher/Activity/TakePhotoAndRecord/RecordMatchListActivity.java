/*
 * Shows a match list by placing a MatchLiveFragment in R.id.content. The intent's "isRecord" flag,
 * which defaults to false, picks the title text and is passed on to the fragment as an argument.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.Fragment.MatchLiveFragment;
import com.torveria.torveria_teacher.R;

public class RecordMatchListActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_match_list);
        setTitleState();
        boolean isRecord = getIntent().getBooleanExtra("isRecord", false);
        bindTitle(true,isRecord?"选择直播赛事":"选择赛事",-1);
        // A re-created screen gets its list fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        MatchLiveFragment matchLiveFragment = new MatchLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRecord",isRecord);
        matchLiveFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.content, matchLiveFragment);
        // commitAllowingStateLoss lets the commit go through even if state has already been saved,
        // instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
