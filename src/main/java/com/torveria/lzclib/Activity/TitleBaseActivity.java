/*
 * setTitleState inflates lzc_title_bar and places it in one of two ways. For Normal it wraps the
 * existing content in a vertical column under the bar; for Transparency it adds the bar over the
 * content, padded down by the status-bar height. The bar stays hidden until bindTitle fills and
 * shows it, and bindTitle runs setTitleState itself if that has not happened. Colours follow
 * LzcGlobalConfig.isLight. Full only sets the window to fullscreen and inflates no bar, so title,
 * left, right and title_text stay null.
 */
package com.torveria.lzclib.Activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.DialogUtil;

/**
 * Base screen with the library's title bar (back button, title, right icon or text) and the
 * status-bar modes. Call setTitleState after setContentView:
 * setTitleState() puts the title bar above the content;
 * BarState.Transparency draws the content under a transparent status bar, with the title bar
 * floating over it once bindTitle is called;
 * BarState.Full hides the status bar.
 */
public class TitleBaseActivity extends AppCompatActivity {

    public enum BarState {
        Normal, Transparency, Full
    }

    /**
     * Set to this activity in onCreate.
     */
    protected Context context;
    protected TextView title;
    /**
     * Right-hand text button; subclasses attach its click listener.
     */
    protected TextView title_text;
    /**
     * left is cast to TextView for its colour and right to ImageView for its icon, so the layout
     * must use those view types.
     */
    protected View left;
    protected View right;
    /** Dark status-bar icons (on a light bar); set before setTitleState. */
    protected boolean isStatusBarDeep = true;
    /** Cancels the showing toast when the screen goes to the background. */
    protected boolean cancelToastAuto = true;

    private View titleBar;
    /**
     * Kept so that changeStatusBarDeep knows whether to add the flags that lay content under the
     * status bar.
     */
    private BarState barState = BarState.Normal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected void setTitleState() {
        setTitleState(BarState.Normal);
    }

    protected void setTitleState(BarState state) {
        barState = state;
        if (state == BarState.Full) {
            setTitleFull(true);
            return;
        }
        // android.R.id.content holds the view from setContentView, so the content must already be
        // set or there is no page to wrap.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // content is passed only to get layout params; the bar is not attached here (false) and is
        // added further down.
        titleBar = getLayoutInflater().inflate(R.layout.lzc_title_bar, content, false);
        title = (TextView) titleBar.findViewById(R.id.lzc_title);
        title_text = (TextView) titleBar.findViewById(R.id.lzc_title_text);
        left = titleBar.findViewById(R.id.lzc_title_left);
        right = titleBar.findViewById(R.id.lzc_title_right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        boolean light = LzcGlobalConfig.isLight();
        int textColor = getResources().getColor(light ? R.color.lzc_title_text_light : R.color.lzc_title_text);
        title.setTextColor(textColor);
        title_text.setTextColor(textColor);
        ((TextView) left).setTextColor(textColor);

        if (state == BarState.Transparency) {
            Window window = getWindow();
            // Setting the status-bar colour needs API 21; on older versions only the title bar
            // itself becomes transparent.
            if (Build.VERSION.SDK_INT >= 21) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            // Top padding equal to the status-bar height keeps the bar's controls below the status
            // bar while its background runs under it.
            titleBar.setPadding(0, DeviceUtil.getStatusBarHeight(this), 0, 0);
            // Added last, so the bar draws over the page.
            content.addView(titleBar);
        } else {
            int barColor = getResources().getColor(light ? R.color.lzc_title_bg_light : R.color.lzc_title_bg);
            titleBar.setBackgroundColor(barColor);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(barColor);
            }
            // The page set by setContentView moves into a column under the bar. It gets height 0
            // and weight 1, so it fills the height the bar leaves.
            View page = content.getChildAt(0);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(titleBar);
            if (page != null) {
                ViewGroup.LayoutParams pageParams = page.getLayoutParams();
                content.removeView(page);
                // Keeps the page's width, or uses match_parent if the page had no layout params.
                column.addView(page, new LinearLayout.LayoutParams(
                        pageParams == null ? ViewGroup.LayoutParams.MATCH_PARENT : pageParams.width, 0, 1));
            }
            content.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The bar shows once bindTitle fills it; screens without bindTitle have their own.
        titleBar.setVisibility(View.GONE);
        // The icon shade is applied only here, so a later change to isStatusBarDeep needs its own
        // call to changeStatusBarDeep.
        changeStatusBarDeep(isStatusBarDeep);
    }

    /** Fills the title bar: back button shown or not, title, right icon (-1 for none). */
    protected void bindTitle(boolean showBack, String titleStr, int rightImgRes) {
        bindTitle(showBack, titleStr);
        // The icon form hides the text button.
        title_text.setVisibility(View.GONE);
        if (rightImgRes == -1) {
            right.setVisibility(View.GONE);
        } else {
            ((ImageView) right).setImageResource(rightImgRes);
            right.setVisibility(View.VISIBLE);
        }
    }

    /** Fills the title bar: back button shown or not, title, text button on the right. */
    protected void bindTitle(boolean showBack, String titleStr, String rightText) {
        bindTitle(showBack, titleStr);
        right.setVisibility(View.GONE);
        title_text.setText(rightText);
        title_text.setVisibility(View.VISIBLE);
    }

    private void bindTitle(boolean showBack, String titleStr) {
        // If setTitleState has not run, or ran with Full, a Normal bar is built here.
        if (titleBar == null) {
            setTitleState();
        }
        titleBar.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the back button's space in the bar's layout.
        left.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        title.setText(titleStr);
    }

    /** Full screen (status bar hidden) on or off. */
    protected void setTitleFull(boolean full) {
        Window window = getWindow();
        if (full) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Dark (deep) or light status-bar icons; a transparent bar also lays the content under it. */
    protected void changeStatusBarDeep(boolean deep) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (barState == BarState.Transparency) {
            // LAYOUT_FULLSCREEN draws the content under the status bar, and LAYOUT_STABLE keeps
            // the insets steady when system bars change.
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The light-status-bar flag exists only from API 23; older versions keep their default
        // icons.
        if (Build.VERSION.SDK_INT >= 23) {
            if (deep) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(flags);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs in onStop, so a toast from this screen does not stay over the next one.
        if (cancelToastAuto) {
            DialogUtil.cancelToast();
        }
    }
}
