/*
 * Shows a paged feed of circle posts under a header that holds an arc image and the chosen
 * channel's avatar, and fades a title bar in as that header scrolls away. Pages come from a
 * "circle_getList" request keyed by the last loaded circle id and the chosen channel; picking a
 * channel in the popup window updates the header and reloads. A praise tap changes the item at
 * once, sends "circle_setPraise", and undoes the change if the request fails. EventBus messages
 * keep praise and comment counts in step with other screens; the fragment registers in
 * onCreateView and unregisters in onDestroyView. An overlay under the header shows the loading,
 * empty or error state.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.ShowBigImgActivity;
import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.DefaultView.DefaultParentState;
import com.torveria.lzclib.Fragment.RefreshRecycleListFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;
import com.torveria.torveria_teacher.Activity.Circle.DetailCircleActivity;
import com.torveria.torveria_teacher.Adapter.TorveriaCircleAdapter;
import com.torveria.torveria_teacher.Business.EventBusCommitMsg;
import com.torveria.torveria_teacher.Business.EventBusPraiseMsg;
import com.torveria.torveria_teacher.Business.UserCircleViewHolder;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.CircleChannel;
import com.torveria.torveria_teacher.Data.CircleData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ArcImgView;
import com.torveria.torveria_teacher.View.CircleChannelWindow;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TorveriaFragment extends RefreshRecycleListFragment<CircleData> {

    private SimpleDraweeView schoolImg;
    private TorveriaCircleAdapter torveriaCircleAdapter;

    private View circleChannelBottom;
    private View circleChannelTop;
    private View backTop;
    private View circle_title;
    private ArcImgView arcImgView;
    private ParentView messageLayout;
    private View alpha;

    private CircleChannelWindow circleChannelWindow;
    private CircleChannel currentChoiceChannel;

    /**
     * Circle id of the last item after a successful load. GetData sends it as the paging cursor
     * only when isMore is true.
     */
    private String lastId;

    /**
     * Header height measured once in initMyView. The overlay and dim layer sizes subtract it from
     * the screen height.
     */
    private int headViewHeight = 0;

    /**
     * Height read from the "bottomMeasure" argument, which is 0 when the key is absent. It is
     * subtracted from the screen height together with headViewHeight.
     */
    private int bottomMeasure = 0;


    public TorveriaFragment() {
        // Page size. It is sent as the string "10" with each list request.
        REQUEST_COUNT = 10;
    }

    private void refreshPraise(int position, boolean isPraise, String circlePraise) {
        // Adapter positions count the header views, so a list index is shifted first. With one
        // header, list item 0 is adapter position 1.
        position += recyclerView.getHeadCount();
        // Returns null when the row is not laid out, in which case only the data object holds the
        // new praise state.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof UserCircleViewHolder) {
            UserCircleViewHolder userCircleViewHolder = (UserCircleViewHolder) viewHolder;
            userCircleViewHolder.setPraise(isPraise, circlePraise);
        }
    }

    private void refreshCount(int position, int count) {
        // Same header shift as refreshPraise. Only an on-screen UserCircleViewHolder gets the new
        // comment count.
        position += recyclerView.getHeadCount();
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof UserCircleViewHolder) {
            UserCircleViewHolder userCircleViewHolder = (UserCircleViewHolder) viewHolder;
            userCircleViewHolder.setCommentCount(count);
        }
    }

    public void reFreshBackGround() {
        parentView.startload();
    }

    @Override
    public void GetData() {
        // Drops requests still pending for this activity, so an older page's callback cannot run
        // after this request starts.
        ResolveDataHelperLib.cancelAllRequest(getActivity());
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(
                getActivity(), new CircleData(),
                new ParamsBuilder(getActivity()).setVersion("1").setMethod("circle_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {
                onSuccessDo(object);
                // The list area always returns to Normal. The overlay below then reports whether
                // anything was loaded.
                parentView.setstaus(ParentView.Staus.Normal, 1);
                if (recycleListAdapter.getList().size() == 0) {
                    changeMessageMode(ParentView.Staus.Null);
                } else {
                    // Cursor for the next page. For example, with 20 loaded items it is the id of
                    // item 19.
                    lastId = torveriaCircleAdapter.getList().get(torveriaCircleAdapter.getList().size() - 1).getCircleId();
                    // The overlay is hidden 300 ms after the data arrives, not at once.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            changeMessageMode(ParentView.Staus.Normal);
                        }
                    }, 300);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // On failure, items already shown stay. The error overlay appears only when the
                // list is empty.
                onFailDeal();
                parentView.setstaus(ParentView.Staus.Normal, 1);
                if (recycleListAdapter.getList().size() == 0) {
                    changeMessageMode(ParentView.Staus.Error);
                }
            }
        });
        resolveDataHelperLib.setDateType(1);
        // This tag lets a channel change cancel just this request through
        // cancelAllRequest("TorveriaFragment_getCircleList").
        resolveDataHelperLib.setTAG("TorveriaFragment_getCircleList");
        // Arguments in order: token, cursor (null for a first page), page size, and channel id
        // (null when no channel is chosen).
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken()
                , isMore ? lastId : null, REQUEST_COUNT + ""
                , currentChoiceChannel != null ? currentChoiceChannel.getCircleChannelId() : null);
    }

    @Override
    public RecycleListAdapter getAdapter() {
        return torveriaCircleAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_torveria, container, false);

        EventBus.getDefault().register(this);

        torveriaCircleAdapter = new TorveriaCircleAdapter(getActivity());

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        bottomMeasure = getArguments().getInt("bottomMeasure");
        // Order matters. The title and header views must exist before initChannelWindow attaches
        // listeners to them. initMyView picks the default channel before GetData, so the first
        // request already filters by it.
        initView(view);
        initTitleView(view);

        initMyView(view);
        initChannelWindow();
        isMore = false;
        GetData();

        // Paired with onPageEnd in onDestroy.
        StatService.onPageStart(getActivity(), "圈子");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initTitleView(View view) {
        circle_title = view.findViewById(R.id.circle_title);
        // Top padding of one status bar height keeps the title below the status bar. The title
        // starts fully transparent and is faded in by scrolling.
        circle_title.setPadding(0, DeviceUtil.getStatusBarHeight(getActivity()), 0, 0);
        circle_title.setAlpha(0);
        circleChannelTop = view.findViewById(R.id.circle_channel_top);
        showTopChannel(false);
        backTop = view.findViewById(R.id.back_top);
        backTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChoiceSecond();
            }
        });
    }


    private void showTopChannel(boolean status) {
        // INVISIBLE keeps the layout space. Clicks are disabled while the bar is hidden.
        circleChannelTop.setVisibility(status ? View.VISIBLE : View.INVISIBLE);
        circleChannelTop.setClickable(status);

        // Cancels a running fade so the new one starts from a clean state.
        circleChannelTop.clearAnimation();

        Animation howShow = AnimationUtils.loadAnimation(getActivity()
                , status ? R.anim.alpha_show : R.anim.alpha_hide); // 加载动画资源文件
        circleChannelTop.setAnimation(howShow);
        // Fill-after keeps the final alpha of the fade instead of snapping back.
        howShow.setFillAfter(true);
        howShow.start();
    }

    private void changeTitleAlpha(float alpha) {
        // Changes of 0.001 or less are ignored to avoid redundant updates during scrolling. The
        // clamp then keeps alpha within 0..1, so 1.3 becomes 1.
        if (Math.abs(alpha - circle_title.getAlpha()) > 0.001) {
            alpha = alpha > 1 ? 1 : alpha;
            alpha = alpha < 0 ? 0 : alpha;
            circle_title.setAlpha(alpha);
        }
    }

    private void setTitleSpinnerShow(boolean status) {
        // Scroll callbacks can arrive after the fragment is detached, and loading an animation
        // needs the activity.
        if (getActivity() == null)
            return;

        // Starts a fade only when visibility actually changes, so repeated scroll events do not
        // restart it.
        if (circleChannelTop.getVisibility() != (status ? View.VISIBLE : View.INVISIBLE)) {
            showTopChannel(status);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatService.onPageEnd(getActivity(), "圈子");

        // The window is null when the user has no channels.
        if (circleChannelWindow != null)
            circleChannelWindow.dismissWindow();
    }

    private void initMyView(View view) {
        recyclerView = (RecycleView) view.findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Item animations are switched off for the list.
        recyclerView.setItemAnimator(null);

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_scrollview_head2, recyclerView, false);

        // The user's first channel becomes the default. With an empty list the channel stays null
        // and requests send no channel id.
        if (ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getShowCircleChannelList().size() != 0) {
            currentChoiceChannel = ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getShowCircleChannelList().get(0);
        }

        initHeadView(headView);
        initHeadData();

        // measure(0, 0) uses UNSPECIFIED for both sides, so the header's natural height is known
        // before it is attached.
        headView.measure(0, 0);
        headViewHeight = headView.getMeasuredHeight();
        recyclerView.addHeadView(headView, null);
        parentView.setGroupTagReplace(false);


        messageLayout = (ParentView) view.findViewById(R.id.message);
        alpha = view.findViewById(R.id.alpha);

        // The list area stays Normal while the separate overlay shows Loading.
        parentView.setstaus(ParentView.Staus.Normal, 1);

        initMessageLayout();
        changeMessageMode(ParentView.Staus.Loading);

        initRecycleViewListener();
    }

    private void initMessageLayout() {
        messageLayout.setCanScroll(false);

        ((DefaultParentState) messageLayout.getParentState()).setNull_text("暂无内容！");
        ((DefaultParentState) messageLayout.getParentState()).setNetFailRefreshText("下拉刷新");
        ((DefaultParentState) messageLayout.getParentState()).setNullRefreshText("下拉刷新");

        // Touch handling here is set on the overlay's ParentView.
        messageLayout.setDisAllTouch(true);


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageLayout.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The overlay fills the screen below the header and above the bottom area. For example,
        // 1920 − 150 − 600 = 1170 px.
        lp.height = ScreenData.heightPX - bottomMeasure - headViewHeight;
        messageLayout.setLayoutParams(lp);

        changeAlphaHeight(0);
    }

    /**
     * Dim layer height is the overlay height plus how far the header has scrolled. With a 1170 px
     * base, a 300 px scroll gives 1470 px.
     */
    private void changeAlphaHeight(int change) {
        FrameLayout.LayoutParams lpA = (FrameLayout.LayoutParams) alpha.getLayoutParams();
        lpA.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lpA.height = ScreenData.heightPX - bottomMeasure - headViewHeight + change;
        alpha.setLayoutParams(lpA);
    }

    private void changeMessageMode(ParentView.Staus staus) {
        // Normal hides the overlay. Error, Null and Loading show it in that state, and any other
        // state leaves it unchanged.
        if (staus == ParentView.Staus.Normal) {
            messageLayout.setVisibility(View.GONE);
        } else if (staus == ParentView.Staus.Error) {
            messageLayout.setVisibility(View.VISIBLE);
            messageLayout.setstaus(ParentView.Staus.Error);
        } else if (staus == ParentView.Staus.Null) {
            messageLayout.setVisibility(View.VISIBLE);
            messageLayout.setstaus(ParentView.Staus.Null);
        } else if (staus == ParentView.Staus.Loading) {
            messageLayout.setVisibility(View.VISIBLE);
            messageLayout.setstaus(ParentView.Staus.Loading);
        }
    }

    private void initRecycleViewListener(){
        torveriaCircleAdapter.setOnPraiseClickListener(new TorveriaCircleAdapter.OnPraiseClickListener() {
            @Override
            public void praise(int position) {
                // position is a list index without headers; refreshPraise adds the header offset
                // itself.
                CircleData circleData = torveriaCircleAdapter.getList().get(position);
                // The flag is toggled first. The count then moves by +1 if the item is now praised
                // and −1 otherwise, so "5" becomes "6" on praise. A non-numeric count text is left
                // as is.
                circleData.setHavePraise(!circleData.isHavePraise());
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise())) {
                    circleData.setCirclePraise(Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1) + "");
                }
                refreshPraise(position, circleData.isHavePraise(), circleData.getCirclePraise());
                // Sends the new state. praiseEvent reverses this change if the request fails.
                praiseEvent(getActivity(), circleData.getCircleId(), circleData.isHavePraise(), circleData,position);
            }
        });

        recyclerView.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position indexes the data list. The detail screen receives the item
                // and that position.
                CircleData circleData = torveriaCircleAdapter.getList().get(position);

                Intent intent = new Intent();
                intent.setClass(getActivity(), DetailCircleActivity.class);
                intent.putExtra("data", circleData);
                intent.putExtra("position", position);
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int position) {
            }

            @Override
            public void onFootClick(View view, int position) {
            }
        });

        parentView.setOnPullListener(new RefreshScrollParentViewBase.OnPullListener() {
            @Override
            public void onPull(int scrollY) {
                // Pull-down scales the arc image only for 0 ≤ scrollY < 100 dp. With density 3 and
                // scrollY 150, change is 0.5 and the ratio is 1.25. Beyond 100 dp the last ratio
                // stays.
                if (Math.abs(scrollY) < ScreenData.density * 100 && scrollY >= 0) {
                    float change = scrollY / (ScreenData.density * 100);
                    arcImgView.setImgRatio(1 + change * 0.5f);
                }
                // The overlay follows the pull distance so it moves with the header.
                messageLayout.setTranslationY(scrollY);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int startHeight = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (startHeight == -1) {
                    startHeight = recyclerView.computeVerticalScrollOffset();
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                View firstView = layoutManager.findViewByPosition(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());

                // only react while the header is the first visible item
                if (firstView == null || TorveriaFragment.this.recyclerView.getHeadViewList().indexOf(firstView) == -1) {
                    return;
                }

                // dyAbs is how far the header has scrolled up. totalLength is the arc image height
                // minus 100 dp. With a 900 px image and density 3 it is 600. dyAbs 150 gives
                // percent 0.75 and title alpha 0.25.
                int dyAbs = Math.abs(firstView.getTop());
                int totalLength = (int) (arcImgView.getHeight() - 100 * ScreenData.density);
                if (dyAbs < totalLength) {
                    float percent = (float) (totalLength - dyAbs) / totalLength;
                    changeTitleAlpha(1 - percent);
                    setTitleSpinnerShow(false);
                    changeAlphaHeight(dyAbs);
                } else {
                    setTitleSpinnerShow(true);
                    changeTitleAlpha(1);
                    changeAlphaHeight(totalLength);
                }
            }
        });
    }

    private void praiseEvent(Context context,String circleId, boolean isPraise, final CircleData circleData, final int position) {
        // Cancels any request still tagged "praise" before sending the new one.
        ResolveDataHelperLib.cancelAllRequest("praise");
        RequestParams requestParams = new ParamsBuilder(context).
                setVersion("1").setMethod("circle_setPraise").build();

        requestParams.put("token", ApplicationData.getUserWrapper().getToken());
        requestParams.put("circleId", circleId);
        // The server gets "1" for praise and "2" for removing praise.
        requestParams.put("isPraise", isPraise ? "1" : "2");

        // Built with the application context and no parse target; the success callback does
        // nothing.
        ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib =
                new ResolveDataHelperNoAlertLib(context.getApplicationContext(), null, requestParams);
        resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object object) {

            }

            @Override
            public void onFail(String errorMsg) {
                // roll back the optimistic praise change
                circleData.setHavePraise(!circleData.isHavePraise());
                // The rollback toggles the flag back and applies ±1 by the restored flag. For
                // example, "6" praised becomes "5" unpraised.
                if (StringManagerUtil.VerifyNumber(circleData.getCirclePraise())) {
                    circleData.setCirclePraise(Integer.valueOf(circleData.getCirclePraise()) + (circleData.isHavePraise() ? 1 : -1) + "");
                }
                refreshPraise(position, circleData.isHavePraise(), circleData.getCirclePraise());
            }
        });
        resolveDataHelperNoAlertLib.setTAG("praise");
        resolveDataHelperNoAlertLib.StartGetData();
    }

    private void initHeadView(View convertView) {

        arcImgView = (ArcImgView) convertView.findViewById(R.id.arcImgView);
        schoolImg = (SimpleDraweeView) convertView.findViewById(R.id.school_head);
        circleChannelBottom = convertView.findViewById(R.id.circle_channel_bottom);
    }

    private void initChannelWindow() {
        // Channel names in list order, so a popup index maps directly to
        // getShowCircleChannelList().get(index).
        String[] textArray = new String[ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getShowCircleChannelList().size()];

        for (int i = 0; i < ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getShowCircleChannelList().size(); i++) {
            CircleChannel circleChannel = ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getShowCircleChannelList().get(i);
            textArray[i] = circleChannel.getCircleChannelName();
        }

        // With no channels, no click listeners are set and circleChannelWindow stays null, so the
        // channel views do nothing.
        if (textArray.length != 0) {

            circleChannelTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (circleChannelWindow != null)
                        circleChannelWindow.showPopWindow(view);
                }
            });
            circleChannelBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (circleChannelWindow != null)
                        circleChannelWindow.showPopWindow(view);
                }
            });

            // The window gets both the top-bar and header channel views.
            circleChannelWindow = new CircleChannelWindow(getActivity(), textArray,
                    new View[]{circleChannelTop, circleChannelBottom});
            circleChannelWindow.setOnChoiceListener(new CircleChannelWindow.onChoiceListener() {
                @Override
                public void onChoice(int position) {
                    CircleChannel circleChannel = ApplicationData.getUserWrapper().getUser().getUserExtraMsg().
                            getShowCircleChannelList().get(position);
                    // Reference comparison: choosing the already chosen channel does nothing.
                    if (circleChannel != currentChoiceChannel) {
                        currentChoiceChannel = circleChannel;
                        // The header avatar is updated and only the tagged list request is
                        // cancelled. GetData runs directly if the parent view is already loading;
                        // otherwise startload begins a new load.
                        initHeadData();
                        ResolveDataHelperLib.cancelAllRequest("TorveriaFragment_getCircleList");
                        if (parentView.checkIsLoadingState()) {
                            GetData();
                        } else {
                            parentView.startload();
                        }
                    }
                }

                @Override
                public void onShowPopupWindow() {
                    // The dim layer is visible only while the popup is showing.
                    showAlpha(true);
                }

                @Override
                public void onDismiss() {
                    showAlpha(false);
                }
            });
        }
    }

    private void showAlpha(boolean status) {
        // GONE when hidden. The fade keeps its final alpha through fill-after.
        alpha.setVisibility(status ? View.VISIBLE : View.GONE);

        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), status ? R.anim.alpha_show : R.anim.alpha_hide); // 加载动画资源文件
        alpha.setAnimation(operatingAnim);
        operatingAnim.setFillAfter(true);
        operatingAnim.start();
    }

    private void initHeadData() {
        // On API 21 and above the avatar is drawn as a circle with a white border of 1 dp, in
        // pixels scaled by density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
            roundingParams.setBorder(Color.WHITE, 1.0f * ScreenData.density);
            roundingParams.setRoundAsCircle(true);
            schoolImg.getHierarchy().setRoundingParams(roundingParams);
        }

        // Loads the image only when a channel is chosen, at the sizes set by the dimension
        // resources.
        if (currentChoiceChannel != null)
            FunUntil.loadImg((int) getResources().getDimension(R.dimen.school_img_width),
                    (int) getResources().getDimension(R.dimen.school_img_height),
                    schoolImg, currentChoiceChannel.getCircleChannelImg());

        // This method runs again on every channel change, replacing the listener. The click reads
        // currentChoiceChannel at click time.
        schoolImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a channel or image address, a click does nothing.
                if (currentChoiceChannel == null || StringManagerUtil.CheckNull(currentChoiceChannel.getCircleChannelImg())) {
                    return;
                }
                BigImgShowData bigImgShowData = new BigImgShowData();
                bigImgShowData.setWrapperUri(new WrapperUri.Builder().
                        setUri(Uri.parse(currentChoiceChannel.getCircleChannelImg()))
                        .setMessageUri(new BigImgShowData.MessageUri(schoolImg)).build());
                ShowBigImgActivity.showBigImg(getActivity(), bigImgShowData);
            }
        });
    }

    /**
     * Smooth-scrolls to the top only when there are items and the parent view is in Normal state.
     * The title's back-to-top view calls it.
     */
    public void onChoiceSecond() {
        if (recyclerView != null && recycleListAdapter != null) {
            if (recycleListAdapter.getList().size() != 0
                    && parentView.getStaus() == ParentView.Staus.Normal)
                recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Same conditions as onChoiceSecond, but jumps to the top without animation.
     */
    public void onChoiceCurrent() {
        if (recyclerView != null && recycleListAdapter != null) {
            if (recycleListAdapter.getList().size() != 0
                    && parentView.getStaus() == ParentView.Staus.Normal)
                recyclerView.scrollToPosition(0);
        }
    }


    /**
     * Praise changes made elsewhere are delivered on the main thread. Every item with the same
     * circle id stores them, and its row is redrawn if visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusPraiseMsg msg) {
        for (CircleData circleData : torveriaCircleAdapter.getList()) {
            if (StringManagerUtil.equal(circleData.getCircleId(), msg.id)) {
                circleData.setHavePraise(msg.isPraise);
                circleData.setCirclePraise(msg.count);
                // The list index is passed on, and refreshPraise adds the header offset.
                refreshPraise(torveriaCircleAdapter.getList().indexOf(circleData), msg.isPraise, msg.count);
            }
        }
    }

    /**
     * Comment-count changes posted elsewhere arrive on the main thread. Each item with the same
     * circle id stores the new count and redraws its row if visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusCommitMsg msg) {
        for (CircleData circleData : torveriaCircleAdapter.getList()) {
            if (StringManagerUtil.equal(circleData.getCircleId(), msg.id)) {
                circleData.setCircleComment(msg.count);
                refreshCount(torveriaCircleAdapter.getList().indexOf(circleData), msg.count);
            }
        }
    }

    public static void sendPraise(String id, boolean isPraise, String count) {
        // Posts to the default bus. Every registered subscriber, this fragment included, gets it
        // on the main thread.
        EventBus.getDefault().post(new EventBusPraiseMsg(isPraise, count, id));
    }

    public static void sendComment(String id, int count) {
        // Posts a comment-count change to the default bus, which delivers it to
        // onMessageEvent(EventBusCommitMsg).
        EventBus.getDefault().post(new EventBusCommitMsg(count, id));
    }

}
