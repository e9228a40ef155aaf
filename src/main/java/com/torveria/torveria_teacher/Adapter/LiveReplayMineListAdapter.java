/*
 * Lists replays in item_live_mine_replay rows with cover, play count, name and a formatted replay
 * time, and marks private replays with an inline image. A tap on show_win_img is passed, with the
 * row position, to the listener set through setOnImgClickListener. The adapter itself does nothing
 * else with the tap.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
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
import com.torveria.torveria_teacher.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LiveReplayMineListAdapter extends RecycleListAdapter<LiveReplayDetail> {
    /**
     * Built once and reused for every private row, with the image aligned to the text baseline.
     */
    private ImageSpan imageSpan;
    /**
     * Pattern yyyy-MM-dd HH:mm with Locale.CHINA, built once in the constructor and reused on
     * every bind.
     */
    private SimpleDateFormat simpleDateFormat;

    public LiveReplayMineListAdapter(Context context) {
        super(context);
        imageSpan = new ImageSpan(context, R.drawable.live_replay_close, ImageSpan.ALIGN_BASELINE);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_mine_replay, parent, false);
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

    private class MyViewHolder extends RecyclerView.ViewHolder {
        TextView livehomename;
        TextView peopleCount;
        TextView replaytime;
        SimpleDraweeView img;
        View show_win_img;

        public MyViewHolder(View itemView) {
            super(itemView);
            livehomename = (TextView) itemView.findViewById(R.id.live_home_name);
            peopleCount = (TextView) itemView.findViewById(R.id.peopleCount);
            replaytime = (TextView) itemView.findViewById(R.id.replay_time);
            img = (SimpleDraweeView) itemView.findViewById(R.id.img);
            show_win_img = itemView.findViewById(R.id.show_win_img);
        }

        public void bindData(final int position) {
            LiveReplayDetail liveReplayDetail = list.get(position);
            if (liveReplayDetail != null) {
                final LiveReplay liveReplay = liveReplayDetail.getLiveReplay();
                if (liveReplay != null) {
                    int img_width = ScreenData.widthPX / 2;
                    // This adapter never sets the aspect ratio, so the height comes from whatever
                    // ratio the image view already has.
                    FunUntil.loadImg(img_width, (int) (img_width * img.getAspectRatio()), img, liveReplay.getLiveReplayImgUrl());
                    peopleCount.setText(liveReplay.getLiveReplayPlayCount());
                    // Private replays get two spaces and a placeholder t appended, and the span
                    // then draws the image over that last character. For example, Math becomes
                    // "Math  t" (length 7), and the span covers index 6 to 7, leaving two spaces
                    // before the image.
                    SpannableString spannableString = new SpannableString(StringManagerUtil.CheckEmpty(liveReplay.getLiveReplayName()) + (liveReplay.isPrivate() ? "  t" : ""));
                    if (liveReplay.isPrivate()) {
                        spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    livehomename.setText(spannableString);
                    // The replay time is in seconds and is converted only when VerifyNumber
                    // accepts it; for example, 1500000000 becomes 1500000000000 ms. Otherwise the
                    // time view keeps its previous text.
                    if (StringManagerUtil.VerifyNumber(liveReplay.getLiveReplayTime())) {
                        long time = Long.valueOf(liveReplay.getLiveReplayTime()) * 1000;
                        replaytime.setText(simpleDateFormat.format(new Date(time)));
                    }
                    show_win_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is read when the tap happens, not at bind time, so
                            // setting it later also covers rows already shown; position is the
                            // value captured when the row was bound.
                            if(onImgClickListener!=null){
                                onImgClickListener.imgClick(v,position);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Null until set; while it is null, taps on the image are ignored.
     */
    private onImgClickListener onImgClickListener;

    public LiveReplayMineListAdapter.onImgClickListener getOnImgClickListener() {
        return onImgClickListener;
    }

    public void setOnImgClickListener(LiveReplayMineListAdapter.onImgClickListener onImgClickListener) {
        this.onImgClickListener = onImgClickListener;
    }

    /**
     * Receives the tapped view and the adapter position its row was bound with.
     */
    public interface onImgClickListener {
        void imgClick(View v, int position);
    }
}
