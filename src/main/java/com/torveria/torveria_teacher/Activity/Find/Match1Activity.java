/*
 * Shows a titled screen holding one Match1Fragment in its content container, after switching
 * LzcGlobalConfig's light flag on.
 */
package com.torveria.torveria_teacher.Activity.Find;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.torveria_teacher.Fragment.Match1Fragment;
import com.torveria.torveria_teacher.R;

public class Match1Activity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global light flag is set before setContentView and setTitleState, so it is already
        // in place while the layout and title are set up.
        LzcGlobalConfig.setIsLight(true);
        setContentView(R.layout.activity_math1);
        setTitleState();
        bindTitle(true,"2017河南省“省长杯”",-1);

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        // Added on a first start only; a recreated screen gets its fragment back from its state.
        if (savedInstanceState == null) transaction.add(R.id.content,new Match1Fragment());
        transaction.commitAllowingStateLoss();

    }


}
