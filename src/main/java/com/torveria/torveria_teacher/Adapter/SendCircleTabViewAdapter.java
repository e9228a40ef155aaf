/*
 * Supplies tab views and selection styling to a TabViewAdapter from a list of TabData. bindData
 * inflates one cicle_tab_layout view per index and shows that tab's name. setChoice restyles a tab
 * whenever its selection changes and, on selection only, passes the tab's name to the registered
 * listener. getCount, bindData and setChoice all read tabDataList, and the default empty list
 * yields no tabs.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.TabViewAdapter;
import com.torveria.torveria_teacher.Data.TabData;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class SendCircleTabViewAdapter extends TabViewAdapter {
    private List<TabData> tabDataList = new ArrayList<>();

    public SendCircleTabViewAdapter(Context context) {
        super(context);
    }

    @Override
    public View bindData(int i, ViewGroup root) {
        View view = LayoutInflater.from(context).inflate(R.layout.cicle_tab_layout, root, false);
        TextView content = (TextView) view.findViewById(R.id.tab_content);
        content.setText(tabDataList.get(i).getTabName());
        return view;
    }

    @Override
    public boolean setChoice(int i, boolean isChoice, View view, List<Integer> choiceList) {
        Log.i("lzc", "i " + i + "  choice  " + isChoice);
        if (isChoice) {
            view.setBackgroundResource(R.drawable.tab_back_choice);
            TextView textView = (TextView) view.findViewById(R.id.tab_content);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            if (onChoiceListener != null)
                onChoiceListener.onChoice(tabDataList.get(i).getTabName());
        } else {
            view.setBackgroundResource(R.drawable.tab_back);
            TextView textView = (TextView) view.findViewById(R.id.tab_content);
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_normal));
        }

        return true;
    }

    @Override
    public int getCount() {
        return tabDataList.size();
    }


    public List<TabData> getTabDataList() {
        return tabDataList;
    }

    public void setTabDataList(List<TabData> tabDataList) {
        this.tabDataList = tabDataList;
    }

    /**
     * May stay null; setChoice checks for null before notifying.
     */
    private SendCircleTabViewAdapter.onChoiceListener onChoiceListener;

    public SendCircleTabViewAdapter.onChoiceListener getOnChoiceListener() {
        return onChoiceListener;
    }

    public void setOnChoiceListener(SendCircleTabViewAdapter.onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    public interface onChoiceListener {
        void onChoice(String tabName);
    }
}
