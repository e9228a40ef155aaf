/*
 * Shows the about screen titled 关于, with its version line built from 版本 followed by
 * DeviceUtil.getVersionName.
 */
package com.torveria.torveria_teacher.Activity.Mine;

import android.os.Bundle;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.torveria_teacher.R;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends TitleBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitleState();
        bindTitle(true, "关于", -1);
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + DeviceUtil.getVersionName(this));
    }
}
