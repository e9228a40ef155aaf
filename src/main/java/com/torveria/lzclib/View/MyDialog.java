/*
 * Builder collects the options, and the private constructor inflates lzc_my_dialog, shows or hides
 * its parts to suit the mode and wires both buttons to close the dialog. The OK listener is a
 * field read at click time, so it can be set after build. showDialog and dismissDialog skip work
 * that a finishing activity or a gone window would make fail. setProgress updates both the bar and
 * its percent text.
 */
package com.torveria.lzclib.View;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torveria.lzclib.R;

/**
 * The app's alert: a title, a message and OK/cancel buttons (OK alone with isConfirm(true)), or in
 * progress mode a title above a progress bar. OK runs its listener and closes the dialog.
 */
public class MyDialog {

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * By default back closes the dialog, a touch outside does not, both buttons show and the
         * message is shown instead of progress.
         */
        private boolean canBackCancel = true;
        private boolean canTouchCancel = false;
        private boolean isConfirm = false;
        private boolean isProgressMode = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder canBackCancel(boolean canBackCancel) {
            this.canBackCancel = canBackCancel;
            return this;
        }

        public Builder canTouchCancel(boolean canTouchCancel) {
            this.canTouchCancel = canTouchCancel;
            return this;
        }

        /** True: an alert with OK only; false: OK and cancel. */
        public Builder isConfirm(boolean isConfirm) {
            this.isConfirm = isConfirm;
            return this;
        }

        public Builder isProgressMode(boolean isProgressMode) {
            this.isProgressMode = isProgressMode;
            return this;
        }

        public MyDialog build() {
            return new MyDialog(this);
        }
    }

    private final Context context;
    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private View.OnClickListener ok_button_click_listener;

    private MyDialog(Builder b) {
        context = b.context;
        dialog = new Dialog(context, R.style.LzcDialog);
        // With a null root the layout's own root layout params are dropped; the dialog window
        // sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.lzc_my_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.lzc_dialog_title);
        TextView messageView = (TextView) view.findViewById(R.id.lzc_dialog_message);
        progressBar = (ProgressBar) view.findViewById(R.id.lzc_dialog_progress);
        progressText = (TextView) view.findViewById(R.id.lzc_dialog_progress_text);
        View buttons = view.findViewById(R.id.lzc_dialog_buttons);
        View cancel = view.findViewById(R.id.lzc_dialog_cancel);
        View ok = view.findViewById(R.id.lzc_dialog_ok);

        titleView.setText(b.title);
        titleView.setVisibility(b.title == null ? View.GONE : View.VISIBLE);
        messageView.setText(b.message);
        // Progress mode hides the message even if one was given.
        messageView.setVisibility(b.message == null || b.isProgressMode ? View.GONE : View.VISIBLE);
        int progressVisibility = b.isProgressMode ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(progressVisibility);
        progressText.setVisibility(progressVisibility);
        // Progress mode has no buttons, so only back (when allowed) or dismissDialog closes it.
        buttons.setVisibility(b.isProgressMode ? View.GONE : View.VISIBLE);
        // Cancel only closes; it runs no listener.
        cancel.setVisibility(b.isConfirm ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, and the dismiss that follows fires
                // any dismiss listener.
                if (ok_button_click_listener != null) {
                    ok_button_click_listener.onClick(v);
                }
                dismissDialog();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(b.canBackCancel);
        dialog.setCanceledOnTouchOutside(b.canTouchCancel);
        // Starts the text at "0%".
        setProgress(0);
    }

    public void showDialog() {
        // A finishing activity's window can no longer take a dialog; a context that is not an
        // Activity skips this check.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    public void dismissDialog() {
        // The isShowing check makes repeated calls harmless.
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
    }

    public void setOk_button_click_listener(View.OnClickListener listener) {
        this.ok_button_click_listener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The text shows the number as given, e.g. 42 becomes "42%".
        progressText.setText(progress + "%");
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
