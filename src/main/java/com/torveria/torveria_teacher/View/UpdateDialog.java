/*
 * Shows a title and the update notes in a dialog with one OK button, whose clicks go to a listener
 * that can be set after construction. The constructor builds and configures the dialog; showDialog
 * shows it only while the activity is not finishing, and dismissDialog closes it only if it is
 * showing, so either call is harmless at the wrong moment.
 */
package com.torveria.torveria_teacher.View;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torveria.torveria_teacher.R;

/**
 * The new version's notes with one button. It stays until the caller dismisses it: back and
 * outside touches do not close it, and the button leaves it open (for a second try at installing).
 */
public class UpdateDialog {
    private final Activity activity;
    private final Dialog dialog;
    private View.OnClickListener ok_button_click_listener;

    public UpdateDialog(Activity activity, String upInfo, String title) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.LzcDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        ((TextView) view.findViewById(R.id.update_title)).setText(title);
        ((TextView) view.findViewById(R.id.update_info)).setText(upInfo);
        view.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after construction still
                // takes effect; with none set, a click does nothing.
                if (ok_button_click_listener != null)
                    ok_button_click_listener.onClick(v);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setOk_button_click_listener(View.OnClickListener l) {
        ok_button_click_listener = l;
    }

    public void showDialog() {
        if (!activity.isFinishing())
            dialog.show();
    }

    public void dismissDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }
}
