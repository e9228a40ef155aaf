/*
 * Binds a list of ChildGrade records into RecyclerView rows that show a grade name, optionally
 * followed by the teacher's name, and a selection mark. Rows come from the list held by
 * RecycleListAdapter, and getItemCount follows its size, so callers change the rows by changing
 * that list.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ChildGrade;
import com.torveria.torveria_teacher.R;

public class ChildrenGradeListAdapter extends RecycleListAdapter<ChildGrade> {
    public ChildrenGradeListAdapter(Context context) {
        super(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       // When CheckNull flags the teacher id, only the grade name is shown; otherwise the teacher
       // name is appended in parentheses, so grade "G1" with teacher "T" reads "G1(T)".
       if(StringManagerUtil.CheckNull(list.get(position).getTeacherId())){
           ((ViewHolder)holder).textView.setText(list.get(position).getGradeMsg().getGradeName());
       }else {
           ((ViewHolder)holder).textView.setText(list.get(position).getGradeMsg().getGradeName()+
                   "("+list.get(position).getTeacherName()+")");
       }
        ((ViewHolder)holder).selectTag.setVisibility(list.get(position).isSelect()?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    private class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textView;
        private ImageView selectTag;
        public ViewHolder(View itemView) {
            super(itemView);
            textView=(TextView)itemView.findViewById(R.id.teamName);
            selectTag= (ImageView) itemView.findViewById(R.id.select_tag);
        }
    }
}
