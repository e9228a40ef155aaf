/*
 * Shows CommitData comments in a RecyclerView, with each row built from
 * item_circle_comment_layout. All field binding is delegated to CommentCircleViewHolder.bindData,
 * so this adapter only creates holders and passes each list item along with the context. Row count
 * follows the inherited list.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.torveria_teacher.Business.CommentCircleViewHolder;
import com.torveria.torveria_teacher.Data.CommitData;
import com.torveria.torveria_teacher.R;

public class CommentListAdapter extends RecycleListAdapter<CommitData> {
    public CommentListAdapter(Context context) {
        super(context);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentCircleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_circle_comment_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CommentCircleViewHolder.
        CommentCircleViewHolder commentCircleViewHolder= (CommentCircleViewHolder) holder;
        commentCircleViewHolder.bindData(context,list.get(position));
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
}
