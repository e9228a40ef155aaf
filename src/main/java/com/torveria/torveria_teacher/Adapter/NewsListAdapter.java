/*
 * Binds a list of News items into RecyclerView rows inflated from item_news_layout, using the list
 * and context held by the RecycleListAdapter base. Each bind does four things: it loads the item
 * image at a size derived from a dimension resource, fills the sender, time and title, and sets a
 * type label whose text and color are both looked up by the item's type index. The private
 * ViewHolder finds the row's views once per inflation so that later binds only reuse them.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.News;
import com.torveria.torveria_teacher.R;

public class NewsListAdapter extends RecycleListAdapter<News> {
    public NewsListAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final News news = list.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // getDimension returns pixels as a float, and the height is that width divided by the
        // view's aspect ratio, so 300 px at ratio 1.5 requests a 300 by 200 image, with both
        // values truncated to int.
        float w = context.getResources().getDimension(R.dimen.news_img_width);

        FunUntil.loadImg((int) w,
                (int) (w / vh.content_img.getAspectRatio()),
                vh.content_img, StringManagerUtil.CheckEmpty(news.getImg()));
        vh.send_user.setText(StringManagerUtil.CheckEmpty(news.getSendUserName()));
        String publicTime = StringManagerUtil.CheckEmpty(news.getPublicTime());
        // An absent time leaves the field blank; otherwise a separator is prefixed, so 10:30 shows
        // as " · 10:30".
        vh.send_time.setText(StringManagerUtil.CheckNull(publicTime) ? "" : " · " + publicTime);
        // getType() must be a valid index into both News.typeNames and News.colorRes, or these
        // lookups throw; reading both arrays at the same index keeps each label paired with its
        // color.
        vh.news_type.setText(StringManagerUtil.CheckEmpty(News.typeNames[news.getType()]));
        vh.news_type.setTextColor(ContextCompat.getColor(context, News.colorRes[news.getType()]));
        vh.title.setText(StringManagerUtil.CheckEmpty(news.getTitle()));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView content_img;
        TextView news_type, title, send_user, send_time;

        public ViewHolder(View itemView) {
            super(itemView);
            content_img = (SimpleDraweeView) itemView.findViewById(R.id.content_img);
            send_user = (TextView) itemView.findViewById(R.id.send_user);
            news_type = (TextView) itemView.findViewById(R.id.news_type);
            title = (TextView) itemView.findViewById(R.id.title);
            send_time = (TextView) itemView.findViewById(R.id.send_time);
        }
    }
}
