/*
 * Lists live replays in a RecyclerView, one item_live_replay row per LiveReplayDetail, showing
 * cover, uploader name, play count and replay name. Unlike the live-home list, mode starts at 0,
 * so covers use the 1.6667 ratio until setMode(1) is called.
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
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.R;

public class LiveReplayListAdapter extends RecycleListAdapter<LiveReplayDetail> {
    /**
     * 1 gives square covers and any other value 1.6667; it is read when a row is bound, not when
     * it is set.
     */
    private int mode = 0;

    public LiveReplayListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_replay, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView livehomename;
        TextView peopleCount;
        TextView name;
        SimpleDraweeView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            livehomename = (TextView) itemView.findViewById(R.id.live_home_name);
            peopleCount = (TextView) itemView.findViewById(R.id.peopleCount);
            name = (TextView) itemView.findViewById(R.id.name);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
        }

        public void bindData(int position) {
            LiveReplayDetail liveReplayDetail = list.get(position);
            // Rows whose detail or replay is null are skipped entirely, so the holder keeps
            // whatever it last showed.
            if (liveReplayDetail != null) {
                final LiveReplay liveReplay = liveReplayDetail.getLiveReplay();
                if (liveReplay != null) {
                    if (mode == 1) {
                        img.setAspectRatio(1f);
                    } else {
                        img.setAspectRatio(1.6667f);
                    }
                    LiveUser liveUser = liveReplayDetail.getLiveUser();
                    int img_width = ScreenData.widthPX / 2;
                    // Half the screen width, with height equal to width times ratio: on a 1080 px
                    // screen with the default mode, 540 by 900.
                    FunUntil.loadImg(img_width, (int) (img_width * img.getAspectRatio()), img, liveReplay.getLiveReplayImgUrl());
                    name.setText(StringManagerUtil.CheckEmpty(liveUser.getUserName()));
                    peopleCount.setText(liveReplay.getLiveReplayPlayCount());
                    livehomename.setText(StringManagerUtil.CheckEmpty(liveReplay.getLiveReplayName()));
                }
            }
        }
    }
}
