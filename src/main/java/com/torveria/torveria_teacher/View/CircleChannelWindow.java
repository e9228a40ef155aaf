/*
 * Drop-down channel selector that lists the given strings in a popup and mirrors the current label
 * on one or more drop views, each holding drop_text and arrow children. The constructor writes
 * data[0] into every drop view and builds the popup once, so data needs at least one element.
 * Showing rotates every arrow to 180 degrees and dismissing turns them back to 0. The listener
 * hears show, dismiss and choice events.
 */
package com.torveria.torveria_teacher.View;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torveria.torveria_teacher.R;

public class CircleChannelWindow {
    private boolean isShow = false;
    /**
     * Index of the chosen entry; it starts at 0 to match the data[0] label set in the constructor.
     */
    private int currentChoicePosition = 0;
    private Activity activity;

    private onChoiceListener onChoiceListener;

    public onChoiceListener getOnChoiceListener() {
        return onChoiceListener;
    }

    public void setOnChoiceListener(CircleChannelWindow.onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    private String[] data;
    private View[] views;

    public CircleChannelWindow(Activity activity, String[] data, View[] views) {
        this.activity = activity;
        this.data = data;
        this.views = views;
        for (View dropView:views){
            TextView textView = (TextView) dropView.findViewById(R.id.drop_text);
            textView.setText(data[0]);
        }
        CreatePopWindow();
    }

    public PopupWindow popupWindow;

    public void showPopWindow(View anchor) {

        // Showing again is blocked while open; the dismiss listener clears the flag.
        if (!isShow) {
            isShow = true;
            for (View dropView:views){
                dropView.findViewById(R.id.arrow).setRotation(180);
            }
            if (onChoiceListener!=null){
                onChoiceListener.onShowPopupWindow();
            }
            popupWindow.showAsDropDown(anchor);
        }
    }

    private void CreatePopWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.circle_channel_popwindow_layout, null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                for (View dropView:views){
                    dropView.findViewById(R.id.arrow).setRotation(0);
                }
                if (onChoiceListener!=null){
                    onChoiceListener.onDismiss();
                }
                isShow = false;
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // A touch on the root that no child consumed closes the popup.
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
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    popupWindow.dismiss();
                return false;
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.listview);
        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(activity,
                R.layout.item_circle_spinner_drop_layout, R.id.drop_text, data);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes before the position check, so tapping the current row only
                // closes it. A new row relabels every drop view and fires onChoice: with the
                // current index 0, tapping row 2 sets data[2] and calls onChoice(2), while tapping
                // row 2 again only closes.
                dismissWindow();
                if (currentChoicePosition!=position) {
                    currentChoicePosition = position;
                    for (View dropView:views){
                        TextView textView = (TextView) dropView.findViewById(R.id.drop_text);
                        textView.setText(data[position]);
                    }
                    if (onChoiceListener!=null){
                        onChoiceListener.onChoice(position);
                    }
                }
            }
        });
    }
    public void dismissWindow(){
        if (popupWindow!=null){
            popupWindow.dismiss();
        }
    }

    public interface onChoiceListener{
        void onShowPopupWindow();
        void onDismiss();
        void onChoice(int position);
    }
}
