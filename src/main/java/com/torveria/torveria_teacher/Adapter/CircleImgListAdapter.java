/*
 * Supplies image views to an ImgListAdapter from a list of path strings. Each path is parsed as a
 * Uri and loaded by FunUntil at a fixed size taken from dimension resources. getCount follows the
 * current path list, so the set of images changes whenever setPathList swaps in a new list.
 */
package com.torveria.torveria_teacher.Adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Adapter.ImgListAdapter;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class CircleImgListAdapter extends ImgListAdapter {
    private List<String> pathList=new ArrayList<>();
    public CircleImgListAdapter(Context context) {
        super(context);
    }
    @Override
    public View bindData(int position, ViewGroup viewGroup) {
        // A fresh view is inflated on every call, and no earlier view is reused.
        View view= LayoutInflater.from(context).inflate(R.layout.item_img_list_view_layout,viewGroup,false);
        SimpleDraweeView simpleDraweeView= (SimpleDraweeView) view.findViewById(R.id.img_list_item);
        // getDimension gives pixels as a float, and the casts truncate it, so 96.7 becomes 96.
        FunUntil.loadImg((int)context.getResources().getDimension(R.dimen.img_list_item_width),
                (int) context.getResources().getDimension(R.dimen.img_list_item_height),
                simpleDraweeView, Uri.parse(pathList.get(position)));
        return view;
    }
    @Override
    public int getCount() {
        return pathList.size();
    }
    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }
}
