/*
 * Shows a screen titled for live viewing that places a Match1Fragment in R.id.content, above which
 * sits a message banner that can be dismissed.
 */
package com.torveria.torveria_teacher.Activity.Other;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.torveria_teacher.Fragment.Match1Fragment;
import com.torveria.torveria_teacher.R;

public class TouristLiveActivity extends TitleBaseActivity {

    private View title_message;
    private View close_title_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourist_live);
        setTitleState();
        bindTitle(true,"直播",-1);
        initMyView();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, new Match1Fragment());
        // commitAllowingStateLoss lets the commit proceed even if state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initMyView() {
        title_message = findViewById(R.id.title_message);
        close_title_message = findViewById(R.id.close_title_message);
        // Hiding the banner affects only this activity instance; nothing is stored, so it
        // reappears on the next launch.
        close_title_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title_message.setVisibility(View.GONE);
            }
        });
    }

}
