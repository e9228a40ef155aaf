/*
 * Drop-down list of text choices shown as a PopupWindow under an anchor view. The window and its
 * list are built once in the constructor. Callers fill the list through getData and refresh it
 * through getStringArrayAdapter. showPopWindow then opens the window and calls
 * ScreenData.DownScreenColor, which the dismiss listener pairs with UpScreenColor. A chosen row
 * closes the window and reports its index through onChoiceListener, which also hears about showing
 * and dismissal.
 */
package com.torveria.torveria_teacher.View;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveria.lzclib.Data.ScreenData;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ReplayLimitWindow {
    public PopupWindow popupWindow;
    private Activity activity;
    private onChoiceListener onChoiceListener;
    private ListView listView;
    /**
     * Guards against showing twice; it is set in showPopWindow and cleared only by the dismiss
     * listener, so every way of closing resets it.
     */
    private boolean isShow = false;
    private List<String> data = new ArrayList<>();
    private ArrayAdapter<String> stringArrayAdapter;

    public ReplayLimitWindow(Activity activity) {
        this.activity = activity;
        CreatePopWindow();
    }

    public void showPopWindow(View v, View parentView) {
        if (!isShow) {
            isShow = true;
            if (onChoiceListener != null) {
                onChoiceListener.onShowPopupWindow();
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            ScreenData.DownScreenColor(activity);
            // Places the window's top-left corner three anchor widths left of the anchor and just
            // below it; an anchor at x 300 with width 50 puts the window at x 150.
            popupWindow.showAtLocation(parentView, Gravity.START | Gravity.TOP,
                    location[0] - v.getWidth() * 3, location[1] + v.getHeight());
        }

    }

    private void CreatePopWindow() {
        // Inflated with no parent, so the root's own layout attributes are not applied; the window
        // is sized WRAP_CONTENT instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.replay_limit_popwindow_layout, null);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.live_replay_window_background));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenData.UpScreenColor(activity);
                if (onChoiceListener != null) {
                    onChoiceListener.onDismiss();
                }
                isShow = false;
            }
        });
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Any touch that reaches the root view, rather than a list row, closes the window.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                }
                // Returns false, so the back key event is not consumed after dismissing.
                return false;
            }
        });
        listView = (ListView) view.findViewById(R.id.listview);
        stringArrayAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_replay_limit_spinner_drop_layout, R.id.drop_text, data) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.drop_text);
                // Row 1 is drawn red and all others in text_normal; both branches set a color
                // because recycled row views keep the previous one.
                if (position == 1) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(ContextCompat.getColor(activity, R.color.text_normal));
                }
                return view;
            }
        };
        listView.setAdapter(stringArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes before the choice is reported.
                dismissWindow();
                if (onChoiceListener != null) {
                    onChoiceListener.onChoice(position);
                }
            }
        });
    }

    public void dismissWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public ReplayLimitWindow.onChoiceListener getOnChoiceListener() {
        return onChoiceListener;
    }

    public void setOnChoiceListener(ReplayLimitWindow.onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    public interface onChoiceListener {

        void onDismiss();

        void onChoice(int postion);

        void onShowPopupWindow();
    }

    /**
     * The live list backing the adapter; after changing it, call notifyDataSetChanged on
     * getStringArrayAdapter for the list to update.
     */
    public List<String> getData() {
        return data;
    }

    public ArrayAdapter<String> getStringArrayAdapter() {
        return stringArrayAdapter;
    }
}
