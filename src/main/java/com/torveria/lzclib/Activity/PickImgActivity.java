/*
 * Queries MediaStore for image ids sorted by DATE_ADDED descending, builds a content Uri for each,
 * and shows them through ImgAdapter in a three-column grid. Each tap goes to onTap. onTap either
 * finishes at once or adds or removes the Uri in chosen, then redraws the grid so the check marks
 * match chosen. finishWith is the only exit that sets a result; the back button leaves without
 * one.
 */
package com.torveria.lzclib.Activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images, newest first, and returns up to "limitsize" of them (extra, default
 * 1) as the Uri array "uriList". With a limit of 1 a tap returns at once; otherwise taps choose
 * and the title button returns the chosen ones in the order they were chosen.
 */
public class PickImgActivity extends TitleBaseActivity {
    /**
     * All image Uris in query order, filled once in onCreate before the adapter is set.
     */
    private final List<Uri> images = new ArrayList<>();
    /**
     * Chosen Uris in tap order, never more than limitsize; tapping an item a second time removes
     * it.
     */
    private final List<Uri> chosen = new ArrayList<>();
    private int limitsize;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_img);
        // Any value below 1 becomes 1; for example, 0 or -3 gives single-pick mode.
        limitsize = Math.max(1, getIntent().getIntExtra("limitsize", 1));
        setTitleState();
        if (limitsize == 1) {
            // -1 hides the right icon, because a single pick needs no confirm button.
            bindTitle(true, "选择图片", -1);
        } else {
            bindTitle(true, "选择图片", getString(R.string.lzc_pick_ok));
            title_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns an empty array if nothing was chosen.
                    finishWith(chosen);
                }
            });
        }
        loadImages();
        RecyclerView list = (RecyclerView) findViewById(R.id.pick_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImgAdapter();
        list.setAdapter(adapter);
    }

    private void loadImages() {
        Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only the _ID column is read, and the content Uri is built from it.
        Cursor c = getContentResolver().query(base, new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty and the grid blank.
        if (c == null)
            return;
        try {
            while (c.moveToNext())
                images.add(ContentUris.withAppendedId(base, c.getLong(0)));
        } finally {
            c.close();
        }
    }

    private void onTap(Uri uri) {
        if (limitsize == 1) {
            List<Uri> one = new ArrayList<>();
            one.add(uri);
            finishWith(one);
        } else if (chosen.contains(uri)) {
            chosen.remove(uri);
        } else if (chosen.size() < limitsize) {
            chosen.add(uri);
        } else {
            DialogUtil.ShowToast(this, "最多选择" + limitsize + "张图片");
        }
        // Redraws the whole grid so that every check mark matches chosen.
        adapter.notifyDataSetChanged();
    }

    private void finishWith(List<Uri> uris) {
        Intent data = new Intent();
        // Stored as a Parcelable array of Uri under "uriList".
        data.putExtra("uriList", uris.toArray(new Uri[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_img, parent, false);
            // An empty anonymous holder; the child views are looked up by id on each bind.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Uri uri = images.get(position);
            SimpleDraweeView img = (SimpleDraweeView) holder.itemView.findViewById(R.id.pick_img);
            // The decode size is a third of the screen width, the width of one grid cell, so
            // thumbnails are not decoded at full size.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            // setOldController lets Fresco reuse the controller of a recycled view.
            img.setController(Fresco.newDraweeControllerBuilder().setOldController(img.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(size, size)).build()).build());
            holder.itemView.findViewById(R.id.pick_check).setVisibility(chosen.contains(uri) ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind, so a recycled cell always taps its current
            // Uri.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTap(uri);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
