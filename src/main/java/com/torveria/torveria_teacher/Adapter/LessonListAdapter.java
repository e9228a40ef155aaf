/*
 * Binds LessonClass records into RecyclerView rows showing a cover image, name, press, grade,
 * semester, chapter label and an optional tag. Each bind loads the cover through FunUntil at a
 * width from resources and a height from the image view's aspect ratio. Text fields are then
 * filled through StringManagerUtil.CheckEmpty. Every field is set on each bind, including clearing
 * the chapter text and hiding the tag, so recycled rows never keep values from an earlier lesson.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.LessonClass;
import com.torveria.torveria_teacher.R;

public class LessonListAdapter extends RecycleListAdapter<LessonClass> {
    public LessonListAdapter(Context context) {
        super(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson_list_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read once and reused for all fields of the row.
        LessonClass lessonClass=list.get(position);
        ViewHolder viewHolder=(ViewHolder)holder;
        // getDimension returns pixels. With a 200 px width and aspect ratio 4:3 (about 1.333), the
        // height becomes (int)(200/1.333) = 150.
        float imgWidth=context.getResources().getDimension(R.dimen.lesson_img_width);
        FunUntil.loadImg((int) imgWidth,(int) (imgWidth/viewHolder.content_img.getAspectRatio()),viewHolder.content_img, StringManagerUtil.CheckEmpty(lessonClass.getLessonImage()));
        // Empty without a chapter value; chapter 12 renders as "第12课时".
        if(!StringManagerUtil.CheckNull(lessonClass.getLessonChapter())) {viewHolder.chapter_count.setText("第"+lessonClass.getLessonChapter()+"课时");} else viewHolder.chapter_count.setText("");
        viewHolder.grade.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonGrade()));
        viewHolder.name.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonName()));
        viewHolder.press.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonPress()));
        viewHolder.semester.setText(StringManagerUtil.CheckEmpty(lessonClass.getLessonSemester()));
        // When the tag is absent it is hidden with GONE and takes no layout space; it is shown
        // again when a later row has one.
        if(!StringManagerUtil.CheckNull(lessonClass.getTag())){
            viewHolder.tag.setVisibility(View.VISIBLE);
            viewHolder.tag.setText(lessonClass.getTag());
        }else {
            viewHolder.tag.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Holds the row's child views, looked up once when the holder is created so each bind skips
     * findViewById.
     */
    private class ViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView content_img;
        TextView name;
        TextView  press;
        TextView grade;
        TextView semester;
        TextView chapter_count;
        TextView tag;
        public ViewHolder(View itemView) {
            super(itemView);
            content_img=(SimpleDraweeView) itemView.findViewById(R.id.content_img);
            name=(TextView)itemView.findViewById(R.id.name);
            press=(TextView)itemView.findViewById(R.id.press);
            grade=(TextView)itemView.findViewById(R.id.grade);
            semester=(TextView)itemView.findViewById(R.id.semester);
            chapter_count=(TextView)itemView.findViewById(R.id.chapter_count);
            tag=(TextView)itemView.findViewById(R.id.tag);
        }
    }
}
