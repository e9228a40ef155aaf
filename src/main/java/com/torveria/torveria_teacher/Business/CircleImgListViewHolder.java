/*
 * Binds an image-grid post on top of the shared post fields that the superclass binds. Each image
 * URL gets the "_xxImg.jpg" suffix, and the resulting paths go to the ImgListView through a fresh
 * adapter. Tapping a tile opens the full-screen viewer with every image of the post, starting at
 * the tapped one. Each viewer entry carries a "_xxxImg.jpg" URI, the "_xxImg.jpg" low URI and the
 * grid child at the same index.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.torveria.lzclib.Activity.ShowBigImgActivity;
import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.View.ImgListView;
import com.torveria.torveria_teacher.Adapter.CircleImgListAdapter;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.CircleImg;
import com.torveria.torveria_teacher.Data.CircleTypeImg;
import com.torveria.torveria_teacher.R;

import java.util.ArrayList;
import java.util.List;

public class CircleImgListViewHolder extends UserCircleViewHolder {

    private ImgListView img_list;

    public CircleImgListViewHolder(View itemView) {
        super(itemView);
        img_list = (ImgListView) itemView.findViewById(R.id.img_list);
    }

    @Override
    public void bindData(final Context context, int position, CircleData circleData) {
        super.bindData(context, position, circleData);
        final CircleTypeImg circleTypeImg = circleData.getImgCircle();
        // A new adapter is built on every bind, so a recycled row never keeps the previous post's
        // paths.
        CircleImgListAdapter circleImgListAdapter = new CircleImgListAdapter(context);
        List<String> pathList = new ArrayList<>();
        for (CircleImg circleImg : circleTypeImg.getCircleImgList()) {
            pathList.add(circleImg.getImgUrl() + "_xxImg.jpg");
        }
        circleImgListAdapter.setPathList(pathList);
        img_list.setAdapter(circleImgListAdapter);
        img_list.setOnImgClickListener(new ImgListView.onImgClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                BigImgShowData bigImgShowData = new BigImgShowData();
                List<WrapperUri> wrapperUriList = new ArrayList<>();
                // The image list is read again at click time through the final circleTypeImg
                // captured at bind time, so it reflects the post this row was last bound to.
                for (int i = 0; i < circleTypeImg.getCircleImgList().size(); i++) {
                    CircleImg circleImg = circleTypeImg.getCircleImgList().get(i);
                    // Image i is paired with grid child i (getChildAt(i)), so the order of the
                    // image list and of the grid children must match.
                    wrapperUriList.add(new WrapperUri.Builder().setUri(Uri.parse(circleImg.getImgUrl() + "_xxxImg.jpg")).setLowUri(Uri.parse(circleImg.getImgUrl() + "_xxImg.jpg")).setMessageUri(new BigImgShowData.MessageUri(img_list.getChildAt(i))).build());
                }
                bigImgShowData.setWrapperUris(wrapperUriList);
                // This position is the tapped tile's index, which shadows bindData's row position,
                // so the viewer opens on the tapped image.
                ShowBigImgActivity.showBigImg(context, bigImgShowData, position);
            }
        });
    }

}
