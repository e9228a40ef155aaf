/*
 * Binds TacticalClass items into rows inflated from item_technology_list_layout, the same layout
 * the technology list uses, which is why the holder looks up the technology_* view ids. Each bind
 * loads the tactical image at a size derived from a dimension resource and fills the name, level
 * name and type name. The tag view is shown only when the item has a tag.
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
import com.torveria.torveria_teacher.Data.TacticalClass;
import com.torveria.torveria_teacher.R;

public class TacticalListAdapter extends RecycleListAdapter<TacticalClass> {
    public TacticalListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_technology_list_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TacticalClass tacticalClass = list.get(position);
        ViewHolder vh = (ViewHolder) holder;

        // The height is the width divided by the view's aspect ratio, so a 320 px width with ratio
        // 1.6 requests a 320 by 200 px image.
        float w = context.getResources().getDimension(R.dimen.u3d_img_width);
        FunUntil.loadImg((int) w,
                (int) (w / vh.tactical_img.getAspectRatio()),
                vh.tactical_img, StringManagerUtil.CheckEmpty(tacticalClass.getTacticalImage()));
        vh.tactical_name.setText(StringManagerUtil.CheckEmpty(tacticalClass.getTacticalName()));
        vh.tactical_difficulty.setText(StringManagerUtil.CheckEmpty(tacticalClass.getTacticalLevelName()));
        vh.tactical_type.setText(StringManagerUtil.CheckEmpty(tacticalClass.getTacticalTypeName()));
        // Visibility is set in both branches because a recycled row may still carry a tag from an
        // earlier item; GONE also removes the tag's space from the layout.
        if (!StringManagerUtil.CheckNull(tacticalClass.getTag())) {
            vh.tag.setVisibility(View.VISIBLE);
            vh.tag.setText(tacticalClass.getTag());
        } else vh.tag.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the row's views once at inflation; the field names differ from the technology_* ids
     * they are read from.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView tactical_img;
        TextView tactical_name, tactical_difficulty, tactical_type, tag;

        public ViewHolder(View itemView) {
            super(itemView);
            tactical_img = (SimpleDraweeView) itemView.findViewById(R.id.technology_img);
            tactical_name = (TextView) itemView.findViewById(R.id.technology_name);
            tactical_difficulty = (TextView) itemView.findViewById(R.id.technology_difficulty);
            tactical_type = (TextView) itemView.findViewById(R.id.technology_type);
            tag = (TextView) itemView.findViewById(R.id.tag);
        }
    }
}
