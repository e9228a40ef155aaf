/*
 * Shows a reorderable set of picked image URIs on top of DragRecycleViewAdapter, with its own
 * uriList as the single source for the count, for binding and for moves. Each row loads its URI as
 * a square thumbnail one third of the screen width wide. The row's delete view reports its
 * position to a registered listener, and the adapter itself removes nothing. moveData reorders the
 * list when a drag crosses rows.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.DragRecycleViewAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class SendCircleImgDrawRecycleAdapter extends DragRecycleViewAdapter {
    /**
     * setUriList replaces this list wholesale, and getUriList hands out this same list, so changes
     * made through it are what the adapter counts and binds.
     */
    private List<Uri> uriList = new ArrayList<>();

    private Context context;

    public SendCircleImgDrawRecycleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DragViewHolder(LayoutInflater.from(context).inflate(R.layout.item_send_circle_img_drag, viewGroup, false));
    }

    @Override
    public void moveData(int fromPosition, int toPosition) {
        // Removing and then inserting shifts the items between the two slots: moving 0 to 2 in [A,
        // B, C] gives [B, C] and then [B, C, A]. Equal positions are skipped.
        if (fromPosition != toPosition) {
            Uri u = uriList.remove(fromPosition);
            uriList.add(toPosition, u);
        }
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        DragViewHolder vh = (DragViewHolder) holder;
        // With a 1080 px screen width, each thumbnail is requested at 360 by 360 px.
        FunUntil.loadImg((int) (ScreenData.widthPX / 3f), (int) (ScreenData.widthPX / 3f), vh.simpleDraweeView, uriList.get(position));
        vh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is read at click time instead of the bound
                // position, since a drag may have moved the row after it was bound.
                if (onDeleteCLickListener!=null)
                    onDeleteCLickListener.onDelete(holder.getAdapterPosition());
            }
        });
    }

    public List<Uri> getUriList() {
        return uriList;
    }

    public void setUriList(List<Uri> uriList) {
        this.uriList = uriList;
    }

    /**
     * May stay null; the click handler checks for null before reporting a delete.
     */
    private onDeleteCLickListener onDeleteCLickListener;

    public SendCircleImgDrawRecycleAdapter.onDeleteCLickListener getOnDeleteCLickListener() {
        return onDeleteCLickListener;
    }

    public void setOnDeleteCLickListener(SendCircleImgDrawRecycleAdapter.onDeleteCLickListener onDeleteCLickListener) {
        this.onDeleteCLickListener = onDeleteCLickListener;
    }

    public interface onDeleteCLickListener {
        void onDelete(int position);
    }

    private class DragViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView simpleDraweeView;
        private View delete;

        public DragViewHolder(View itemView) {
            super(itemView);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.image);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
