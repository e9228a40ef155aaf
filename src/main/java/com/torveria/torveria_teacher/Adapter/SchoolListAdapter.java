/*
 * Binds each SchoolData from the base adapter's list into a single text view holding its school
 * name.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.torveria_teacher.Data.SchoolData;
import com.torveria.torveria_teacher.R;

/**
 * One-line rows of school names for the school picker.
 */
public class SchoolListAdapter extends RecycleListAdapter<SchoolData> {
    public SchoolListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_list, parent, false));
    }

    /**
     * The name is set as is, without a CheckEmpty pass, and is rewritten on every bind so reused
     * rows show the right school.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).name.setText(list.get(position).getSchoolName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the text view once per holder rather than on every bind.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.school_name);
        }
    }
}
