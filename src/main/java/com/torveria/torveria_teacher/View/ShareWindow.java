/*
 * Shows a popup at the bottom of the activity's window, with one button per share target plus
 * cancel. A tap closes the popup, maps the button to a ShareFacade.ShareType and passes the stored
 * data to the ShareManager, whose callback shows a toast for success, cancel or failure. The
 * screen behind is dimmed on show and restored in the dismiss listener, both only when showAlpha
 * is set.
 */
package com.torveria.torveria_teacher.View;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.ShareManager;
import com.torveria.torveria_teacher.R;

/**
 * The share sheet from the bottom: WeChat, Moments, QQ, QZone, Weibo. A tap shares the current
 * data through the lzclib ShareManager, whose result the caller receives after registerShare.
 */
public class ShareWindow implements View.OnClickListener {
    private final Activity activity;
    private final PopupWindow popupWindow;
    private final ShareManager shareManager;
    /**
     * May be null; a tap then closes the popup without sharing, so setShareData must come before
     * the user picks a target.
     */
    private ShareFacade.ShareData shareData;
    /**
     * Read both when showing and in the dismiss listener; the dim and the restore pair up only if
     * it keeps the same value in between.
     */
    private boolean showAlpha = true;

    public ShareWindow(Activity activity) {
        this(activity, null);
    }

    public ShareWindow(final Activity activity, ShareFacade.ShareData shareData) {
        this.activity = activity;
        this.shareData = shareData;
        shareManager = new ShareManager(new ShareManager.ShareCallBack() {
            @Override
            public void shareSucceed() {
                Toast.makeText(activity, R.string.share_succeed_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareCancel() {
                Toast.makeText(activity, R.string.share_cancel_msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void shareFail(String msg) {
                // A null message is replaced by an empty string before formatting.
                Toast.makeText(activity, activity.getString(R.string.share_fail_msg, msg == null ? "" : msg), Toast.LENGTH_SHORT).show();
            }
        });
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
        // Focusable, so it takes key and touch input while open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background, which the popup needs for outside touches to dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (showAlpha)
                    ScreenData.UpScreenColor(activity);
            }
        });
        // Cancel gets the same listener: onClick closes the popup for it and then returns without
        // sharing.
        int[] ids = {R.id.share_wx, R.id.share_wx_circle, R.id.share_qq, R.id.share_qq_zone, R.id.share_wb, R.id.share_cancel};
        for (int id : ids)
            view.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first for every button, so the dim is lifted before the share screen opens.
        dismissWindow();
        ShareFacade.ShareType type;
        int id = v.getId();
        if (id == R.id.share_wx)
            type = ShareFacade.ShareType.TYPE_WX;
        else if (id == R.id.share_wx_circle)
            type = ShareFacade.ShareType.TYPE_WX_Circle;
        else if (id == R.id.share_qq)
            type = ShareFacade.ShareType.TYPE_QQ;
        else if (id == R.id.share_qq_zone)
            type = ShareFacade.ShareType.TYPE_QQ_ZONE;
        else if (id == R.id.share_wb)
            type = ShareFacade.ShareType.TYPE_WB;
        else
            return;
        if (shareData != null)
            shareManager.share(activity, type, shareData);
    }

    public ShareManager getShareManager() {
        return shareManager;
    }

    public void setShareData(ShareFacade.ShareData data) {
        shareData = data;
    }

    /** false keeps the screen behind undimmed (over live video). */
    public void setShowAlpha(boolean dimBackground) {
        showAlpha = dimBackground;
    }

    public void showPopWindow() {
        // Guards against dimming twice for one popup.
        if (popupWindow.isShowing())
            return;
        if (showAlpha)
            ScreenData.DownScreenColor(activity);
        // Anchored on the decor view, so it sits at the bottom of the whole window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismissWindow() {
        if (popupWindow.isShowing())
            popupWindow.dismiss();
    }
}
