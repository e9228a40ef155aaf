/*
 * Binds each ServerData into a row with its name, its area and a current-location mark; all three
 * are rewritten on every bind, so reused rows carry nothing over.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.R;

/**
 * Rows of school servers: name, province and city, and a mark on the servers of the current
 * location.
 */
public class ServerListAdapter extends RecycleListAdapter<ServerData> {
    public ServerListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_server_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Area is province and city joined by one space, so P and C give "P C", and plain
        // concatenation prints a null part as the word null. For other servers the mark is GONE
        // rather than INVISIBLE, so it takes no room.
        ServerData serverData = list.get(position);
        ((ViewHolder) holder).name.setText(serverData.getServerName());
        ((ViewHolder) holder).area.setText(serverData.getServerProvince() + " " + serverData.getServerCity());
        ((ViewHolder) holder).current.setVisibility(serverData.isCurrent() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView area;
        private TextView current;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.server_name);
            area = (TextView) itemView.findViewById(R.id.server_area);
            current = (TextView) itemView.findViewById(R.id.server_current);
        }
    }
}
