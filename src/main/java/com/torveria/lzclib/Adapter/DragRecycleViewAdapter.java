/*
 * Base for grid adapters whose rows a drag helper can reorder. A drag step calls onItemMove, which
 * moves the subclass's data and then tells the RecyclerView. Every bind also wires the row's click
 * and long click to one optional listener.
 */
package com.torveria.lzclib.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A grid adapter whose items can be dragged to another place (see DragScrollRecycleView);
 * moveData changes the data and this class tells the list.
 */
public abstract class DragRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface onClickItemListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }

    private onClickItemListener onClickItemListener;

    public abstract void moveData(int fromPosition, int toPosition);

    /** Called by the drag helper: moves the data, then the row. */
    public void onItemMove(int fromPosition, int toPosition) {
        // Data moves first so that any rebind after notifyItemMoved already sees the items in
        // their new order.
        moveData(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind, replacing the old ones; a subclass overriding
        // onBindViewHolder must call super to keep them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position goes stale after
                // moves; it can be RecyclerView.NO_POSITION (-1) while the row is being removed.
                if (onClickItemListener != null)
                    onClickItemListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onClickItemListener != null)
                    onClickItemListener.onLongClick(v, holder.getAdapterPosition());
                // Returning false leaves the long press unconsumed, so the view may still run its
                // plain click when the finger lifts.
                return false;
            }
        });
    }

    public void addOnClickItemListener(onClickItemListener l) {
        onClickItemListener = l;
    }
}
