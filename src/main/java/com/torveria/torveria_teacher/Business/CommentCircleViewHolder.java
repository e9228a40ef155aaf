/*
 * Fills one comment row from a CommitData: the avatar, the commenter's name, the role badge, the
 * comment text and a relative time. It extends RecyclerView.ViewHolder directly, not
 * CircleViewHolder, and its bindData takes no position.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.CommitData;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.CircleUntil;

public class CommentCircleViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView head_img;
    private TextView send_name;
    private TextView send_identity;
    private TextView content_text;
    private TextView time;

    public CommentCircleViewHolder(View itemView) {
        super(itemView);
        this.head_img = (SimpleDraweeView) itemView.findViewById(R.id.head_img);
        this.send_name = (TextView) itemView.findViewById(R.id.send_name);
        this.send_identity = (TextView) itemView.findViewById(R.id.send_identity);
        this.content_text = (TextView) itemView.findViewById(R.id.content_text);
        this.time = (TextView) itemView.findViewById(R.id.time);
    }

    public void bindData(Context context, CommitData commitData) {
        // The avatar is loaded at the circle head dimensions, and the head image URL passes
        // through CheckEmpty first.
        FunUntil.loadImg((int) context.getResources().getDimension(R.dimen.circle_head_width), (int) context.getResources().getDimension(R.dimen.circle_head_height), head_img, StringManagerUtil.CheckEmpty(commitData.getCommentUserWrapper().getUser().getHeadImg()));
        send_name.setText(commitData.getCommentUserWrapper().getUser().getUserName());
        send_identity.setText(commitData.getCommentUserWrapper().getUserTypeName());
        // The user type becomes the badge background's drawable level, so a level-aware background
        // can switch its look per type.
        send_identity.getBackground().setLevel(commitData.getCommentUserWrapper().getUserType());
        content_text.setText(commitData.getCommentContent());
        String timeStr = (commitData.getCommentTime());
        // The time must pass both CheckNull and VerifyNumber. It is read as seconds and multiplied
        // by 1000 for milliseconds, so "1500000000" becomes 1500000000000.
        if (!StringManagerUtil.CheckNull(timeStr) && StringManagerUtil.VerifyNumber(timeStr)) {
            time.setText(CircleUntil.calcLastTime(Long.valueOf(timeStr) * 1000));
        } else {
            // The text is cleared instead of skipped, so a recycled row never shows the earlier
            // comment's time.
            time.setText("");
        }
    }

}
