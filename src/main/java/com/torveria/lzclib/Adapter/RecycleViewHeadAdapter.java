/*
 * Shows head views, then the rows of a wrapped adapter, then foot views, all in one RecyclerView.
 * Positions split into three ranges, and head and foot views get view types built from their
 * index. An observer on the inner adapter forwards its changes shifted down by the head count.
 * Head and foot views are fixed, single-use holders, and clicks are sorted back into head, list or
 * foot positions when they happen.
 */
package com.torveria.lzclib.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Wraps a list adapter with head rows before it and foot rows after it. Click positions given to
 * onItemClick are list positions; head and foot positions count within their own rows.
 */
public class RecycleViewHeadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Head i has view type -10000 - i and foot j has -20000 - j, so the inner adapter's own view
     * types must stay outside the range -29999 to -10000 or they would be routed to a head or
     * foot.
     */
    private static final int TYPE_HEAD = -10000;
    private static final int TYPE_FOOT = -20000;

    public interface onItemClickListener {
        void onItemClick(View view, int position);

        void onHeadClick(View view, int position);

        void onFootClick(View view, int position);
    }

    private final RecyclerView.Adapter adapter;
    private final List<View> headViews;
    private final List<View> footViews;
    private onItemClickListener itemClickListener;

    public RecycleViewHeadAdapter(RecyclerView.Adapter adapter, List<View> headViews, List<View> footViews) {
        this.adapter = adapter;
        this.headViews = headViews;
        this.footViews = footViews;
        // Without this observer, inserts or removals in the wrapped adapter would not reach the
        // RecyclerView at the right shifted positions.
        if (adapter != null)
            adapter.registerAdapterDataObserver(new ShiftObserver());
    }

    public boolean isHead(int position) {
        // Positions 0 to H-1 are heads, H to H+N-1 are inner rows, and the rest are feet. With
        // H=2, N=5 and F=1 there are 8 rows, and position 7 is foot 0.
        return position < getHeadCount();
    }

    public boolean isFoot(int position) {
        return position >= getHeadCount() + getInnerCount();
    }

    public int getHeadCount() {
        return headViews.size();
    }

    public int getFootCount() {
        return footViews.size();
    }

    private int getInnerCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    @Override
    public int getItemCount() {
        return getHeadCount() + getInnerCount() + getFootCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 heads and 5 inner rows, position 1 gives -10001 and position 7 gives -20000 -
        // (7-2-5) = -20000.
        if (isHead(position))
            return TYPE_HEAD - position;
        if (isFoot(position))
            return TYPE_FOOT - (position - getHeadCount() - getInnerCount());
        return adapter.getItemViewType(position - getHeadCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This reverses getItemViewType: -10001 is inside (-20000, -10000], so it maps to
        // headViews index 1.
        if (viewType <= TYPE_HEAD && viewType > TYPE_FOOT)
            return new FixedHolder(headViews.get(TYPE_HEAD - viewType));
        if (viewType <= TYPE_FOOT && viewType > TYPE_FOOT - 10000)
            return new FixedHolder(footViews.get(TYPE_FOOT - viewType));
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Head and foot holders get their click handler only once. If the caller already put a
        // click listener on that view, hasOnClickListeners is true and this handler is never
        // added.
        if (holder instanceof FixedHolder) {
            if (!holder.itemView.hasOnClickListeners())
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the click happens, so it stays correct after
                        // inner rows are inserted or removed before a foot.
                        int p = holder.getAdapterPosition();
                        if (itemClickListener == null || p == RecyclerView.NO_POSITION)
                            return;
                        if (isHead(p))
                            itemClickListener.onHeadClick(v, p);
                        else
                            itemClickListener.onFootClick(v, p - getHeadCount() - getInnerCount());
                    }
                });
            return;
        }
        // The inner adapter sees its own positions: with 2 heads, row 3 is bound as inner position
        // 1.
        adapter.onBindViewHolder(holder, position - getHeadCount());
        // This listener replaces any click listener the inner adapter set on itemView. Rows bound
        // before setOnItemClickListener get no item clicks until they are bound again.
        if (itemClickListener != null)
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p != RecyclerView.NO_POSITION && !isHead(p) && !isFoot(p))
                        itemClickListener.onItemClick(v, p - getHeadCount());
                }
            });
    }

    public void setOnItemClickListener(onItemClickListener l) {
        itemClickListener = l;
    }

    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View itemView) {
            super(itemView);
            // A view can have only one parent, so the head or foot view is first taken out of any
            // parent it still has before the RecyclerView adds it.
            if (itemView.getParent() instanceof ViewGroup)
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            // Each head or foot is a single view instance, so its holder must not be recycled into
            // another position.
            setIsRecyclable(false);
        }
    }

    /** Passes the list adapter's changes on, moved down by the head rows. */
    private class ShiftObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // A full change carries no positions, so it is passed on as a full change.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeadCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeadCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Each moved item is forwarded as its own move. From 1 to 4 with one item and 2 heads,
            // this calls notifyItemMoved(3, 6).
            for (int i = 0; i < itemCount; i++)
                notifyItemMoved(fromPosition + getHeadCount() + i, toPosition + getHeadCount() + i);
        }
    }
}
