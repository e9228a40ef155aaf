/*
 * Shows live rooms in a RecyclerView, one item_live_home row per LiveHomeDetail in the inherited
 * list. Each bind takes the room and its user from the detail and fills in the cover, live badge,
 * host name, audience count, room name and a labelled nickname. The mode field picks the cover
 * shape.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.R;

public class LiveHomeListAdapter extends RecycleListAdapter<LiveHomeDetail> {
    /**
     * 1, the default, gives square covers; any other value gives a height of 1.6667 times the
     * width. It is read only at bind time, so rows already shown keep their shape until they are
     * bound again.
     */
    private int mode = 1;

    public LiveHomeListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_home, parent, false);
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
        TextView nickName;
        ImageView liveState;
        SimpleDraweeView img;

        public MyViewHolder(View itemView) {
            super(itemView);
            livehomename = (TextView) itemView.findViewById(R.id.live_home_name);
            peopleCount = (TextView) itemView.findViewById(R.id.peopleCount);
            name = (TextView) itemView.findViewById(R.id.name);
            nickName = (TextView) itemView.findViewById(R.id.nickName);
            liveState = (ImageView) itemView.findViewById(R.id.liveState);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
        }

        public void bindData(int position) {
            LiveHomeDetail liveHomeDetail = list.get(position);
            LiveHome liveHome = liveHomeDetail.getLiveHome();
            LiveUser liveUser = liveHomeDetail.getLiveUser();
            if (mode == 1) {
                img.setAspectRatio(1f);
            } else {
                img.setAspectRatio(1.6667f);
            }
            int img_width = ScreenData.widthPX / 2;
            // The cover is loaded at half the screen width with height equal to width times ratio.
            // On a 1080 px screen in a mode other than 1, that is 540 by 900 (540 × 1.6667
            // truncated).
            FunUntil.loadImg(img_width, (int) (img_width * img.getAspectRatio()), img, liveHome.getLiveHomeImgUrl());
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout is the same
            // whether or not the room is live.
            liveState.setVisibility(liveHome.isLive() ? View.VISIBLE : View.INVISIBLE);
            name.setText(StringManagerUtil.CheckEmpty(liveUser.getUserName()));
            // Appending an empty string turns the count into text, so setText gets a CharSequence.
            peopleCount.setText(liveHome.getLiveHomeCurrentNumOfPeople() + "");
            livehomename.setText(StringManagerUtil.CheckEmpty(liveHome.getLiveHomeName()));
            nickName.setText("一刻号：" + StringManagerUtil.CheckEmpty(liveHome.getLiveHomeNickname()));
        }
    }
}
