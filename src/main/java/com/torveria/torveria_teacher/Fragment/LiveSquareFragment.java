/*
 * Builds a live-streaming square screen with a looping recommendation banner and three two-column
 * grid sections: followed rooms, rooms, and replays. Each section has a header and a footer that
 * opens a full list. GetData resets a shared success counter and starts four tagged requests. Each
 * success callback fills or hides its section and bumps the counter, and the fourth success
 * switches the refresh parent to Normal. A filter menu switches choiceOrientation between "2" and
 * "1", cancels the four tags and reloads. EventBus attention messages patch follow flags in both
 * room lists.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Adapter.RecycleListAdapter;
import com.torveria.lzclib.Adapter.RecycleViewHeadAdapter;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.LoopViewPager;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.lzclib.View.RefreshNestScrollParentView;
import com.torveria.lzclib.View.RefreshScrollParentViewBase;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeListActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeNotLiveActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeWatchActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayListActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayWatchActivity;
import com.torveria.torveria_teacher.Adapter.ImgLoopAdapter;
import com.torveria.torveria_teacher.Adapter.LiveHomeListAdapter;
import com.torveria.torveria_teacher.Adapter.LiveReplayListAdapter;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveRecommendData;
import com.torveria.torveria_teacher.Data.LiveReplayDetail;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FitHeadRecycleItemDecoration;
import com.torveria.torveria_teacher.View.LiveFilterView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveSquareFragment extends Fragment {

    /**
     * Overlay shown while the filter menu is open; touching it closes the menu instead of reaching
     * the content below.
     */
    private View alpha;
    private LiveFilterView liveFilterView;
    private LoopViewPager loopViewPager;
    private NestedScrollView scroll_view;
    private View fit_loop;
    /**
     * Refresh container whose status (Loading, Normal, Error) and completeLoad calls drive the
     * loading UI for all four requests together.
     */
    private RefreshNestScrollParentView parentview;
    private RecycleView liveattention;
    private RecycleView livereplay;
    private RecycleView livehome;

    private LiveReplayListAdapter liveReplayListAdapter;
    private LiveHomeListAdapter liveHomeListAdapter;
    /**
     * A second instance of the room adapter, backing the followed section with its own list
     * separate from liveHomeListAdapter.
     */
    private LiveHomeListAdapter liveHomeAttentionListAdapter;
    private ImgLoopAdapter imgLoopAdapter;
    /**
     * Reassigned on every initRecycle call, so after initAdapter it holds the decoration of the
     * last list set up, the replay grid.
     */
    private FitHeadRecycleItemDecoration fitHeadRecycleItemDecoration;
    private LayoutInflater inflate;
    /**
     * Reset to 0 by GetData and incremented only by success callbacks; loading ends only when it
     * equals SucceedCountMax exactly, so one failure leaves it short until the next GetData.
     */
    private int succeedCount = 0;
    // number of requests that must succeed before the page leaves the loading state
    private static final int SucceedCountMax = 4;
    /**
     * headStr, footStr and headRes are indexed by section position 0 to 2, in the same order as
     * recycleViewList: followed, rooms, replays.
     */
    private String[] headStr;
    private String[] footStr;
    private int[] headRes;
    /**
     * Paired by index with recycleViewList; initAdapter passes element i of each to initRecycle.
     */
    private List<RecycleListAdapter> recycleListAdapterList;
    private List<RecycleView> recycleViewList;
    private List<View.OnClickListener> listeners;
    /**
     * Filter value sent with the room and replay requests and to the "more" screens; "2" selects
     * adapter mode 1 and the first label of each pair, any other value mode 0.
     */
    private String choiceOrientation="2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_square, container, false);

        // Registered once per created view and unregistered in onDestroyView, so a recreated view
        // registers again without a duplicate.
        EventBus.getDefault().register(this);

        inflate = inflater;
        recycleViewList=new ArrayList<>();
        recycleListAdapterList=new ArrayList<>();
        // Order matters: initView fills recycleViewList, initAdapter reads it by index, and
        // GetData runs last so its callbacks find adapters and head/foot views already in place.
        initView(view);
        initParent();
        initAdapter();
        GetData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Matches the register in onCreateView so the fragment stops receiving attention events
        // once its views are gone.
        EventBus.getDefault().unregister(this);
    }

    private void initView(View view){
        loopViewPager= (LoopViewPager) view.findViewById(R.id.loop);
        fit_loop= view.findViewById(R.id.fit_loop);
        imgLoopAdapter =new ImgLoopAdapter(getActivity());
        loopViewPager.initData(imgLoopAdapter);
        scroll_view= (NestedScrollView) view.findViewById(R.id.scroll_view);
        parentview= (RefreshNestScrollParentView) view.findViewById(R.id.parent_live_square_view);
        livereplay= (RecycleView) view.findViewById(R.id.live_replay);
        livehome= (RecycleView) view.findViewById(R.id.live_home);
        liveattention= (RecycleView) view.findViewById(R.id.live_attention);
        // The banner's inner pager is given the refresh parent and the outer scroll view, linking
        // its horizontal swipes to those two containers.
        loopViewPager.getViewPager().setRefreshScrollParentViewBase(parentview);
        loopViewPager.getViewPager().addConflictView(scroll_view);
        imgLoopAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's current recommendation list; type 0 is a room
                // and any other type is a replay.
                LiveRecommendData liveRecommendData = imgLoopAdapter.getLiveRecommendDataList().get(i);
                if(liveRecommendData.getType()==0){
                    Intent intent=new Intent();
                    // A room that is live opens the watch screen, otherwise the not-live screen;
                    // both get the detail under "bean", the same routing used by the room and
                    // followed grids.
                    if(liveRecommendData.getLiveHomeDetail().getLiveHome().isLive()){
                        intent.setClass(getActivity(),LiveHomeWatchActivity.class);
                    }else {
                        intent.setClass(getActivity(),LiveHomeNotLiveActivity.class);
                    }
                    intent.putExtra("bean", liveRecommendData.getLiveHomeDetail());
                    startActivity(intent);
                }else {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), LiveReplayWatchActivity.class);
                    intent.putExtra("bean", liveRecommendData.getLiveReplayDetail());
                    startActivity(intent);
                }
            }
        });

        alpha= view.findViewById(R.id.alpha);
        liveFilterView = (LiveFilterView) view.findViewById(R.id.live_filter);
        // Three icons paired by index with the live_filter strings; the clicked index reaches
        // onMenuItemClick below.
        liveFilterView.init(new int[]{R.drawable.live_fliter1,R.drawable.live_filter2,R.drawable.live_filter3}, getResources().getStringArray(R.array.live_filter));
        alpha.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The touch is consumed only while the menu is shown, and closes it; returning
                // false otherwise lets touches pass through the overlay.
                if(isShowFilter){
                    liveFilterView.hide();
                    return true;
                }
                return false;
            }
        });
        // This order must match recycleListAdapterList, the head/foot string arrays, headRes and
        // listeners, which are all read by the same index.
        recycleViewList.add(liveattention);
        recycleViewList.add(livehome);
        recycleViewList.add(livereplay);

        for (RecycleView recycleView : recycleViewList) {
            // With nested scrolling off, and canScrollVertically false in initRecycle, each grid
            // lays out fully and only the outer scroll view scrolls.
            recycleView.setNestedScrollingEnabled(false);
            recycleView.setHasFixedSize(true);
        }


        liveFilterView.setOnMenuItemClickListener(new LiveFilterView.onMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int i) {
                // Item 0 toggles the menu; items 1 and 2 pick orientation "2" or "1", close the
                // menu and reload every section.
                switch (i){
                    case 0:
                        if(liveFilterView.isShow()){
                            liveFilterView.hide();
                        }else {
                            liveFilterView.show();
                        }
                        break;
                    case 1:
                        choiceOrientation="2";
                        liveFilterView.hide();
                        // Requests still in flight under the four tags used by the request methods
                        // are cancelled before the reload starts.
                        ResolveDataHelperLib.cancelAllRequest("liveSquare1");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare2");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare3");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare4");
                        // If the parent is already in its loading state the data is fetched
                        // directly; otherwise the parent's own startload is invoked.
                        if(parentview.checkIsLoadingState()){
                            GetData();
                        }else {
                            parentview.startload();
                        }
                        break;
                    case 2:
                        choiceOrientation="1";
                        liveFilterView.hide();
                        ResolveDataHelperLib.cancelAllRequest("liveSquare1");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare2");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare3");
                        ResolveDataHelperLib.cancelAllRequest("liveSquare4");
                        if(parentview.checkIsLoadingState()){
                            GetData();
                        }else {
                            parentview.startload();
                        }
                        break;
                }
            }

            @Override
            public void onStateChange(boolean show) {
                // Acts only on a real change, so the overlay fade is not replayed when the menu
                // reports the same state twice.
                if(show!=isShowFilter){
                    isShowFilter=show;
                    showAlpha(isShowFilter);
                }
            }
        });

        livehome.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent=new Intent();
                // The clicked position indexes the adapter list directly; live rooms go to the
                // watch screen, others to the not-live screen.
                if(liveHomeListAdapter.getList().get(i).getLiveHome().isLive()){
                    intent.setClass(getActivity(),LiveHomeWatchActivity.class);
                }else {
                    intent.setClass(getActivity(),LiveHomeNotLiveActivity.class);
                }
                intent.putExtra("bean",liveHomeListAdapter.getList().get(i));
                startActivity(intent);
            }

            // Header and footer taps are ignored here; the footer's own listener from
            // createFootView opens the full list.
            @Override
            public void onHeadClick(View view, int i) {

            }

            @Override
            public void onFootClick(View view, int i) {

            }
        });
        livereplay.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), LiveReplayWatchActivity.class);
                // Replays always open the replay watch screen, with the clicked detail passed
                // under "bean".
                intent.putExtra("bean",liveReplayListAdapter.getList().get(i));
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int i) {

            }

            @Override
            public void onFootClick(View view, int i) {

            }
        });
        liveattention.setItemClickListener(new RecycleViewHeadAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                Intent intent=new Intent();
                // Same routing as the room grid, but read from the followed-rooms adapter.
                if(liveHomeAttentionListAdapter.getList().get(i).getLiveHome().isLive()){
                    intent.setClass(getActivity(),LiveHomeWatchActivity.class);
                }else {
                    intent.setClass(getActivity(),LiveHomeNotLiveActivity.class);
                }
                intent.putExtra("bean",liveHomeAttentionListAdapter.getList().get(i));
                startActivity(intent);
            }

            @Override
            public void onHeadClick(View view, int i) {

            }

            @Override
            public void onFootClick(View view, int i) {

            }
        });
    }

    /**
     * Loads the followed rooms under tag "liveSquare1"; unlike the room and replay requests it
     * does not send choiceOrientation.
     */
    private void requestAttention(){
        ResolveDataHelperLib resolveDataHelperLibAttention =new ResolveDataHelperLib(getActivity(), new LiveHomeDetail(),
                new ParamsBuilder(getActivity()).setMethod("live_home_getList").build());
        resolveDataHelperLibAttention.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object ob) {
                // The result is cast to a room-detail list; an empty list hides the section
                // instead of clearing the adapter.
                List<LiveHomeDetail> liveHomes= (List<LiveHomeDetail>) ob;
                if(liveHomes.size()==0){
                    liveattention.setVisibility(View.GONE);
                }else {
                    liveattention.setVisibility(View.VISIBLE);

                    liveHomeAttentionListAdapter.getList().clear();
                    liveHomeAttentionListAdapter.getList().addAll(liveHomes);
                    liveHomeAttentionListAdapter.notifyDataSetChanged();
                }
                // Counted even when the list is empty, so an empty section still lets loading
                // finish; for example, successes in any order take the count 1, 2, 3, 4 and only
                // the fourth switches the parent to Normal.
                ++succeedCount;
                if(succeedCount==SucceedCountMax){
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String Msg) {
                // A failure never touches succeedCount. It reports a failed load, and the status
                // becomes Error only if it is still Loading, so a failed refresh of a page already
                // shown keeps its status.
                parentview.completeLoad(false);
                if(parentview.getStaus()== ParentView.Staus.Loading){
                    parentview.setstaus(ParentView.Staus.Error);
                }
                liveattention.setVisibility(View.GONE);
            }
        });
        resolveDataHelperLibAttention.setUrlType(1);
        resolveDataHelperLibAttention.setDateType(1);
        resolveDataHelperLibAttention.setTAG("liveSquare1");
        resolveDataHelperLibAttention.setRequestFlag(1);
        // The token comes from the current user in ApplicationData; the remaining positional
        // arguments are interpreted by ResolveDataHelperLib.
        resolveDataHelperLibAttention.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),"0","2",null,"2",null,null);
    }

    /**
     * Loads the room section under tag "liveSquare2", filtered by the current choiceOrientation.
     */
    private void requestLiveHome(){
        ResolveDataHelperLib resolveDataHelperLibHome =new ResolveDataHelperLib(getActivity(), new LiveHomeDetail(),
                new ParamsBuilder(getActivity()).setMethod("live_home_getList").build());
        resolveDataHelperLibHome.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object ob) {
                List<LiveHomeDetail> liveHomes= (List<LiveHomeDetail>) ob;
                if(liveHomes.size()==0){
                    livehome.setVisibility(View.GONE);
                }else {
                    // Header and footer labels follow the filter; both views exist from
                    // initRecycle, and the change helpers read the first one of each.
                    changeHeadViewText(livehome,StringManagerUtil.equal(choiceOrientation,"2")?"教学推荐":"赛事推荐");
                    changeFootViewText(livehome,StringManagerUtil.equal(choiceOrientation,"2")?"更多教学":"更多赛事");
                    livehome.setVisibility(View.VISIBLE);
                    liveHomeListAdapter.getList().clear();
                    liveHomeListAdapter.getList().addAll(liveHomes);
                    // Orientation "2" gives mode 1 and "1" gives mode 0; the replay section
                    // applies the same rule.
                    liveHomeListAdapter.setMode(StringManagerUtil.equal(choiceOrientation,"2")? 1: 0);
                    liveHomeListAdapter.notifyDataSetChanged();
                }
                ++succeedCount;
                if(succeedCount==SucceedCountMax){
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String Msg) {
                parentview.completeLoad(false);
                if(parentview.getStaus()== ParentView.Staus.Loading){
                    parentview.setstaus(ParentView.Staus.Error);
                }
                livehome.setVisibility(View.GONE);
            }
        });
        resolveDataHelperLibHome.setUrlType(1);
        resolveDataHelperLibHome.setDateType(1);
        resolveDataHelperLibHome.setRequestFlag(1);
        resolveDataHelperLibHome.setTAG("liveSquare2");
        // choiceOrientation is passed here, so changing the filter changes which rooms come back.
        resolveDataHelperLibHome.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),"0","4",choiceOrientation,"0",null,null);
    }

    /**
     * Loads replays under tag "liveSquare3", also filtered by choiceOrientation.
     */
    private void requestLiveReplay(){
        ResolveDataHelperLib resolveDataHelperLibReplay =new ResolveDataHelperLib(getActivity(), new LiveReplayDetail(),
                new ParamsBuilder(getActivity()).setMethod("live_replay_getList").build());
        resolveDataHelperLibReplay.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object ob) {
                List<LiveReplayDetail> liveReplayDetailList= (List<LiveReplayDetail>) ob;
                if(liveReplayDetailList.size()==0){
                    livereplay.setVisibility(View.GONE);
                }else {
                    livereplay.setVisibility(View.VISIBLE);
                    liveReplayListAdapter.getList().clear();
                    liveReplayListAdapter.getList().addAll(liveReplayDetailList);
                    liveReplayListAdapter.setMode(StringManagerUtil.equal(choiceOrientation,"2")? 1: 0);
                    liveReplayListAdapter.notifyDataSetChanged();
                }
                ++succeedCount;
                if(succeedCount==SucceedCountMax){
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String Msg) {
                parentview.completeLoad(false);
                if(parentview.getStaus()== ParentView.Staus.Loading){
                    parentview.setstaus(ParentView.Staus.Error);
                }
                livereplay.setVisibility(View.GONE);
            }
        });
        resolveDataHelperLibReplay.setUrlType(1);
        resolveDataHelperLibReplay.setDateType(1);
        resolveDataHelperLibReplay.setRequestFlag(1);
        resolveDataHelperLibReplay.setTAG("liveSquare3");
        // Passes one more trailing null than the room request; the replay method's parameters are
        // defined by ResolveDataHelperLib.
        resolveDataHelperLibReplay.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),"0","4",choiceOrientation,"0",null,null,null);
    }

    /**
     * Resets the counter before issuing the four requests, so earlier successes never count toward
     * a new load.
     */
    private void GetData(){
        succeedCount=0;
        requestAttention();
        requestLiveHome();
        requestLiveReplay();
        requestHead();
    }

    /**
     * Loads the banner under tag "liveSquare4", sending only the token and leaving the request
     * flag unset.
     */
    private void requestHead(){
        ResolveDataHelperLib resolveDataHelperLib =new ResolveDataHelperLib(getActivity(), new LiveRecommendData(),
                new ParamsBuilder(getActivity()).setMethod("live_recommend_getList").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object ob) {
                List<LiveRecommendData> liveRecommendDataList= (List<LiveRecommendData>) ob;
                if(liveRecommendDataList.size()==0){
                    // fit_loop is shown and hidden together with the pager in every branch, here
                    // and in onFail.
                    loopViewPager.setVisibility(View.GONE);
                    fit_loop.setVisibility(View.GONE);
                }else {
                    fit_loop.setVisibility(View.VISIBLE);
                    loopViewPager.setVisibility(View.VISIBLE);
                    imgLoopAdapter.setLiveRecommendDataList(liveRecommendDataList);
                    // The adapter's list is replaced first, then the pager is told to rebuild from
                    // it.
                    loopViewPager.invalidateData();
                }
                ++succeedCount;
                if(succeedCount==SucceedCountMax){
                    parentview.setstaus(ParentView.Staus.Normal);
                    parentview.completeLoad(true);
                }
            }

            @Override
            public void onFail(String Msg) {
                parentview.completeLoad(false);
                if(parentview.getStaus()== ParentView.Staus.Loading){
                    parentview.setstaus(ParentView.Staus.Error);
                }
                fit_loop.setVisibility(View.GONE);
                loopViewPager.setVisibility(View.GONE);
            }
        });

        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.setTAG("liveSquare4");
        resolveDataHelperLib.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
    }

    private void initParent(){
        // Two reload entry points: refreshData first sets Loading, so later failures can turn it
        // to Error, while the center refresh leaves the status unchanged.
        parentview.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentview.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });
        parentview.setOnCenterReFreshListener(new RefreshScrollParentViewBase.onCenterReFreshListener() {
            @Override
            public void onCenterReFresh() {
                GetData();
            }
        });
    }

    /**
     * Requires initView first, since it reads recycleViewList by index; it builds the three
     * adapters, labels and footer actions, then configures each grid.
     */
    private void initAdapter(){
        liveReplayListAdapter =new LiveReplayListAdapter(getActivity());

        liveHomeListAdapter =new LiveHomeListAdapter(getActivity());

        liveHomeAttentionListAdapter =new LiveHomeListAdapter(getActivity());

        // Same order as recycleViewList: followed rooms, rooms, replays.
        recycleListAdapterList.add(liveHomeAttentionListAdapter);
        recycleListAdapterList.add(liveHomeListAdapter);
        recycleListAdapterList.add(liveReplayListAdapter);
        headStr = getResources().getStringArray(R.array.live_square_head);
        footStr = getResources().getStringArray(R.array.live_square_foot);
        listeners=new ArrayList<>();
        // Footer actions by index. Index 0 opens followed rooms. Index 1 opens all rooms and index
        // 2 all replays, each reading choiceOrientation at click time, so they follow the current
        // filter.
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveHomeListActivity.startAttentionLiveHome(getActivity());
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveHomeListActivity.startAllLiveHome(getActivity(),choiceOrientation);
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveReplayListActivity.startAllLiveReplay(getActivity(),choiceOrientation);
            }
        });

        // Header icons, one per section in the same index order.
        headRes = new int[]{R.drawable.live_square_tag1, R.drawable.live_square_tag2, R.drawable.live_square_tag3};

        // The bound 3 matches the three lists, adapters and listeners; the head and foot string
        // arrays must hold at least three entries.
        for (int i = 0; i < 3; i++) {
            initRecycle(recycleViewList.get(i), i,recycleListAdapterList.get(i));
        }
    }

    /**
     * Inflated against the grid as parent without attaching, so layout params fit the grid while
     * the grid adds the view itself as a header.
     */
    private View createHeadView(String text, int imgRes,RecycleView recycleView) {
        View head_view = inflate.inflate(R.layout.item_live_square_list_head, recycleView, false);
        ImageView imageView  = (ImageView) head_view.findViewById(R.id.live_square_tag_img);
        TextView textName= (TextView) head_view.findViewById(R.id.live_square_tag_name);
        imageView.setImageResource(imgRes);
        textName.setText(text);
        return head_view;
    }

    private void changeHeadViewText(RecycleView recycleView, String str){
        // Relies on initRecycle having added exactly one header, read here as the first entry.
        View head_view = recycleView.getHeadViewList().get(0);
        TextView textName= (TextView) head_view.findViewById(R.id.live_square_tag_name);
        textName.setText(str);
    }

    private View createFootView(String text, View.OnClickListener onClickListener,RecycleView recycleView) {
        View foot_view = inflate.inflate(R.layout.item_live_square_list_bottom, recycleView, false);
        TextView tv = (TextView) foot_view.findViewById(R.id.live_square_bottom_text);
        tv.setText(text);
        foot_view.setOnClickListener(onClickListener);
        return foot_view;
    }

    private void changeFootViewText(RecycleView recycleView , String str){
        // Likewise reads the single footer added by initRecycle.
        View foot_view = recycleView.getFootViewList().get(0);
        TextView tv = (TextView) foot_view.findViewById(R.id.live_square_bottom_text);
        tv.setText(str);
    }

    private void initRecycle(RecycleView recycleView, int pos, RecycleListAdapter recycleListAdapter){
        // Two columns; disabling vertical scrolling keeps each grid from scrolling inside the
        // outer NestedScrollView.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2,GridLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recycleView.setLayoutManager(gridLayoutManager);

        // The live_grad_span dimension is used for both outer left/right padding and inner gaps
        // across two columns.
        fitHeadRecycleItemDecoration =new FitHeadRecycleItemDecoration(2);
        int span= (int) getResources().getDimension(R.dimen.live_grad_span);
        fitHeadRecycleItemDecoration.setOutData(span,0,span,0);
        fitHeadRecycleItemDecoration.setInnerData(span,span);
        recycleView.addItemDecoration(fitHeadRecycleItemDecoration);
        recycleView.setLayoutAnimation(null);
        // The adapter is set before the header and footer are added; the text helpers later rely
        // on those views being present.
        recycleView.setAdapter(recycleListAdapter);
        recycleView.addHeadView(createHeadView(headStr[pos], headRes[pos],recycleView), null);
        recycleView.addFootView(createFootView(footStr[pos], listeners.get(pos),recycleView), null);
    }


    /**
     * Kept in sync with the menu by onStateChange; the overlay's touch handler reads it.
     */
    private boolean isShowFilter=false;
    /**
     * Visibility is switched first, then a fade runs; fillAfter keeps the animation's final state
     * once it ends.
     */
    public void showAlpha(boolean show){
        alpha.setVisibility(show?View.VISIBLE:View.GONE);
        Animation loadAnimation=AnimationUtils.loadAnimation(getActivity(),show?R.anim.alpha_show:R.anim.alpha_hide);
        alpha.setAnimation(loadAnimation);
        loadAnimation.setFillAfter(true);
        loadAnimation.start();
    }

    /**
     * Delivered on the main thread; every room in both room lists whose user id matches gets the
     * new follow flag, while replays are untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg eventBusAttentionMsg) {
        for (LiveHomeDetail liveHomeDetail : liveHomeListAdapter.getList()) {
            if(StringManagerUtil.equal(liveHomeDetail.getLiveUser().getUserLiveId(), eventBusAttentionMsg.userId)){
                liveHomeDetail.getLiveUser().setLiveUserAttention(eventBusAttentionMsg.attention);
            }
        }
        for (LiveHomeDetail liveHomeDetail : liveHomeAttentionListAdapter.getList()) {
            if(StringManagerUtil.equal(liveHomeDetail.getLiveUser().getUserLiveId(), eventBusAttentionMsg.userId)){
                liveHomeDetail.getLiveUser().setLiveUserAttention(eventBusAttentionMsg.attention);
            }
        }
    }

    /**
     * Returns the filter value most recently set, by the menu or by the setter below.
     */
    public String getChoiceOrientation() {
        return choiceOrientation;
    }

    /**
     * Only stores the value; it takes effect at the next GetData and at the next footer tap.
     */
    public void setChoiceOrientation(String choiceOrientation) {
        this.choiceOrientation = choiceOrientation;
    }
}
