/*
 * Binds TechnologyClass items into rows inflated from item_technology_list_layout. Each bind loads
 * the technology image through FunUntil at a size derived from a dimension resource, and it also
 * passes the same image string to the view's setImageURI. It then fills the name, level name and
 * type name, and toggles the tag view according to whether the item has a tag.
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
import com.torveria.torveria_teacher.Data.TechnologyClass;
import com.torveria.torveria_teacher.R;

public class TechnologyListAdapter extends RecycleListAdapter<TechnologyClass> {
    public TechnologyListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_technology_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TechnologyClass technologyClass = list.get(position);

        ViewHolder vh = (ViewHolder) holder;
        // u3d_img_width is shared with the tactical list; a 320 px width and an aspect ratio of
        // 1.6 request a 320 by 200 px image, with fractions dropped by the casts.
        float w = context.getResources().getDimension(R.dimen.u3d_img_width);
        FunUntil.loadImg((int) w,
                (int) (w / vh.technology_img.getAspectRatio()),
                vh.technology_img, StringManagerUtil.CheckEmpty(technologyClass.getTechnologyImage()));
        vh.technology_img.setImageURI(StringManagerUtil.CheckEmpty(technologyClass.getTechnologyImage()));
        vh.technology_name.setText(StringManagerUtil.CheckEmpty(technologyClass.getTechnologyName()));
        vh.technology_difficulty.setText(StringManagerUtil.CheckEmpty(technologyClass.getTechnologyLevelName()));
        vh.technology_type.setText(StringManagerUtil.CheckEmpty(technologyClass.getTechnologyTypeName()));
        // Both branches set visibility so that a recycled row never keeps an earlier item's tag;
        // GONE also frees the tag's space in the layout.
        if (!StringManagerUtil.CheckNull(technologyClass.getTag())) {
            vh.tag.setVisibility(View.VISIBLE);
            vh.tag.setText(technologyClass.getTag());
        } else
            vh.tag.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once at inflation; the ids are the same ones the tactical list's
     * holder uses, since both adapters inflate the same layout.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView technology_img;
        TextView technology_name, technology_difficulty, technology_type, tag;

        public ViewHolder(View itemView) {
            super(itemView);
            technology_img = (SimpleDraweeView) itemView.findViewById(R.id.technology_img);
            technology_name = (TextView) itemView.findViewById(R.id.technology_name);
            technology_difficulty = (TextView) itemView.findViewById(R.id.technology_difficulty);
            technology_type = (TextView) itemView.findViewById(R.id.technology_type);
            tag = (TextView) itemView.findViewById(R.id.tag);
        }
    }
}
