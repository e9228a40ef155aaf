/*
 * Keeps one toast and one progress dialog at a time in static fields, so each new one replaces the
 * last. showDialog records the dialog and its cancel action; the cancel listener and dismissDialog
 * both clear those fields, and removeDismissDo drops only the action. Everything here touches
 * views, so calls belong on the main thread, and the top message is removed through a main-looper
 * handler.
 */
package com.torveria.lzclib.Untils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torveria.lzclib.R;

/**
 * Toasts, a short message at the top of the screen, and the one blocking progress dialog of the
 * app. Cancelling that dialog (back key) runs the cancel action given with it; dismissDialog()
 * does not.
 */
public class DialogUtil {

    public interface CancelDialogDo {
        void onCancelDialogDo(Context context);
    }

    /**
     * The last toast shown, kept so the next one can cancel it instead of queueing behind it.
     */
    private static Toast toast;
    private static Dialog progressDialog;
    /**
     * Read when the dialog is cancelled, not captured when it is shown, so removeDismissDo or a
     * newer showDialog changes what a cancel runs.
     */
    private static CancelDialogDo cancelDialogDo;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void ShowToast(Context context, String msg) {
        cancelToast();
        // The application context keeps the toast from holding an activity.
        toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    public static void showDialog(Context context, String msg) {
        showDialog(context, msg, null);
    }

    /**
     * Shows the progress dialog with msg, replacing one already showing. With a cancel action the
     * back key cancels it and runs the action; without one it stays until dismissDialog().
     */
    public static void showDialog(final Context context, String msg, CancelDialogDo onCancel) {
        // Dismissing first keeps to the single-dialog rule, and it also clears the previous cancel
        // action, so that action never runs.
        dismissDialog();
        cancelDialogDo = onCancel;
        final Dialog dialog = new Dialog(context, R.style.LzcDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.lzc_progress_dialog, null);
        ((TextView) view.findViewById(R.id.lzc_dialog_message)).setText(msg);
        dialog.setContentView(view);
        dialog.setCancelable(onCancel != null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The action is read before the fields are cleared, because clearing sets
                // cancelDialogDo to null.
                CancelDialogDo todo = cancelDialogDo;
                // A late cancel of an older dialog must not clear the fields of a newer dialog
                // that replaced it.
                if (progressDialog == dialog) {
                    progressDialog = null;
                    cancelDialogDo = null;
                }
                if (todo != null) {
                    todo.onCancelDialogDo(context);
                }
            }
        });
        progressDialog = dialog;
        // The dialog is not shown on a finishing activity but is still recorded, so dismissDialog
        // clears it.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public static void dismissDialog() {
        Dialog dialog = progressDialog;
        // The fields are cleared first, so the cancel action is dropped even when nothing is
        // showing.
        progressDialog = null;
        cancelDialogDo = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
    }

    /** Drops the cancel action of the dialog, so a later cancel does nothing more. */
    public static void removeDismissDo() {
        cancelDialogDo = null;
    }

    /** Shows msg in a bar at the top of the activity for two seconds; a toast elsewhere. */
    public static void showTopSnack(Context context, String msg) {
        if (!(context instanceof Activity)) {
            ShowToast(context, msg);
            return;
        }
        final ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        final TextView snack = (TextView) LayoutInflater.from(context).inflate(R.layout.lzc_top_snack, decor, false);
        snack.setText(msg);
        // The status bar height is added to the top padding, so the text sits below the status bar
        // while the bar itself starts at the top of the screen.
        snack.setPadding(snack.getPaddingLeft(), snack.getPaddingTop() + DeviceUtil.getStatusBarHeight(context),
                snack.getPaddingRight(), snack.getPaddingBottom());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        decor.addView(snack, lp);
        // The removal keeps hold of the decor and the view for two seconds, even if the activity
        // finishes sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.removeView(snack);
            }
        }, 2000);
    }
}
