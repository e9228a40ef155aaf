/*
 * Binds each UserChild from the base adapter's list into a row of four text views; every view is
 * set on every bind, so reused holders show no stale text.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.R;

/**
 * Rows of the parent's children: name, sex, school, and the grade with its teacher in parentheses
 * as the child form shows it, e.g. grade "G" with teacher "T" shows "G(T)".
 */
public class ChildListAdapter extends RecycleListAdapter<UserChild> {
    public ChildListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_child_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserChild child = list.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The name is set as is, while school and grade pass through CheckEmpty.
        viewHolder.name.setText(child.getChildName());
        // Any child for whom isMen is false is shown as 女.
        viewHolder.sex.setText(child.isMen() ? "男" : "女");
        viewHolder.school.setText(StringManagerUtil.CheckEmpty(child.getChildSchoolName()));
        // The teacher part is appended only when CheckNull is false for the teacher name: grade G
        // with teacher T gives G(T), and without a teacher it gives just G.
        viewHolder.grade.setText(StringManagerUtil.CheckEmpty(child.getChildGradeName())
                + (StringManagerUtil.CheckNull(child.getChildTeacherName()) ? "" : "(" + child.getChildTeacherName() + ")"));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name, sex, school, grade;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.child_name);
            sex = (TextView) itemView.findViewById(R.id.child_sex);
            school = (TextView) itemView.findViewById(R.id.child_school);
            grade = (TextView) itemView.findViewById(R.id.child_grade);
        }
    }
}
