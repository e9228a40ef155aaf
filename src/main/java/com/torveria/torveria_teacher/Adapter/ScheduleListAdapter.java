/*
 * Binds ScheduleListData items into RecyclerView rows inflated from item_schedule_list. Each bind
 * loads the teaching image at a width taken from a dimension resource and a height derived from
 * the image view's aspect ratio. It then fills the date, name and school, and finally styles the
 * row according to the item's current flag.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ScheduleListData;
import com.torveria.torveria_teacher.R;

public class ScheduleListAdapter extends RecycleListAdapter<ScheduleListData> {
    public ScheduleListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule_list,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScheduleListData scheduleListData = list.get(position);
        ViewHolder vh = (ViewHolder) holder;

        // With a 240 px dimension and an aspect ratio of 1.2, the image is requested at 240 by 200
        // px, and the int casts drop any fraction.
        float w = context.getResources().getDimension(R.dimen.schedule_img_width);
        FunUntil.loadImg((int) w,
                (int) (w / vh.simpleDraweeView.getAspectRatio()),
                vh.simpleDraweeView, StringManagerUtil.CheckEmpty(scheduleListData.getTeachingImg()));
        vh.date.setText(StringManagerUtil.CheckEmpty(scheduleListData.getLessonPerTime()));
        vh.name.setText(StringManagerUtil.CheckEmpty(scheduleListData.getTeachingName()));
        vh.school.setText(StringManagerUtil.CheckEmpty(scheduleListData.getSchool()));
        // Both branches set the same three properties: the background, the date color and the
        // time-point icon. Because rows are recycled, leaving one of them out of either branch
        // would let a row keep the look of the item it showed before.
        if (scheduleListData.isCurrent()){
            vh.choice_back.setBackgroundResource(R.drawable.schedule_back_choie);
            vh.date.setTextColor(ContextCompat.getColor(context,R.color.text_normal));
            vh.time_point.setImageResource(R.drawable.schedule_time_choice);
        }else{
            vh.choice_back.setBackgroundResource(R.drawable.schedule_back_normal);
            vh.date.setTextColor(ContextCompat.getColor(context,R.color.text_shallow));
            vh.time_point.setImageResource(R.drawable.schedule_time_noraml);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once when it is inflated; choice_back is held as a plain View because
     * only its background is ever changed.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView simpleDraweeView;
        TextView date,name,school;
        ImageView time_point;
        View choice_back;

        private ViewHolder(View itemView) {
            super(itemView);

            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.schedule_img);
            date = (TextView) itemView.findViewById(R.id.schedule_date);
            name = (TextView) itemView.findViewById(R.id.schedule_name);
            school = (TextView) itemView.findViewById(R.id.schedule_school);
            time_point = (ImageView) itemView.findViewById(R.id.time_point);
            choice_back = itemView.findViewById(R.id.choice_back);
        }
    }
}
