/*
 * Binds each MatchItem into a row with a drawee image, a name and a state label; the image is
 * loaded through FunUntil.loadImg at full screen width.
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
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.MatchItem;
import com.torveria.torveria_teacher.R;

/**
 * The match list: each match's banner image and name, and a mark on the matches not open yet.
 */
public class MatchItemListAdapter extends RecycleListAdapter<MatchItem> {

    public MatchItemListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_match, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        MatchItem matchItem = list.get(position);
        // Height is derived from the drawee's aspect ratio, width over height: width 1080 with
        // ratio 2 requests 540. The item layout must set a ratio, because a ratio of 0 makes the
        // float division infinite and the int cast gives Integer.MAX_VALUE.
        int width = ScreenData.widthPX;
        FunUntil.loadImg(width, (int) (width / myViewHolder.img.getAspectRatio()), myViewHolder.img, matchItem.getMatchItemImg());
        myViewHolder.name.setText(StringManagerUtil.CheckEmpty(matchItem.getMatchItemName()));
        // The state label shows only when isMatchItemAccessEnter is false, and it is GONE
        // otherwise so it takes no room.
        myViewHolder.state.setVisibility(matchItem.isMatchItemAccessEnter() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView img;
        TextView name;
        TextView state;

        MyViewHolder(View itemView) {
            super(itemView);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            name = (TextView) itemView.findViewById(R.id.name);
            state = (TextView) itemView.findViewById(R.id.match_state);
        }
    }
}
