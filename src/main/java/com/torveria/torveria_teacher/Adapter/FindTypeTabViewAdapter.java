/*
 * Drives a TabViewAdapter row of type tabs built from TabData names. bindData inflates one tab per
 * entry. setChoice restyles a tab as chosen (gradient background, white text) or unchosen
 * (line-colour background, shallow text colour). When a tab becomes chosen, the optional
 * onChoiceListener is told its position, so callers can react to tab switches without subclassing.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.TabViewAdapter;
import com.torveria.torveria_teacher.Data.TabData;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class FindTypeTabViewAdapter extends TabViewAdapter {
    private List<TabData> tabDataList=new ArrayList<>();
    /**
     * Optional; when it is null, choices still restyle tabs but nobody is notified.
     */
    private onChoiceListener onChoiceListener;
    public FindTypeTabViewAdapter(Context context) {

        super(context);

    }

    @Override
    public View bindData(int position, ViewGroup viewGroup) {
        View view=LayoutInflater.from(context).inflate(R.layout.find_type_tab_layout,viewGroup,false);
        TextView textView= (TextView) view.findViewById(R.id.tab_content);
        textView.setText(tabDataList.get(position).getTabName());
        return view;
    }

    @Override
    public boolean setChoice(int position, boolean choice, View view, List<Integer> choiceList) {
       if(choice){
           view.setBackground(ContextCompat.getDrawable(context,R.drawable.normal_gradient_background));
           // The text view is looked up inside the passed view, so that view must come from the
           // find_type_tab_layout inflated in bindData.
           TextView textView=(TextView)view.findViewById(R.id.tab_content);
           textView.setTextColor(ContextCompat.getColor(context,R.color.white));
           if(onChoiceListener!=null){
               onChoiceListener.onChoice(position);
           }
       }else {
           view.setBackgroundColor(ContextCompat.getColor(context,R.color.line_color));
           TextView textView=(TextView)view.findViewById(R.id.tab_content);
           textView.setTextColor(ContextCompat.getColor(context,R.color.text_shallow_deep));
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

    public FindTypeTabViewAdapter.onChoiceListener getOnChoiceListener() {
        return onChoiceListener;
    }

    public void setOnChoiceListener(FindTypeTabViewAdapter.onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    /**
     * Receives the index into tabDataList of the tab just chosen.
     */
    public interface onChoiceListener{
        void onChoice(int postion);
    }
}
