/*
 * Both starters put the same data and title extras. onCreate binds the title bar and adds a
 * WebFragment with the data as its argument, unless one is already in web_container. onBackPressed
 * asks the fragment to go back a page before the screen closes.
 */
package com.torveria.lzclib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.R;

/**
 * Shows one web page (WebFragment.Data under the "data" extra) under a title bar; back goes back
 * in the page's history first.
 */
public class WebActivity extends TitleBaseActivity {
    protected WebFragment fragment;

    public static void showWeb(Context context, WebFragment.Data data, String title) {
        context.startActivity(getIntent(context, data, title));
    }

    /** For callers outside an activity, such as a receiver. */
    public static void showWebNewTask(Context context, WebFragment.Data data, String title) {
        Intent intent = getIntent(context, data, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static Intent getIntent(Context context, WebFragment.Data data, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitleState();
        bindTitle(true, getIntent().getStringExtra("title"), -1);
        // After the activity is recreated, the fragment manager restores the fragment, so it is
        // found here and not added a second time.
        fragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
        if (fragment == null) {
            fragment = new WebFragment();
            Bundle args = new Bundle();
            // The data travels as a Serializable extra and is passed on the same way.
            args.putSerializable("data", getIntent().getSerializableExtra("data"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.web_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // GoBackLast returning true means the page went back; false closes the screen.
        if (fragment == null || !fragment.GoBackLast())
            super.onBackPressed();
    }
}
