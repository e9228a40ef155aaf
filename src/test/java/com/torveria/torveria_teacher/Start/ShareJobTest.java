package com.torveria.torveria_teacher.Start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.Tencent;
import com.torveria.lzclib.Activity.ShareActivity;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ShareWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.torveria.torveria_teacher.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    @Test
    public void shareSheetHandsTitleAndLinkToQQAndWeibo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareFacade.ShareData data = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG, "app", "A title");
        data.shareUrl = "http://x.example/page";
        data.shareContent = "Some text";
        ShareWindow window = new ShareWindow(host, data);
        window.getShareManager().registerShare(host);

        share(host, window, R.id.share_qq);
        Bundle params = Tencent.getLastShareParams();
        assertEquals("A title", params.getString("title"));
        assertEquals("http://x.example/page", params.getString("targetUrl"));
        assertEquals(host.getString(R.string.share_succeed_msg), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        share(host, window, R.id.share_wb);
        assertEquals("Some text", WbShareHandler.getLastMessage().textObject.text);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(host.getString(R.string.share_succeed_msg), ShadowToast.getTextOfLatestToast());
    }

    private void share(Activity host, ShareWindow window, int target) {
        window.showPopWindow();
        PopupWindow popup = shadowOf(host.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(target).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, start).setup();
        waitFor(() -> true);
        Intent back = shadowOf(share.get()).getNextStartedActivity();
        if (back != null) // Weibo answers with a new intent to the sharing screen
            share.newIntent(back);
        waitFor(() -> share.get().isFinishing());
        waitFor(() -> true);
    }
}
