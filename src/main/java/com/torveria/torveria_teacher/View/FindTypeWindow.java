/*
 * Drop-down tab picker that loads teach_tab when type is 0 and news_tab_type for any other value.
 * Each name becomes a TabData, and the tabs show in a single-select TabView inside a popup built
 * once in the constructor. Tapping a tab records it, reports the type and position to the
 * listener, and then closes the popup. The listener also hears show and dismiss.
 */
package com.torveria.torveria_teacher.View;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torveria.lzclib.View.TabView;
import com.torveria.torveria_teacher.Adapter.FindTypeTabViewAdapter;
import com.torveria.torveria_teacher.Data.TabData;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class FindTypeWindow {

    private boolean isShow = false;
    /**
     * Updated on each pick; it starts at 0 to match the setChoice(0, true) preselection.
     */
    private int currentChoice = 0;
    private Activity activity;
    private String[] data;
    private int type;
    private TabView tabView;

    private List<TabData> tabDataList;

    private onChoiceListener onChoiceListener;

    public onChoiceListener getOnChoiceListener() {
        return onChoiceListener;
    }

    public void setOnChoiceListener(FindTypeWindow.onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    public FindTypeWindow(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        this.data = activity.getResources().getStringArray(type==0? R.array.teach_tab:R.array.news_tab_type);
        tabDataList = new ArrayList<>();
        for (String tabName:data){
            // Each tab carries its name and an empty second value.
            tabDataList.add(new TabData(tabName,""));
        }
        CreatePopWindow();
    }

    public PopupWindow popupWindow;

    public void showPopWindow(View anchor) {
        if (!isShow) {
            isShow = true;
            if (onChoiceListener != null) {
                onChoiceListener.onShowPopupWindow();
            }
            popupWindow.showAsDropDown(anchor);
        }
    }

    private void CreatePopWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.find_tab_window_layout, null);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.find_tab_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onChoiceListener != null) {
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
        tabView = (TabView) view.findViewById(R.id.tab_view);
        FindTypeTabViewAdapter adapter = new FindTypeTabViewAdapter(activity);
        adapter.setTabDataList(tabDataList);
        tabView.setAdapter(adapter);
        // Cancel-all and multi-select are both turned off, and then the first tab is marked
        // chosen.
        tabView.setCanCancelAll(false);
        adapter.setOnChoiceListener(new FindTypeTabViewAdapter.onChoiceListener() {
            @Override
            public void onChoice(int position) {
                currentChoice = position;
                if (onChoiceListener != null) {
                    // Passing type lets one listener shared by windows of both kinds tell them
                    // apart.
                    onChoiceListener.onChoice(type,position);
                }
                dismissWindow();
            }
        });
        tabView.setMultiSelect(false);
        tabView.setChoice(0, true);
    }

    public void dismissWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * onChoice receives the constructor's type along with the tab index.
     */
    public interface onChoiceListener {
        void onShowPopupWindow();

        void onDismiss();

        void onChoice(int type,int position);
    }
}
