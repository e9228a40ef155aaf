/*
 * Binds each TeacherGrade into a row with its name and a select mark, using the same
 * item_team_list layout and view ids as TeamListAdapter.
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
import com.torveria.torveria_teacher.Data.TeacherGrade;
import com.torveria.torveria_teacher.R;

/**
 * Rows of a school's grades for the teacher's multi-select picker: the grade name and a mark on
 * the selected ones.
 */
public class TeacherGradeListAdapter extends RecycleListAdapter<TeacherGrade> {
    public TeacherGradeListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_team_list, parent, false));
    }

    /**
     * The mark only reflects isSelect at bind time; after an item's selection changes, its row
     * must be notified to rebind before the mark follows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).textView.setText(list.get(position).getGradeName());
        ((ViewHolder) holder).selectTag.setVisibility(list.get(position).isSelect() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the name and mark views once per holder.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView selectTag;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.teamName);
            selectTag = (ImageView) itemView.findViewById(R.id.select_tag);
        }
    }
}
