/*
 * Binds one user post in a circle feed list: avatar, identity badge, name, tagged content,
 * relative time, comment and praise counts, and channel. bindData fills the views from a
 * CircleData. Praise taps are forwarded with the adapter position to the listener set through
 * setOnPraiseClickListener. setPraise and setCommentCount let the adapter refresh those parts
 * without a full rebind.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Adapter.TorveriaCircleAdapter;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.CircleUntil;

import java.util.List;

public class UserCircleViewHolder extends CircleViewHolder {

    /**
     * These views are found once in the constructor and reused on each bind.
     */
    private TextView send_name, content_text, time, praise_count, praise_img, comment_count, circle_channel, grade_message, send_identity;
    private View praise_view;
    private SimpleDraweeView head_img;
    public View bottom_view;
    private TorveriaCircleAdapter.OnPraiseClickListener onPraiseClickListener;

    public UserCircleViewHolder(View itemView) {
        super(itemView);
        head_img = itemView.findViewById(R.id.head_img);
        send_name = itemView.findViewById(R.id.send_name);
        send_identity = itemView.findViewById(R.id.send_identity);
        content_text = itemView.findViewById(R.id.content_text);
        time = itemView.findViewById(R.id.time);
        praise_count = itemView.findViewById(R.id.praise_count);
        praise_view = itemView.findViewById(R.id.praise_view);
        praise_img = itemView.findViewById(R.id.praise_img);
        bottom_view = itemView.findViewById(R.id.bottom_view);
        comment_count = itemView.findViewById(R.id.comment_count);

        circle_channel = itemView.findViewById(R.id.circle_channel);
        grade_message = itemView.findViewById(R.id.grade_message);
    }

    public void setCommentCount(int count) {
        comment_count.setText(count + "");
    }

    @Override
    public void bindData(Context context, final int position, CircleData circleData) {
        // All binding is skipped when the sender wrapper has no user object.
        if (circleData.getSendUserWrapper().getUser() != null) {
            FunUntil.loadImg((int) context.getResources().getDimension(R.dimen.circle_head_width), (int) context.getResources().getDimension(R.dimen.circle_head_height), head_img,StringManagerUtil.CheckEmpty(circleData.getSendUserWrapper().getUser().getHeadImg()));
            send_identity.setText(circleData.getSendUserWrapper().getUserTypeName());
            // The badge background's drawable level is set to the numeric user type, so each type
            // can pick its own look.
            send_identity.getBackground().setLevel(circleData.getSendUserWrapper().getUserType());

            content_text.setText(concatContent(context, circleData, circleData.getTag()));
            String timeStr = circleData.getLastUpdateTime();
            // The time string must be present and pass VerifyNumber. It is read as seconds and
            // multiplied by 1000, so 1600000000 becomes 1600000000000 ms for the relative label.
            // Any other value hides the time view.
            if (!StringManagerUtil.CheckNull(timeStr) && StringManagerUtil.VerifyNumber(timeStr)) {
                time.setText(CircleUntil.calcLastTime(Long.valueOf(timeStr) * 1000));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setText("");
                time.setVisibility(View.GONE);
            }
            comment_count.setText(circleData.getCircleComment() + "");
            circle_channel.setText(circleData.getCircleChannelName());

            // A patriarch sender with at least one child shows the first child's grade and a name
            // formatted from that child's name, instead of the sender's own name.
            if (circleData.getSendUserWrapper().isPatriarch() && circleData.getSendUserWrapper().getUserPatriarch().getChildList().size() != 0) {
                grade_message.setVisibility(View.VISIBLE);
                List<UserChild> childList = circleData.getSendUserWrapper().getUserPatriarch().getChildList();
                grade_message.setText(childList.get(0).getChildGradeName());
                send_name.setText(context.getResources().getString(R.string.circle_user_show, childList.get(0).getChildName()));
            } else {
                send_name.setText(circleData.getSendUserWrapper().getUser().getUserName());
                grade_message.setVisibility(View.GONE);
            }
            setPraise(circleData.isHavePraise(), circleData.getCirclePraise());
            // The listener is read at tap time, so it may be set after binding; position is the
            // value captured at bind.
            praise_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPraiseClickListener != null) {
                        onPraiseClickListener.praise(position);
                    }
                }
            });
        }
    }

    /**
     * The praise state is shown through the image's enabled flag, and the count through the given
     * string.
     */
    public void setPraise(boolean isPraise, String circlePraise) {
        praise_img.setEnabled(isPraise);
        praise_count.setText(circlePraise);
    }

    private SpannableString concatContent(Context context, CircleData circleData, String tag) {
        int type = circleData.getCircleType();
        // Circle type 1 reads the image post's text and type 2 the video post's; any other type
        // leaves content empty, so only the tag shows.
        String content = "";
        if (type == 1) {
            content = circleData.getImgCircle().getContentText();
        } else if (type == 2) {
            content = circleData.getVideoCircle().getContentText();
        }

        String tagText = "#" + tag + "#";
        SpannableString spannableString = new SpannableString(tagText + content);
        // Only the tag is coloured. For tag math, tagText is #math# with length 6, so the span
        // covers indices 0 to 6 and the content after it keeps the default colour.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)), 0, tagText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public TorveriaCircleAdapter.OnPraiseClickListener getOnPraiseClickListener() {
        return onPraiseClickListener;
    }

    public void setOnPraiseClickListener(TorveriaCircleAdapter.OnPraiseClickListener onPraiseClickListener) {
        this.onPraiseClickListener = onPraiseClickListener;
    }
}
