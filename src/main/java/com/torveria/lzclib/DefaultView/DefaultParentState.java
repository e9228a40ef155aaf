/*
 * Default ParentState that inflates three overlay layouts, for loading, error and empty content,
 * and switches their visibility on changeState. initView must run first: it fills unset texts and
 * colour from resources and finds the child views that bindData, changeState and the progress
 * methods then use without null checks. One Handler drives a loading-text loop every 2000 ms, a
 * 500 ms delayed hide after the fade to Normal, and a 1000 ms lock after each refresh tap.
 * cancelAllAnim runs before Error, Loading and Null so a pending hide from an earlier fade cannot
 * clear the newly shown overlay.
 */
package com.torveria.lzclib.DefaultView;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.R;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.LoadImg;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.ProgressTextView;
import com.torveria.lzclib.ViewInterface.ParentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DefaultParentState implements ParentState {

    protected View loadView;

    protected View netFailLayout;

    protected View nullContentView;

    protected TextView null_textView;

    protected String null_text = null;

    protected TextView loadding_textView;

    protected TextView error_textView;

    protected ImageView error_content_img;

    protected ImageView null_content_img;

    protected TextView netFailRefreshTextView;

    protected TextView nullRefreshTextView;

    protected String error_text = null;

    protected List<String> loadding_list = new ArrayList<>();

    protected Context context;

    /**
     * -11 marks the colour as unset: initRes replaces only that value with the white colour
     * resource, so a colour set before initView is kept.
     */
    protected int state_background = -11;

    protected String netFailRefreshText = null;

    protected String nullRefreshText = null;

    protected int loadingRes = 0;

    protected int errorRes = 0;

    protected int nullRes = 0;

    protected ProgressTextView loadding_progress;

    protected View net_fail_real;

    protected View null_content_real;

    protected View loading_real;

    /**
     * Last state given to changeState; the container click handler reads it so refresh is offered
     * only in Null and Error.
     */
    protected ParentView.Staus staus;

    protected ParentView.ReFreshDataListener reFreshDataListener;

    protected LoadImg loadImg;

    protected Animation animation;

    protected ToNormal toNormal;

    /**
     * Cleared for 1000 ms after each accepted refresh tap so repeated taps are dropped.
     */
    protected boolean canRefrsh = true;

    /**
     * Fills only the texts StringManagerUtil.CheckNull flags, so texts set before initView win
     * over the resource defaults.
     */
    protected void initRes() {
        if (StringManagerUtil.CheckNull(null_text)) {
            null_text = context.getResources().getString(R.string.no_data);
        }
        if (StringManagerUtil.CheckNull(netFailRefreshText)) {
            netFailRefreshText = context.getResources().getString(R.string.net_fail_refresh_text);
        }
        if (StringManagerUtil.CheckNull(nullRefreshText)) {
            nullRefreshText = context.getResources().getString(R.string.null_fail_refresh_text);
        }
        if (StringManagerUtil.CheckNull(error_text)) {
            error_text = context.getResources().getString(R.string.net_fail_text);
        }
        // The resource texts are appended, not substituted, so each initView call adds them again,
        // and a list given through setLoadding_list receives them too.
        loadding_list.addAll(Arrays.asList(context.getResources().getStringArray(R.array.loadding_texts)));
        if (state_background == -11) {
            state_background = ContextCompat.getColor(context, R.color.white);
        }
    }

    /**
     * Must run before bindData, changeState and the progress setters, which dereference the views
     * found here. The three layouts are inflated without being attached; this method does not add
     * them to the container.
     */
    @Override
    public void initView(final Context context, ViewGroup container) {
        this.context = context;
        initRes();
        loadView = LayoutInflater.from(context).inflate(R.layout.load_layout, container, false);
        netFailLayout = LayoutInflater.from(context).inflate(R.layout.netfail_layout, container, false);
        nullContentView = LayoutInflater.from(context).inflate(R.layout._null_content_layout, container, false);
        loadView.setBackgroundColor(state_background);
        netFailLayout.setBackgroundColor(state_background);
        nullContentView.setBackgroundColor(state_background);
        loading_real = loadView.findViewById(R.id.loading_real);
        loadImg = loadView.findViewById(R.id.loadingImg);
        loadding_textView = loadView.findViewById(R.id.loadding_text);
        loadding_progress = (ProgressTextView) loadView.findViewById(R.id.progress_text);
        net_fail_real = netFailLayout.findViewById(R.id.net_fail_real);
        error_textView = netFailLayout.findViewById(R.id.net_faile);
        error_content_img = (ImageView) netFailLayout.findViewById(R.id.error_content_img);
        netFailRefreshTextView = (TextView) netFailLayout.findViewById(R.id.net_faile_refresh_text);
        null_content_real = nullContentView.findViewById(R.id.null_content_real);
        null_textView = nullContentView.findViewById(R.id.null_content);
        null_content_img = (ImageView) nullContentView.findViewById(R.id.null_content_img);
        nullRefreshTextView = (TextView) nullContentView.findViewById(R.id.null_refresh_text);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs only in Null or Error, with a listener set and the lock open.
                // Example: taps at 0 ms and 400 ms call refreshData once; a tap at 1100 ms calls
                // it again.
                if ((staus == ParentView.Staus.Null || staus == ParentView.Staus.Error) && reFreshDataListener != null && canRefrsh) {
                    loadding_progress.reset();
                    reFreshDataListener.refreshData();
                    canRefrsh = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canRefrsh = true;
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Pushes the stored texts and image resources into the inflated views, so it belongs after
     * initView and after any setLoadingRes, setErrorRes or setNullRes. loadding_list must not be
     * empty, since its first entry is shown before the rotation loop starts.
     */
    @Override
    public void bindData(boolean is_show_progress, int centerViewOffY) {
        if (loadingRes != 0) {
            loadImg.setRes(loadingRes);
        }
        error_textView.setText(error_text);
        if (errorRes != 0) {
            error_content_img.setImageResource(errorRes);
        }
        if (nullRes != 0) {
            null_content_img.setImageResource(nullRes);
        }
        nullRefreshTextView.setText(nullRefreshText);
        null_textView.setText(null_text);
        netFailRefreshTextView.setText(netFailRefreshText);
        loadding_textView.setText(loadding_list.get(0));
        // When false the progress text is removed from layout with GONE; otherwise
        // setIsShowSin(false) is applied to it.
        if (!is_show_progress) {
            loadding_progress.setVisibility(View.GONE);
        } else {
            loadding_progress.setIsShowSin(false);
        }
        // centerViewOffY shifts each inner content view vertically; the null checks cover an id
        // missing from a layout or null passed through the setters.
        if (net_fail_real != null) {
            net_fail_real.setTranslationY(centerViewOffY);
        }
        if (null_content_real != null) {
            null_content_real.setTranslationY(centerViewOffY);
        }
        if (loading_real != null) {
            loading_real.setTranslationY(centerViewOffY);
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object, which must have one. Field initializers run at construction, before
     * initView posts to it.
     */
    private Handler handler = new Handler();

    @Override
    public void setRefreshListener(ParentView.ReFreshDataListener refreshListener) {
        reFreshDataListener = refreshListener;

    }

    @Override
    public void onDetached() {
        handler.removeCallbacks(loaddingTextRunnable);
    }

    /**
     * Records the state first so refresh taps see it, then shows the matching overlay and hides
     * the others.
     */
    @Override
    public void changeState(ParentView.Staus s, boolean anim) {
        staus = s;
        if (s == ParentView.Staus.Normal) {
            // Without anim every overlay is hidden at once; with anim the visible ones fade and
            // ToNormal hides them 500 ms later.
            if (!anim) {
                hideallViewCurrent();
            } else {
                hideAllView();
            }
            handler.removeCallbacks(loaddingTextRunnable);
        } else if (s == ParentView.Staus.Error) {
            // Cancelling first stops a fade begun by an earlier Normal from hiding the error
            // overlay when its ToNormal fires.
            cancelAllAnim();
            hideLoadlayout();
            hildNullView();
            showNetFaillayout();
            handler.removeCallbacks(loaddingTextRunnable);
        } else if (s == ParentView.Staus.Loading) {
            // Removing the earlier post first keeps a single rotation loop; the first text change
            // comes 2000 ms later. A pending fade is cancelled as for Error.
            cancelAllAnim();
            DissMissRun();
            hideNetFaillayout();
            hildNullView();
            showLoadlayout();
            handler.postDelayed(loaddingTextRunnable, 2000);
        } else if (s == ParentView.Staus.Null) {
            cancelAllAnim();
            hideNetFaillayout();
            hideLoadlayout();
            ShowNullView();
        }
    }

    /**
     * Maps a state to its inflated overlay; Normal has none and yields null.
     */
    @Override
    public View getStateView(ParentView.Staus staus) {
        View view = null;
        switch (staus) {
            case Null:
                view = nullContentView;
                break;
            case Error:
                view = netFailLayout;
                break;
            case Loading:
                view = loadView;
                break;
            case Normal:
                break;
        }
        return view;
    }

    protected void hideLoadlayout() {
        loadView.setVisibility(View.GONE);
    }

    protected void hildNullView() {
        nullContentView.setVisibility(View.GONE);
    }

    /**
     * Uses INVISIBLE, so the error overlay keeps its layout space, while the other hide methods
     * use GONE.
     */
    protected void hideNetFaillayout() {
        netFailLayout.setVisibility(View.INVISIBLE);
    }

    protected void showLoadlayout() {
        loadView.setVisibility(View.VISIBLE);
    }

    protected void showNetFaillayout() {
        netFailLayout.setVisibility(View.VISIBLE);
    }


    protected void hideallViewCurrent() {
        loadView.setVisibility(View.GONE);
        netFailLayout.setVisibility(View.GONE);
        nullContentView.setVisibility(View.GONE);
    }

    /**
     * Clears old animations, then shares one fade animation among the overlays that are still
     * visible.
     */
    protected void hideAllView() {
        loadView.clearAnimation();
        netFailLayout.clearAnimation();
        nullContentView.clearAnimation();
        // A new Animation is loaded on each call and kept in the field so cancelAllAnim can detach
        // its listener.
        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        if (loadView.getVisibility() == View.VISIBLE) {
            loadView.setAnimation(animation);
        }
        if (netFailLayout.getVisibility() == View.VISIBLE) {
            netFailLayout.setAnimation(animation);
        }
        if (nullContentView.getVisibility() == View.VISIBLE) {
            nullContentView.setAnimation(animation);
        }
        // ToNormal sets all three to GONE 500 ms later, whether or not the fade has ended; the
        // instance is kept so cancelAllAnim can remove that post.
        toNormal = new ToNormal();
        handler.postDelayed(toNormal, 500);
        animation.start();
    }

    public View getLoadView() {
        return loadView;
    }

    /**
     * Setters like this replace the reference only; nothing is inflated or bound again, and later
     * show and hide calls act on the new view.
     */
    public void setLoadView(View loadView) {
        this.loadView = loadView;
    }

    public View getNetFailLayout() {
        return netFailLayout;
    }

    public void setNetFailLayout(View netFailLayout) {
        this.netFailLayout = netFailLayout;
    }

    protected void ShowNullView() {
        nullContentView.setVisibility(View.VISIBLE);
    }

    public String getNull_text() {
        return null_text;
    }

    /**
     * Text setters update the view at once when initView has run; before that the value is only
     * stored, and initRes keeps it.
     */
    public void setNull_text(String null_text) {
        this.null_text = null_text;
        if (null_textView != null) {
            null_textView.setText(null_text);
        }
    }

    public List<String> getLoadding_list() {
        return loadding_list;
    }

    /**
     * Stores the list itself; initRes later appends the resource texts to it, and bindData and the
     * rotation loop read from it.
     */
    public void setLoadding_list(List<String> loadding_list) {
        this.loadding_list = loadding_list;
    }

    public String getError_text() {
        return error_text;
    }

    public void setError_text(String error_text) {
        this.error_text = error_text;
        if (error_textView != null) {
            error_textView.setText(error_text);
        }
    }


    /**
     * Progress methods delegate to the view found in initView and need it to have run; only
     * getCurrentProgress guards, returning 0 before then.
     */
    public void setProgress(int progress) {
        loadding_progress.setCurrentProgressByAnim(progress);
    }

    public void setProgress(int progress, int time) {
        loadding_progress.setCurrentProgressByAnim(progress, time);
    }

    public void setProgressNoAnim(int progress) {
        loadding_progress.setCurrentProgress(progress);
    }

    public void setmaxProgress(int max_progress) {
        loadding_progress.setMax_progress(max_progress);
    }

    public int getCurrentProgress() {
        return loadding_progress != null ? loadding_progress.getCurrent_progress() : 0;
    }

    public void resetProgress() {
        loadding_progress.reset();
    }

    public void DissMissRun() {
        handler.removeCallbacks(loaddingTextRunnable);
    }

    /**
     * Each run shows a random entry and posts itself again, so the text changes every 2000 ms
     * until a removeCallbacks stops it.
     */
    public Runnable loaddingTextRunnable = new Runnable() {
        @Override
        public void run() {
            Random random = new Random();
            // nextInt(size) yields 0 to size-1, for example 0, 1 or 2 with three texts, so the
            // same text can repeat; an empty list makes nextInt throw IllegalArgumentException.
            loadding_textView.setText(loadding_list.get(random.nextInt(loadding_list.size())));
            handler.postDelayed(loaddingTextRunnable, 2000);
        }
    };

    public View getNet_fail_real() {
        return net_fail_real;
    }

    public void setNet_fail_real(View net_fail_real) {
        this.net_fail_real = net_fail_real;
    }

    public View getNull_content_real() {
        return null_content_real;
    }

    public void setNull_content_real(View null_content_real) {
        this.null_content_real = null_content_real;
    }

    public TextView getNetFailRefreshTextView() {
        return netFailRefreshTextView;
    }

    public void setNetFailRefreshTextView(TextView netFailRefreshTextView) {
        this.netFailRefreshTextView = netFailRefreshTextView;
    }

    public TextView getNullRefreshTextView() {
        return nullRefreshTextView;
    }

    public void setNullRefreshTextView(TextView nullRefreshTextView) {
        this.nullRefreshTextView = nullRefreshTextView;
    }

    public String getNetFailRefreshText() {
        return netFailRefreshText;
    }

    public void setNetFailRefreshText(String netFailRefreshText) {
        this.netFailRefreshText = netFailRefreshText;
        if (netFailRefreshTextView != null) {
            netFailRefreshTextView.setText(netFailRefreshText);
        }
    }

    public ProgressTextView getLoadding_progress() {
        return loadding_progress;
    }

    public String getNullRefreshText() {
        return nullRefreshText;
    }

    public void setNullRefreshText(String nullRefreshText) {
        this.nullRefreshText = nullRefreshText;
        if (nullRefreshTextView != null) {
            nullRefreshTextView.setText(nullRefreshText);
        }
    }

    public View getLoading_real() {
        return loading_real;
    }

    public void setLoading_real(View loading_real) {
        this.loading_real = loading_real;
    }

    /**
     * Clears running fades, detaches any listener from the last fade and removes the pending
     * ToNormal. It dereferences all three overlays, so initView must have run.
     */
    public void cancelAllAnim() {
        loadView.clearAnimation();
        netFailLayout.clearAnimation();
        nullContentView.clearAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
        }
        if (toNormal != null) {
            handler.removeCallbacks(toNormal);
        }
    }

    /**
     * Posted by hideAllView to finish the fade by setting each overlay to GONE.
     */
    public class ToNormal implements Runnable {

        @Override
        public void run() {
            loadView.setVisibility(View.GONE);
            netFailLayout.setVisibility(View.GONE);
            nullContentView.setVisibility(View.GONE);
        }
    }

    /**
     * Context used by initRes and for loading the fade; initView overwrites it with its own
     * argument.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Resource ids here are read only in bindData, where 0 leaves the layout's own image, so set
     * them before bindData runs.
     */
    public void setLoadingRes(int loadingRes) {
        this.loadingRes = loadingRes;
    }

    public void setErrorRes(int errorRes) {
        this.errorRes = errorRes;
    }

    public void setNullRes(int nullRes) {
        this.nullRes = nullRes;
    }

    public ImageView getNull_content_img() {
        return null_content_img;
    }

    public ImageView getError_content_img() {
        return error_content_img;
    }

    public LoadImg getLoadImg() {
        return loadImg;
    }
}
