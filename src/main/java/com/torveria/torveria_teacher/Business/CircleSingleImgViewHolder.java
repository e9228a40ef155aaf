/*
 * Shows only the first image of a post in one view, sized to fall between the min and max image
 * dimension resources. bindData first clears any earlier picture and click. It then wires a click
 * that opens the full-screen viewer and picks a target size through a chain of cases. configImg
 * applies that size to the view's layout params and loads the "_xxImg.jpg" URI at the same size.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.ShowBigImgActivity;
import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Data.CircleImg;
import com.torveria.torveria_teacher.Data.CircleTypeImg;
import com.torveria.torveria_teacher.R;

public class CircleSingleImgViewHolder extends UserCircleViewHolder {

    private SimpleDraweeView single_img;

    public CircleSingleImgViewHolder(View itemView) {
        super(itemView);
        single_img = (SimpleDraweeView) itemView.findViewById(R.id.single_img);
    }

    @Override
    public void bindData(Context context, int position, CircleData circleData) {
        super.bindData(context, position, circleData);
        final CircleTypeImg circleTypeImg = circleData.getImgCircle();
        // A recycled row first drops the picture and click listener of the post it showed, so an
        // empty image list shows and opens none; its size stays.
        single_img.setOnClickListener(null);
        single_img.setImageURI((Uri) null);
        // Only index 0 is used, even when the post has several images.
        if (circleData.getImgCircle().getCircleImgList().size() != 0) {
            final CircleImg circleImg = circleTypeImg.getCircleImgList().get(0);
            single_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigImgShowData bigImgShowData = new BigImgShowData();
                    bigImgShowData.setWrapperUri(new WrapperUri.Builder().setUri(Uri.parse(circleImg.getImgUrl() + "_xxxImg.jpg")).setLowUri(Uri.parse(circleImg.getImgUrl() + "_xxImg.jpg")).setMessageUri(new BigImgShowData.MessageUri(single_img)).build());
                    // The single-image overload is used, so no start position is passed.
                    ShowBigImgActivity.showBigImg(context, bigImgShowData);
                }
            });
            // When isZero is true, no size is set and nothing is loaded, so the view stays blank
            // after the reset above.
            if (!circleImg.isZero()) {
                // getDimension returns pixels as a float; the int cast drops the fraction.
                int maxWidth = (int) context.getResources().getDimension(R.dimen.maxImgWidth);
                int maxHeight = (int) context.getResources().getDimension(R.dimen.maxImgHeight);
                int minWidth = (int) context.getResources().getDimension(R.dimen.minImgWidth);
                int minHeight = (int) context.getResources().getDimension(R.dimen.minImgHeight);

                if (circleImg.getImgWidth() <= maxWidth && circleImg.getImgWidth() >= minWidth && circleImg.getImgHeight() >= minHeight && circleImg.getImgHeight() <= maxHeight) {
                    // The image already fits both ranges and keeps its own size. For example, with
                    // min 100x100 and max 300x300, a 200x150 image stays 200x150.
                    configImg(circleImg.getImgWidth(), circleImg.getImgHeight(), circleImg.getImgUrl());
                } else if ((float) circleImg.getImgWidth() / circleImg.getImgHeight() < (float) minWidth / maxHeight) {
                    // The ratio is narrower than minWidth/maxHeight, so no scaled size can meet
                    // both bounds, and the box is clamped to minWidth x maxHeight. For example,
                    // 50x1000 has ratio 0.05, which is below 100/300, giving 100x300.
                    configImg(minWidth, maxHeight, circleImg.getImgUrl());
                } else if ((float) circleImg.getImgWidth() / circleImg.getImgHeight() > (float) maxWidth / minHeight) {
                    // The ratio is wider than maxWidth/minHeight, so the box is clamped to
                    // maxWidth x minHeight. For example, 1000x50 has ratio 20, which is above
                    // 300/100, giving 300x100.
                    configImg(maxWidth, minHeight, circleImg.getImgUrl());
                } else if (circleImg.getImgWidth() < minWidth && circleImg.getImgHeight() < minHeight) {
                    // Both sides are below min, so the side that falls shorter in relative terms
                    // is scaled up to its minimum and the other side follows the ratio. For
                    // example, 50x80 gives 0.5 < 0.8, so width becomes 100 and height becomes
                    // 100/50*80 = 160.
                    if ((float) circleImg.getImgWidth() / minWidth < (float) circleImg.getImgHeight() / minHeight) {
                        configImg(minWidth, (int) (((float) minWidth / circleImg.getImgWidth()) * circleImg.getImgHeight()), circleImg.getImgUrl());
                    } else {
                        configImg((int) (((float) minHeight / circleImg.getImgHeight()) * circleImg.getImgWidth()), minHeight, circleImg.getImgUrl());
                    }
                } else if (circleImg.getImgWidth() > maxWidth && circleImg.getImgHeight() > maxHeight) {
                    // Both sides exceed max, so the side with the larger overshoot is scaled down
                    // to its maximum. For example, 600x450 gives 2 > 1.5, so width becomes 300 and
                    // height becomes 300/600*450 = 225.
                    if ((float) circleImg.getImgWidth() / maxWidth > (float) circleImg.getImgHeight() / maxHeight) {
                        configImg(maxWidth, (int) (((float) maxWidth / circleImg.getImgWidth()) * circleImg.getImgHeight()), circleImg.getImgUrl());
                    } else {
                        configImg((int) (((float) maxHeight / circleImg.getImgHeight()) * circleImg.getImgWidth()), maxHeight, circleImg.getImgUrl());
                    }
                } else if (circleImg.getImgWidth() > maxWidth) {
                    // Only the width is too large, so it becomes maxWidth with the ratio kept. For
                    // example, 400x200 becomes 300x150.
                    configImg(maxWidth, (int) (((float) maxWidth / circleImg.getImgWidth()) * circleImg.getImgHeight()), circleImg.getImgUrl());
                } else if (circleImg.getImgHeight() > maxHeight) {
                    // Only the height is too large, so it becomes maxHeight with the ratio kept.
                    // For example, 200x400 becomes 150x300.
                    configImg((int) (((float) maxHeight / circleImg.getImgHeight()) * circleImg.getImgWidth()), maxHeight, circleImg.getImgUrl());
                } else if (circleImg.getImgWidth() < minWidth) {
                    // Only the width is too small, so it becomes minWidth with the ratio kept. For
                    // example, 80x200 becomes 100x250.
                    configImg(minWidth, (int) (((float) minWidth / circleImg.getImgWidth()) * circleImg.getImgHeight()), circleImg.getImgUrl());
                } else if (circleImg.getImgHeight() < minHeight) {
                    // Only the height is too small, so it becomes minHeight with the ratio kept.
                    // For example, 200x80 becomes 250x100.
                    configImg((int) (((float) minHeight / circleImg.getImgHeight()) * circleImg.getImgWidth()), minHeight, circleImg.getImgUrl());
                }
            }
        }
    }

    /**
     * The view box and the requested load size are the same pixels, so the loaded picture matches
     * the box.
     */
    private void configImg(int width, int height, String imgUrl) {
        setImgViewSize(width, height, single_img);
        FunUntil.loadImg(width, height, single_img, Uri.parse(imgUrl + "_xxImg.jpg"));
    }

    private void setImgViewSize(int width, int height, SimpleDraweeView simpleDraweeView) {
        // The cast requires single_img's parent layout to be a LinearLayout, or it throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) simpleDraweeView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // The params are applied to single_img, not the argument; the only caller passes
        // single_img, so both refer to the same view.
        single_img.setLayoutParams(layoutParams);
    }
}
