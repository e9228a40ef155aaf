/*
 * Drives the screen shown before a broadcast starts. The host activity must implement CallBack; it
 * supplies the anchor, room and share data and handles camera, orientation and start events. On
 * creation the fragment binds views, wires listeners, registers a ShareManager, takes the user and
 * room from the callback, then asks "live_home_getDetailById" for the room state behind a
 * cancellable dialog. State "1" resumes the previous broadcast at once, and states "2" and "3"
 * close the activity with a message. Otherwise the user enters a title and picks an orientation,
 * and the start button sends "live_start_live" and passes the returned push URL to startSucceed.
 * The room object from the callback is changed in place and then stored into ApplicationData.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.ShareManager;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveHomeStartFragment extends Fragment
{
    /**
     * Set in onAttach from the host context; every listener here calls through it.
     */
    private CallBack callBack;//Fragment通信
    private View start_live, user_agreement;//开始直播按钮  用户服务协议
    private ImageView startshare4, startshare3, startshare2, switchCamera, close, check;//分享按钮   切换摄像头   关闭   勾选框
    private TextView orientationHeng, orientationShu;//屏幕的横竖
    private EditText liveHomeName;
    private ShareManager shareManager;//平台分享配置参数
    private LiveUser liveUser;//主播信息
    private LiveHome liveHome;//直播间信息
    /**
     * State of the agreement box; it starts checked, and each click flips it together with whether
     * start_live is enabled.
     */
    private boolean isCheck = true;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Undoes the registerShare done in initShare.
        if (shareManager != null)
        {
            shareManager.unRegisterShare(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_start_live, container, false);
        initView(view);
        initListener();
        initShare();
        // initHeadData must run before requestHomeState, whose reply writes into liveHome and
        // reads liveUser's room config.
        initHeadData();
        requestHomeState();
        return view;
    }

    private void requestHomeState()
    {
        // Cancelling the dialog closes the activity, so the screen is never used without a known
        // room state.
        DialogUtil.showDialog(getActivity(), "正在获取状态……", new DialogUtil.CancelDialogDo()
        {
            @Override
            public void onCancelDialogDo(Context context)
            {
                getActivity().finish();
            }
        });
        //获取直播间信息
        ResolveDataHelperLib helper = new ResolveDataHelperLib(getActivity(), new LiveHomeDetail(),
                new ParamsBuilder(getActivity())
                        .setMethod("live_home_getDetailById").build());
        helper.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object Data)
            {
                DialogUtil.dismissDialog();
                LiveHomeDetail liveHomeDetail = (LiveHomeDetail) Data;
                // Only the state is copied from the reply into the callback's liveHome; its other
                // fields stay as the host supplied them.
                liveHome.setLiveHomeState(liveHomeDetail.getLiveHome().getLiveHomeState());
                // "2" and "3" close the screen with a message and "1" resumes; any other state
                // leaves the setup screen open for a new start.
                if (StringManagerUtil.equal(liveHome.getLiveHomeState(), "2"))
                {
                    DialogUtil.ShowToast(getActivity(), "三分钟内不能连续开启直播!");
                    getActivity().finish();
                } else if (StringManagerUtil.equal(liveHome.getLiveHomeState(), "3"))
                {
                    DialogUtil.ShowToast(getActivity(), "你已被封禁!");
                    getActivity().finish();
                } else if (StringManagerUtil.equal(liveHome.getLiveHomeState(), "1"))
                {
                    // A stored orientation of "0" passes true, the same value the orientationShu
                    // button passes, which also matches the "0" that the start button sends when
                    // orientationShu is the selected option.
                    callBack.changeScreenOrientation(StringManagerUtil.equal(liveHome.getLiveHomeConfig().getLiveHomeOrientation(), "0"));
                    DialogUtil.ShowToast(getActivity(), "继续上一次直播!");
                    // Resumes with the push URL already held in liveHome, without sending
                    // "live_start_live".
                    callBack.startSucceed(liveHome.getLiveHomePushUrl());
                }
            }

            @Override
            public void onFail(String error)
            {
                // Any request failure closes the activity.
                getActivity().finish();
            }
        });
        helper.setUrlType(1);
        // The token and room id come from ApplicationData, not from the objects the callback
        // returned.
        helper.StartGetData(ApplicationData.getLiveHomeDetail().getLiveUser().getToken(),
                ApplicationData.getLiveHomeDetail().getLiveHome().getLiveHomeId());

    }

    private void initHeadData()
    {
        //为其他数据初始化,进行主播信息和直播间信息处理
        liveUser = callBack.getUserData();
        liveHome = callBack.getLiveHomeData();
    }

    private void initShare()
    {
        //ShareManager是进行分享出去的数据设置
        shareManager = new ShareManager(new ShareManager.ShareCallBack()
        {
            @Override
            public void shareSucceed()
            {

            }

            @Override
            public void shareFail(String error)
            {

            }

            @Override
            public void shareCancel()
            {

            }
        });
        shareManager.registerShare(getActivity());
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A host that does not implement CallBack fails here with a ClassCastException when the
        // fragment is attached.
        callBack = (CallBack) context;
    }

    /**
     * Host contract: startSucceed receives the push URL to stream to, and the getters are read
     * when the view is created and on each share click.
     */
    public interface CallBack
    {
        void startSucceed(String url);

        void switchCamera();

        /**
         * isShu is true when orientationShu is picked, and when a resumed room's stored
         * orientation is "0".
         */
        void changeScreenOrientation(boolean isShu);

        LiveHome getLiveHomeData();

        ShareFacade.ShareData getShareData();

        LiveUser getUserData();
    }

    public void initView(View mainView)
    {
        start_live = mainView.findViewById(R.id.start_live);
        check = (ImageView) mainView.findViewById(R.id.check);//勾选框
        user_agreement = mainView.findViewById(R.id.user_agreement);//用户协议
        startshare4 = (ImageView) mainView.findViewById(R.id.start_share4);
        startshare3 = (ImageView) mainView.findViewById(R.id.start_share3);
        startshare2 = (ImageView) mainView.findViewById(R.id.start_share2);
        orientationShu = (TextView) mainView.findViewById(R.id.orientationShu);
        orientationHeng = (TextView) mainView.findViewById(R.id.orientationHeng);
        liveHomeName = (EditText) mainView.findViewById(R.id.liveHomeName);
        switchCamera = (ImageView) mainView.findViewById(R.id.switchCamera);
        close = (ImageView) mainView.findViewById(R.id.close);//退出
    }

    private void initListener()
    {
        //服务协议内容
        user_agreement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WebFragment.Data data = new WebFragment.Data();
                // The agreement HTML comes from a raw resource bundled with the app, not from the
                // network.
                data.html = StringManagerUtil.getStringFromRaw(getActivity(), R.raw.live_agreement);
                WebActivity.showWeb(getActivity(), data, "用户协议");
            }
        });
        //         选中框点击后显示的内容
        check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The image and the enabled state are computed from the old value before it flips,
                // so unchecking the box disables start_live and checking it enables it again.
                check.setImageResource(!isCheck ? R.drawable.select_tag : R.drawable.select_tag_false);
                start_live.setEnabled(!isCheck);//start_live按钮的点击状态
                isCheck = !isCheck;
            }
        });
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        switchCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callBack.switchCamera();
            }
        });
        orientationShu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chosen option is disabled and the other enabled; start_live later reads this
                // enabled state to tell which one was picked.
                orientationShu.setEnabled(false);
                orientationHeng.setEnabled(true);
                callBack.changeScreenOrientation(true);
            }
        });
        orientationHeng.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                orientationShu.setEnabled(true);
                orientationHeng.setEnabled(false);
                callBack.changeScreenOrientation(false);
            }
        });
        //开始直播按钮按钮点击后显示的内容
        start_live.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty title only shows a toast; no request is sent.
                if (StringManagerUtil.CheckNull(liveHomeName.getText().toString()))
                {
                    DialogUtil.ShowToast(getActivity(), "直播间名称不能为空");
                } else
                {
                    DialogUtil.showDialog(getActivity(), "请稍等……");
                    final String name = liveHomeName.getText().toString();
                    // orientationShu is disabled when it is the chosen option, so picking it sends
                    // "0" and picking orientationHeng sends "1". If neither was clicked, the
                    // layout's initial enabled state decides.
                    final String liveHomeOrientation = orientationShu.isEnabled() ? "1" : "0";
                    RequestParams params = new ParamsBuilder(getActivity())
                            .setMethod("live_start_live").build();
                    params.put("token", liveUser.getToken());
                    params.put("liveHomeId", liveHome.getLiveHomeId());
                    params.put("liveTitle", name);
                    params.put("liveHomeOrientation", liveHomeOrientation);
                    //发起http请求
                    ResolveDataHelperLib helper = new ResolveDataHelperLib(getActivity(), null, params);
                    helper.setOnResolveDataFinish(new onResolveDataFinish()
                    {
                        @Override
                        public void resolveFinish(Object Data)
                        {
                            DialogUtil.dismissDialog();
                            // The name and orientation are written into liveHome only after the
                            // server accepts, then the whole room object is stored in
                            // ApplicationData.
                            liveHome.setLiveHomeName(name);
                            liveHome.getLiveHomeConfig().setLiveHomeOrientation(liveHomeOrientation);
                            ApplicationData.getLiveHomeDetail().setLiveHome(liveHome);
                            JSONObject data = (JSONObject) Data;
                            String url = "";
                            if (!data.isNull("liveHomePushUrl"))
                            {
                                try
                                {
                                    url = data.getString("liveHomePushUrl");
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // A missing, null or unreadable push URL leaves url empty and is
                            // treated as a failure.
                            if (!StringManagerUtil.CheckNull(url))
                            {
                                callBack.startSucceed(url);
                            } else
                            {
                                // Calls this listener's own onFail, which only dismisses the
                                // dialog; the screen stays open so the user can try again.
                                onFail("");
                            }
                        }

                        @Override
                        public void onFail(String error)
                        {
                            DialogUtil.dismissDialog();
                        }
                    });
                    helper.setUrlType(1);
                    helper.StartGetData();
                }
            }
        });
        // Each share button picks one platform, and the share data is fetched from the callback at
        // click time, so it reflects the host's current state.
        startshare2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareManager.share(getActivity(), ShareFacade.ShareType.TYPE_WX_Circle, callBack.getShareData());
            }
        });
        startshare3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareManager.share(getActivity(), ShareFacade.ShareType.TYPE_WX, callBack.getShareData());
            }
        });
        startshare4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareManager.share(getActivity(), ShareFacade.ShareType.TYPE_QQ, callBack.getShareData());
            }
        });
    }
}
