/*
 * Supplies two helpers for the circle feed: "time ago" text for a millisecond timestamp, and a
 * factory that builds the list item view holder for one of three content kinds.
 */
package com.torveria.torveria_teacher.Untils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torveria.torveria_teacher.Business.CircleImgListViewHolder;
import com.torveria.torveria_teacher.Business.CircleSingleImgViewHolder;
import com.torveria.torveria_teacher.Business.CircleVideoViewHolder;
import com.torveria.torveria_teacher.Business.CircleViewHolder;
import com.torveria.torveria_teacher.R;

public class CircleUntil {
    /**
     * 计算距今时间的显示
     *
     * @param upt   时间戳
     * @param level 最深层级 1 年 2 月 3 天 4 小时 5 分钟 6 秒
     * @return 距今时间文字，时间戳在未来或超出层级时为空串
     */
    public static String calcLastTime(long upt, int level) {
        String result = "";
        long current = System.currentTimeMillis();
        long year = 60 * 60 * 24 * 30 * 12;//一年秒数
        long month = 60 * 60 * 24 * 30;//一月秒数
        long day = 60 * 60 * 24;//天秒数
        long hour = 60 * 60;//一小时秒数
        long min = 60;//一分秒数
        // The gap is counted in whole seconds, with 30-day months and 360-day years, so a 365-day
        // gap reads "1年前".
        long cp = (current - upt) / 1000;
        if (cp < 0)
            return result;
        // Units are tried from largest to smallest; each one needs the gap to exceed it strictly
        // and level to be above that unit's index. Example: 90000 seconds at level 6 skips year
        // and month and passes day, giving "1天前". At level 2 the day test and every later test
        // fail on level, so the result stays empty.
        if (cp > year && level > 0)
            result = cp / year + "年前";
        else if (cp > month && level > 1)
            result = cp / month + "个月前";
        else if (cp > day && level > 2)
            result = cp / day + "天前";
        else if (cp > hour && level > 3)
            result = cp / hour + "小时前";
        else if (cp > min && level > 4)
            result = cp / min + "分钟前";
        else if (level > 5)
            result = cp + "秒前";
        return result;
    }

    /**
     * 计算结果，显示到秒
     *
     * @param upt 时间戳
     * @return 距今时间文字
     */
    public static String calcLastTime(long upt) {
        return calcLastTime(upt, 6);
    }

    public static class ViewHolderFactory {
        /**
         * Every kind uses the item_circle_user_common shell and inflates its own layout into the
         * shell's real_content container: 0 is a single image, 1 an image list, 2 a video. Any
         * other viewType returns null.
         */
        public static CircleViewHolder createViewHolder(Context context, ViewGroup parent, int viewType) {
            CircleViewHolder viewHolder = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_circle_user_common, parent, false);
                LayoutInflater.from(context).inflate(R.layout.item_circle_single_img_layout, (ViewGroup) view.findViewById(R.id.real_content), true);
                viewHolder = new CircleSingleImgViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_circle_user_common, parent, false);
                LayoutInflater.from(context).inflate(R.layout.item_circle_imgs_layout, (ViewGroup) view.findViewById(R.id.real_content), true);
                viewHolder = new CircleImgListViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_circle_user_common, parent, false);
                LayoutInflater.from(context).inflate(R.layout.item_circle_video_layout, (ViewGroup) view.findViewById(R.id.real_content), true);
                viewHolder = new CircleVideoViewHolder(view);
            }
            return viewHolder;
        }
    }
}
