/*
 * Shows one match's web page with a share action in the title bar. showWeb packs a Data holding
 * the page url, title and share url into the intent. onCreate reads it back, titles the screen,
 * adds a WebFragment for the url into R.id.content, and makes a tap on title_text open a
 * ShareWindow with a share built from the match. The share manager is registered from onStart to
 * onStop, Back goes to the page's history first, and onDestroy dismisses the share window.
 */
package com.torveria.torveria_teacher.Activity.Find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ShareWindow;

import java.io.Serializable;

/**
 * One match's live page under a title bar whose right button shares the match's own share page.
 */
public class Match1ContentActivity extends TitleBaseActivity {
    private WebFragment webFragment;
    private ShareWindow shareWindow;

    /**
     * Serializable so it can travel as the "data" intent extra.
     */
    public static class Data implements Serializable {
        public String url;
        public String title;
        public String shareUrl;

        public Data(String url, String title, String shareUrl) {
            this.url = url;
            this.title = title;
            this.shareUrl = shareUrl;
        }
    }

    public static void showWeb(Context context, Data data) {
        Intent intent = new Intent();
        intent.setClass(context, Match1ContentActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match1_content);
        // Not checked for null: the activity expects to be started through showWeb, which always
        // sets this extra.
        final Data data = (Data) getIntent().getSerializableExtra("data");
        setTitleState();
        bindTitle(true, data.title, "分享");
        shareWindow = new ShareWindow(this);
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share is rebuilt on each tap from the captured Data, and its image is a
                // fixed path on the public server domain.
                ShareFacade.ShareData shareData = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG,
                        getResources().getString(R.string.app_name), data.title);
                shareData.shareContent = data.title;
                shareData.shareUrl = data.shareUrl;
                shareData.smallImgRes = R.drawable.ico;
                shareData.shareImgPath = ApplicationData.getPublicServerDomain() + "/uploads/appupdate/app_logo1.0.png";
                shareWindow.setShareData(shareData);
                shareWindow.showPopWindow();
            }
        });
        webFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", new WebFragment.Data(data.url));
        webFragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if state was already saved, at the cost of losing
        // this add in that case.
        getSupportFragmentManager().beginTransaction().add(R.id.content, webFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, matching the unregister in onStop, and
        // skipped when the window has no share manager.
        if (shareWindow.getShareManager() != null)
            shareWindow.getShareManager().registerShare(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (shareWindow.getShareManager() != null)
            shareWindow.getShareManager().unRegisterShare(context);
    }

    @Override
    public void onBackPressed() {
        // Back first navigates within the web page; the activity handles it only when GoBackLast
        // returns false.
        if (!webFragment.GoBackLast())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        shareWindow.dismissWindow();
        super.onDestroy();
    }
}
