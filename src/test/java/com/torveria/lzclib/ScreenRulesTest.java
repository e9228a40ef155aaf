/*
 * Robolectric tests for DialogUtil's progress dialog, MyDialog's alert and TitleBaseActivity's
 * title bar, all run on one Screen activity made for each test instance. The progress dialog's
 * cancel action must run only when the user backs out of the dialog. It must not run when code
 * dismisses the dialog or after removeDismissDo, and without an action the back key leaves the
 * dialog open. The alert's OK button runs its listener and closes the alert, and the alert's
 * confirm form hides the cancel button.
 */
package com.torveria.lzclib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.View.MyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The progress dialog's cancel action, the alert's buttons and the title bar. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {

    /**
     * Sets a bare content view, then the title state and a title with right-hand text, which the
     * title bar test reads back.
     */
    public static class Screen extends TitleBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            setTitleState();
            bindTitle(true, "家长信息", "保存");
        }
    }

    /**
     * A field initializer, so JUnit's new instance for each test gives every test its own activity
     * and its own cancel list.
     */
    private final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
    private final List<Context> cancelled = new ArrayList<>();
    /**
     * Records the context each cancel action receives, so a test can check both how often the
     * action ran and that the screen was passed to it.
     */
    private final DialogUtil.CancelDialogDo cancelDo = new DialogUtil.CancelDialogDo() {
        @Override
        public void onCancelDialogDo(Context context) {
            cancelled.add(context);
        }
    };

    @Test
    public void onlyTheUserCancellingTheProgressDialogRunsItsCancelAction() {
        // LoginActivity: the back key cancels the login requests
        DialogUtil.showDialog(screen, "正在登陆中……", cancelDo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling the main looper after the back key lets any posted cancel callback run before the
        // count is checked.
        dialog.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, cancelled.size());
        assertSame(screen, cancelled.get(0));

        // a finished request closes it without the action
        DialogUtil.showDialog(screen, "正在登陆中……", cancelDo);
        // Dismissing from code must not count as a cancel.
        DialogUtil.dismissDialog();
        // DefaultChoicePhotoHelper drops the action once the work is done
        DialogUtil.showDialog(screen, "正在处理图片……", cancelDo);
        DialogUtil.removeDismissDo();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(getMainLooper()).idle();
        // The count is still one: neither the dismiss nor the back key after removeDismissDo ran
        // the action.
        assertEquals(1, cancelled.size());

        // without an action the back key does not close it
        DialogUtil.showDialog(screen, "正在保存中……");
        dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        DialogUtil.dismissDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okRunsTheListenerAndClosesTheAlert() {
        final int[] ok = new int[1];
        // The built alert shows its cancel button, as checked below, while the confirm form
        // further down hides it.
        MyDialog myDialog = new MyDialog.Builder(screen).title("提醒").message("你确定要删除吗？").canTouchCancel(true).build();
        myDialog.setOk_button_click_listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok[0]++;
            }
        });
        myDialog.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lzc_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.lzc_dialog_ok).performClick();
        assertEquals(1, ok[0]);
        // A single OK click both runs the listener once and closes the alert.
        assertFalse(myDialog.isShowing());

        // WebFragment's JS alert: OK only
        new MyDialog.Builder(screen).message("m").isConfirm(true).build().showDialog();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.lzc_dialog_cancel).getVisibility());
    }

    @Test
    public void titleBarShowsTitleAndRightTextAndGoesBack() {
        assertEquals("家长信息", ((TextView) screen.findViewById(R.id.lzc_title)).getText().toString());
        TextView right = (TextView) screen.findViewById(R.id.lzc_title_text);
        assertEquals("保存", right.getText().toString());
        assertTrue(right.isShown());
        assertFalse(screen.findViewById(R.id.lzc_title_right).isShown());
        // The left title button finishes the activity.
        screen.findViewById(R.id.lzc_title_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
