/*
 * Builds a bottom sheet from a popup layout with album, camera and cancel entries. Showing it
 * first dims the activity's window, and any dismissal restores the brightness. Album and camera
 * taps go to an optional listener, and cancel closes the sheet.
 */
package com.torveria.lzclib.DefaultView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.R;

/**
 * A sheet from the bottom offering the album or the camera; the screen behind it is dimmed while
 * it shows.
 */
public class ChoicePhotoPopupWindow {
    public interface OnItemClickListener {
        void onChoiceAlbum();

        void onChoiceCamera();
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private OnItemClickListener onItemClickListener;

    public ChoicePhotoPopupWindow(final Activity activity) {
        this.activity = activity;
        // Inflated without a parent, so the popup's own width and height settings decide its size.
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_choice_photo, null);
        // The last argument, true, makes the popup focusable, so it takes key events such as back.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches to dismiss a PopupWindow; ColorDrawable(0) is
        // fully transparent.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // Runs on every way the sheet closes: cancel, an outside tap, back, or dismiss(). This
        // keeps the window from staying dimmed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenData.UpScreenColor(activity);
            }
        });
        view.findViewById(R.id.choice_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album and camera taps do not close the sheet; the listener calls dismiss when it
                // wants it closed.
                if (onItemClickListener != null)
                    onItemClickListener.onChoiceAlbum();
            }
        });
        view.findViewById(R.id.choice_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onChoiceCamera();
            }
        });
        view.findViewById(R.id.choice_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public void showChoiceWindow() {
        ScreenData.DownScreenColor(activity);
        // The decor view only gives the window token; gravity BOTTOM with offset 0 places the
        // sheet at the screen's bottom edge.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
