/*
 * Builds one ImgControl per page on demand and caches it in controls, so the pager gets the same
 * view back when it recreates a page. The presenter owns the page count and the loading. show asks
 * it to initData each page only once, tracked in loaded, and onPageSelected passes it the new and
 * old positions. currentPosition is shared with the presenter through getCurrentPosition.
 * requestHelper goes to the presenter and is cleared in onDestroy.
 */
package com.torveria.lzclib.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.IView.BigImgContract;
import com.torveria.lzclib.Presenter.BigImgPresenter;
import com.torveria.lzclib.R;
import com.torveria.lzclib.ViewHelper.BigImgDataRequestHelper;
import com.torveria.lzclib.ViewHelper.ImgControlGif;
import com.torveria.lzclib.ViewHelper.ImgControlNormal;
import com.torveria.lzclib.ViewInterface.ImgControl;

/**
 * Shows the images of a BigImgShowData full screen, one page each, starting at the given
 * position. BigImgPresenter loads each page the first time it shows and redraws it on return; a
 * tap closes the screen.
 */
public class ShowBigImgActivity extends AppCompatActivity implements BigImgContract.View {
    /**
     * Page controls by position, kept for the life of the screen. destroyItem only detaches a
     * view, and instantiateItem attaches the same one again.
     */
    private final SparseArray<ImgControl> controls = new SparseArray<>();
    /**
     * Positions already passed to initData; a missing entry means the page is not loaded yet.
     */
    private final SparseArray<Boolean> loaded = new SparseArray<>();
    private BigImgPresenter presenter;
    private BigImgDataRequestHelper requestHelper;
    private ViewPager viewPager;
    private TextView indexText;
    private BigImgShowData data;
    private int currentPosition;

    public static void showBigImg(Context context, BigImgShowData data) {
        showBigImg(context, data, 0);
    }

    public static void showBigImg(Context context, BigImgShowData data, int position) {
        Intent intent = new Intent(context, ShowBigImgActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_big_img);
        viewPager = (ViewPager) findViewById(R.id.big_img_pager);
        indexText = (TextView) findViewById(R.id.big_img_index);
        data = getIntent().getParcelableExtra("data");
        // A missing extra gives an empty data set instead of null.
        if (data == null)
            data = new BigImgShowData();
        requestHelper = new BigImgDataRequestHelper();
        // The new instance is not kept here. presenter is read on the next line, so setPresenter
        // must have set it by then.
        new BigImgPresenter(this, data, requestHelper);
        // Clamps the start page to 0..count-1; for example, 7 with 5 images gives 4. With no
        // images, min gives -1 and max raises it to 0.
        currentPosition = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), presenter.getCount() - 1));
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return presenter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the page's key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = getImgControlBase(position).getView();
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // false jumps to the page without a scroll animation. The listener is added afterwards, so
        // this jump does not reach onPageSelected, and the first page is shown by the show() call
        // below.
        viewPager.setCurrentItem(currentPosition, false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int old = currentPosition;
                currentPosition = position;
                // Hands the presenter both the new position and the one just left.
                presenter.onReChoiceRefresh(position, old);
                show();
            }
        });
        show();
    }

    /** Loads the current page the first time it shows. */
    private void show() {
        // Shows a 1-based index, such as 3/10 on the third page; with no images it shows 1/0.
        indexText.setText((currentPosition + 1) + "/" + presenter.getCount());
        // With zero pages there is nothing to load.
        if (presenter.getCount() > 0 && loaded.get(currentPosition) == null) {
            loaded.put(currentPosition, true);
            presenter.initData(currentPosition);
        }
    }

    @Override
    public ImgControl getImgControlBase(int position) {
        ImgControl control = controls.get(position);
        if (control == null) {
            // The control type comes from the data; a position past its end, or a null entry, gets
            // a normal control.
            WrapperUri uri = position < data.getCount() ? data.getData(position) : null;
            control = uri != null && uri.getImgType() == WrapperUri.ImgType_Gif ? new ImgControlGif(this) : new ImgControlNormal(this);
            control.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The inner image view of a normal control gets the same listener, so a tap on the
            // image itself also closes the screen.
            if (control instanceof ImgControlNormal)
                ((ImgControlNormal) control).getImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            controls.put(position, control);
        }
        return control;
    }

    @Override
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public void setPresenter(BigImgPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        requestHelper.clear();
        super.onDestroy();
    }
}
