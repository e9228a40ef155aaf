/*
 * Drives the overlay shown on top of a live broadcast, a finished broadcast or a recorded replay,
 * chosen by the "dataMode" argument (0, 1 or 2). onCreateView binds the views, applies
 * mode-specific visibility, wires the buttons to the host's Callback, joins the chat room keyed by
 * commitId and starts a people-count poll for modes 0 and 1. The host activity must implement
 * Callback; it supplies the user, live-room and replay data and receives zoom, score, seek, pause
 * and close actions. Chat messages arrive through RongIMClient listeners and EventBus attention
 * events, and both update the UI on the main thread. onDestroyView undoes the registrations made
 * during creation.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Adapter.ChatRoomMsgAdapter;
import com.torveria.torveria_teacher.Business.EventBusAttentionMsg;
import com.torveria.torveria_teacher.Business.LiveAttentionHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.ChatRoomMsg;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Data.LiveReplay;
import com.torveria.torveria_teacher.Data.LiveScoreData;
import com.torveria.torveria_teacher.Data.LiveUser;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.Untils.LiveUntil;
import com.torveria.torveria_teacher.View.FitHeadRecycleItemDecoration;
import com.torveria.torveria_teacher.View.ShareWindow;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
录播，和直播后的广播，因为两者布局完全相同
data mode：
    0.直播中的广播
    1.直播后的广播
    2.录播的广播
 */
public class LiveOverFragment extends Fragment {
    /**
     * Set from the host context in onAttach and used by almost every listener, so a host that does
     * not implement Callback fails with a ClassCastException on attach.
     */
    private Callback callback;

    /**
     * Stays 0 (live broadcast) when the fragment is created without arguments.
     */
    private int dataMode = 0;

    /**
     * True while the replay is paused; only changeRecordState writes it, so the icon and this flag
     * stay in step.
     */
    private boolean isPause = false;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (Callback) context;
    }

    private ImageView share;
    private ImageView changecamera;
    private ImageView showscore;
    private ImageView changescore;
    private ImageView commit;//评论按钮
    private ImageView record_control;//录播停止/继续

    private View bottomFrame;//下面的功能栏

    /**
     * Replaced with the value reported by EditMatchScoreFragment whenever the score is edited, and
     * handed out by getLiveScoreData.
     */
    private LiveScoreData liveScoreData = new LiveScoreData();

    private ImageView close;//退出录播按钮
    private SeekBar seekBar;
    private TextView current_time;
    private TextView max_time;
    private View replay_control;//录播控制栏

    private TextView livehomenickname;
    private TextView livecount;

    private TextView username;
    private SimpleDraweeView userhead;

    private TextView attentionView;

    private View all_view;

    private View real_content;//接受手势处理的布局

    //用与手势识别
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;//捏合手势识别

    /**
     * Toggled by the show-score button; the edit-score button is visible only while this is true.
     */
    private boolean showScoreWater;

    private EditText comment_dialog;

    private RecycleView chatRecycle;
    private ChatRoomMsgAdapter chatRoomMsgAdapter;
    private ShareWindow shareWindow;
    private Timer timer;
    private TimerTask timerTask;
    private LiveAttentionHelper liveAttentionHelper;
    private EditMatchScoreFragment editMatchScoreFragment;
    private LiveUser liveUser;
    private LiveHome liveHome;
    private LiveReplay liveReplay;

    /**
     * Chat room id taken from the live room or the replay in initHeadData; used to join, quit,
     * query member count and address outgoing messages.
     */
    private String commitId;//通信Id

    /**
     * Counts successful member-count refreshes so the count is uploaded only on every sixth one.
     */
    private int uploadCount = 0;

    public interface Callback {
        LiveUser getUserData();

        LiveHome getLiveHomeData();

        LiveReplay getLiveReplayData();

        void onScoreChange(LiveScoreData liveScoreData);

        void showScore(boolean show);

        void changeProgress(int progress);

        void zoom(float factor);

        void switchCamera();

        ShareFacade.ShareData getShareData();

        void onCloseClick();

        void resumePlayRecord();

        void pausePlayRecord();
    }

    /**
     * The call order matters: initView must run before any step that touches views, initListener
     * creates liveAttentionHelper before initHeadData uses it, and initHeadData sets commitId
     * before enterChatRoom joins the room. The EventBus registration here is balanced by the
     * unregister in onDestroyView.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_over, container, false);
        //注册EventBus
        EventBus.getDefault().register(this);
        initView(view);
        initShare();
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataMode = bundle.getInt("dataMode");
        }
        initTimer();
        changeViewByMode();
        initListener();
        initHeadData();
        enterChatRoom();
        initSenor();
        return view;
    }

    /**
     * 注册手势
     */

    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Forwards the factor relative to the previous scale event; returning true makes the
            // detector measure the next factor from this point.
            callback.zoom(detector.getScaleFactor());
            return true;
        }

        @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };

    /**
     * Every touch on real_content goes first to the pinch detector, whose result is ignored, then
     * to the gesture detector, whose result decides whether the touch is consumed.
     */
    private void initSenor() {
        scaleGestureDetector = new ScaleGestureDetector(getActivity(), mScaleGestureListener);
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                // Returning true on down is required so that the detector keeps receiving the rest
                // of the stream and can recognise a fling.
                return true;
            }

            @Override public void onShowPress(MotionEvent e) {

            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override public boolean onScroll(MotionEvent e1,
                MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override public void onLongPress(MotionEvent e) {

            }

            @Override public boolean onFling(MotionEvent e1,
                MotionEvent e2, float velocityX, float velocityY) {
                // A fling in any direction toggles the whole overlay between shown and hidden.
                changeViewState();
                return true;
            }
        });
        real_content.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                scaleGestureDetector.onTouchEvent(event);
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 只有直播中的广播和直播后才会更新人数
     */
    private void initTimer() {
        // The TimerTask runs on the timer's background thread, so the refresh is posted to
        // livecount to run on the main thread. First run is after 10 s, then every 10 s.
        if (dataMode == 0 || dataMode == 1) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override public void run() {
                    livecount.post(new Runnable() {
                        @Override public void run() {
                            refreshPeopleCount();
                        }
                    });
                }
            };
            timer.schedule(timerTask, 10 * 1000, 10 * 1000);
        }
    }

    /**
     * 刷新人数
     */
    private void refreshPeopleCount() {
        // Only the live-room case is refreshed; for a replay liveHome is null and nothing happens.
        // The -1 member count asks only for totals here, since only getTotalMemberCount is read.
        if (liveHome != null) {
            RongIMClient.getInstance().getChatRoomInfo(commitId, -1, ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback<ChatRoomInfo>() {
                @Override public void onSuccess(ChatRoomInfo chatRoomInfo) {
                    liveHome.setLiveHomeCurrentNumOfPeople(chatRoomInfo.getTotalMemberCount());
                    livecount.setText(LiveUntil.parsePeopleCount(liveHome.getLiveHomeCurrentNumOfPeople()));
                    // With a 10 s period the sixth success comes about 60 s after the first, e.g.
                    // successes 1 to 5 only update the label, the sixth resets the counter to 0
                    // and uploads, and the cycle repeats; the upload and reset happen only in mode
                    // 0.
                    uploadCount++;
                    if (uploadCount == 6) {
                        if (dataMode == 0) {
                            if (liveHome != null) {
                                uploadCount = 0;
                                uploadPeopleCount(chatRoomInfo.getTotalMemberCount());
                            }
                        }
                    }
                }

                @Override public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

        }
    }

    /**
     * 上传直播间的人数
     *
     * @param totalMemberCount 当前人数
     */
    private void uploadPeopleCount(int totalMemberCount) {
        // Sends the logged-in user's token, the room id and the count as a string; no result
        // handler is passed, so the response is not used here.
        RequestParams params = new ParamsBuilder(getActivity()).setMethod("live_people_count").build();
        params.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        params.put("liveHomeId", liveHome.getLiveHomeId());
        params.put("peopleCount", totalMemberCount + "");
        ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(getActivity(), null, params);
        resolveDataHelperNoAlertLib.setUrlType(1);
        resolveDataHelperNoAlertLib.StartGetData();
    }

    /**
     * Leaves the chat room, releases the share registration made in initShare and stops the
     * polling timer so no refresh is posted to a destroyed view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        exitChatRoom();
        if (shareWindow.getShareManager() != null) {
            shareWindow.getShareManager().unRegisterShare(getActivity());
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * 初始化头部信息
     */
    private void initHeadData() {
        // liveUser is dereferenced unconditionally, so the host must always supply it; liveHome
        // takes priority over liveReplay, and if both are null commitId stays null.
        liveUser = callback.getUserData();
        liveHome = callback.getLiveHomeData();
        liveReplay = callback.getLiveReplayData();
        FunUntil.loadImg((int) getResources().getDimension(R.dimen.live_user_head_width), (int) getResources().getDimension(R.dimen.live_user_head_width), userhead, liveUser.getHeadImg());
        if (liveHome != null) {
            livehomenickname.setText("一刻号：" + liveHome.getLiveHomeNickname());

            livecount.setText(liveHome.getLiveHomeCurrentNumOfPeople() + "人");
            commitId = liveHome.getLiveHomeCommitsId();
        } else if (liveReplay != null) {
            livecount.setText(liveReplay.getLiveReplayPlayCount());
            livehomenickname.setText("一刻号：" + liveReplay.getLiveHomeNickName());
            commitId = liveReplay.getLiveReplayCommitId();
        }
        username.setText(liveUser.getUserName());
        // Relies on initListener having already created liveAttentionHelper.
        liveAttentionHelper.setAttentionState(liveUser.isLiveUserAttention());
    }

    /**
     * 初始化分享
     */
    private void initShare() {
        shareWindow = new ShareWindow(getActivity());
        shareWindow.setShowAlpha(false);
        if (shareWindow.getShareManager() != null) {
            shareWindow.getShareManager().registerShare(getActivity());
        }
    }

    private void initListener() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                shareWindow.setShareData(callback.getShareData());
                shareWindow.showPopWindow();
            }
        });

        changecamera.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (callback != null) {
                    callback.switchCamera();
                }
            }
        });
        showscore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each tap flips the flag, shows or hides the edit-score button to match and tells
                // the host to show or hide the score.
                showScoreWater = !showScoreWater;
                changescore.setVisibility(showScoreWater ? View.VISIBLE : View.GONE);

                if (callback != null) {
                    callback.showScore(showScoreWater);
                }
            }
        });
        changescore.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                editMatchScoreFragment.show(getChildFragmentManager(), "");
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking is reported only when the finger lifts, so dragging does not trigger a seek
            // for every intermediate progress.
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.changeProgress(seekBar.getProgress());
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                callback.onCloseClick();
            }
        });
        record_control.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The new state is applied first and then read back; e.g. when playing (isPause
                // false) a tap sets isPause true, shows the resume icon and calls pausePlayRecord.
                changeRecordState(!isPause);
                if (isPause) {
                    callback.pausePlayRecord();
                } else {
                    callback.resumePlayRecord();
                }
            }
        });

        // Created here rather than in initView because it needs the callback's user data.
        liveAttentionHelper = new LiveAttentionHelper(getActivity(), attentionView, callback.getUserData());
    }

    /**
     * Public so the host can sync the button with playback; if the views are not yet bound the
     * call is ignored and the flag is left unchanged.
     */
    public void changeRecordState(boolean isPause) {
        if (record_control != null) {
            this.isPause = isPause;
            record_control.setImageResource(isPause ? R.drawable.resume_play_record : R.drawable.pause_play_record);
        }
    }

    /**
     * 根据数据模式调整视图
     */
    private void changeViewByMode() {
        //直播后和录播
        if (dataMode == 1 || dataMode == 2) {
            changecamera.setVisibility(View.GONE);
            showscore.setVisibility(View.GONE);
            changescore.setVisibility(View.GONE);
            if (dataMode == 1) {
                replay_control.setVisibility(View.GONE);
            } else {
                //录播隐藏评论和聊天室
                commit.setVisibility(View.GONE);
                record_control.setVisibility(View.VISIBLE);
                chatRecycle.setVisibility(View.GONE);
                livecount.setVisibility(View.GONE);

            }
            //如果当前用户，是自己的话，则隐藏关注
            if (StringManagerUtil.equal(ApplicationData.getLiveHomeDetail().getLiveUser().getUserLiveId(), callback.getUserData().getUserLiveId())) {
                attentionView.setVisibility(View.GONE);
            }

        } else {
            // In mode 0 neither the replay bar nor the follow button is shown.
            replay_control.setVisibility(View.GONE);
            attentionView.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        share = (ImageView) view.findViewById(R.id.share);
        changecamera = (ImageView) view.findViewById(R.id.change_camera);
        showscore = (ImageView) view.findViewById(R.id.show_score);
        changescore = (ImageView) view.findViewById(R.id.change_score);
        commit = (ImageView) view.findViewById(R.id.commit);

        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        current_time = (TextView) view.findViewById(R.id.seek_time);

        record_control = (ImageView) view.findViewById(R.id.record_control);

        max_time = (TextView) view.findViewById(R.id.max_time);

        replay_control = view.findViewById(R.id.replay_control);
        close = (ImageView) view.findViewById(R.id.close);

        livehomenickname = (TextView) view.findViewById(R.id.live_home_nick_name);
        livecount = (TextView) view.findViewById(R.id.live_count);

        username = (TextView) view.findViewById(R.id.user_name);
        userhead = (SimpleDraweeView) view.findViewById(R.id.user_head);
        attentionView = (TextView) view.findViewById(R.id.attention);
        all_view = view.findViewById(R.id.all_view);
        real_content = view.findViewById(R.id.real_content);
        bottomFrame = view.findViewById(R.id.bottomFrame);

        editMatchScoreFragment = new EditMatchScoreFragment();

        comment_dialog = (EditText) view.findViewById(R.id.comment_dialog);
        // Keeps the latest score locally and forwards it to the host.
        editMatchScoreFragment.setOnScoreChange(new EditMatchScoreFragment.onScoreChangeListener() {
            @Override public void scoreChange(LiveScoreData liveScoreData) {
                LiveOverFragment.this.liveScoreData = liveScoreData;
                if (callback != null) {
                    callback.onScoreChange(liveScoreData);
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCommit();
            }
        });
        comment_dialog.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while typing closes the comment box and restores the bars instead of
                // leaving the screen; the event is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideCommit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        comment_dialog.setImeOptions(EditorInfo.IME_ACTION_SEND);
        comment_dialog.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String commentContent = comment_dialog.getText().toString();
                    // The text must pass StringManagerUtil.CheckNull and have at least two
                    // characters, e.g. "a" shows the toast and keeps the box open, "ok" is sent
                    // and the box closes; true is returned in both cases so the send action is
                    // consumed.
                    if (!StringManagerUtil.CheckNull(commentContent) && commentContent.length() >= 2) {
                        sendMsg(new ChatRoomMsg(commentContent));
                        hideCommit();
                    } else {
                        DialogUtil.ShowToast(getActivity(), "评论内容不能少于2个字!");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        chatRecycle = (RecycleView) view.findViewById(R.id.liveChatRoom);
        chatRoomMsgAdapter = new ChatRoomMsgAdapter(getActivity());
        chatRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatRecycle.setItemAnimator(new DefaultItemAnimator());

        FitHeadRecycleItemDecoration dividerVertical = new FitHeadRecycleItemDecoration(OrientationHelper.VERTICAL);
        dividerVertical.setInnerData((int) getResources().getDimension(R.dimen.live_chat_list_span), 0);
        chatRecycle.addItemDecoration(dividerVertical);
        chatRecycle.setAdapter(chatRoomMsgAdapter);

        // Delayed 300 ms so the list has layout params to adjust; in portrait its top margin is
        // set to 200 dp, e.g. 400 px at density 2. The cast requires the list to sit inside a
        // FrameLayout.
        chatRecycle.postDelayed(new Runnable() {
            @Override public void run() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chatRecycle.getLayoutParams();
                    lp.topMargin = (int) (ScreenData.density * 200);
                    chatRecycle.setLayoutParams(lp);
                    chatRecycle.requestLayout();
                }
            }
        }, 300);
    }

    /**
     * 显示评论框
     */
    private void showCommit() {
        // Both bars are hidden while typing so the input box takes their place.
        bottomFrame.setVisibility(View.GONE);
        replay_control.setVisibility(View.GONE);

        comment_dialog.setVisibility(View.VISIBLE);
        comment_dialog.setText("");
        FunUntil.showSoftInput(comment_dialog, getActivity());
    }

    private void hideCommit() {
        comment_dialog.setVisibility(View.GONE);
        bottomFrame.setVisibility(View.VISIBLE);
        // Only the replay mode shows the replay bar, so it is restored only there.
        if (dataMode == 2) {
            replay_control.setVisibility(View.VISIBLE);
        }
        FunUntil.hideSoftInput(comment_dialog, getActivity());
    }

    private boolean isShowView = true;

    /**
     * 改变视图的状态
     */
    public void changeViewState() {
        // isShowView starts true, so the first fling hides the overlay.
        isShowView = !isShowView;
        showAlpha(isShowView);
    }

    private void showAlpha(boolean show) {
        // Visibility changes at once and the alpha animation plays over it; setFillAfter keeps the
        // final alpha after the animation ends.
        all_view.setVisibility(show ? View.VISIBLE : View.GONE);
        Animation animation;
        animation = AnimationUtils.loadAnimation(getActivity(), show ? R.anim.alpha_show : R.anim.alpha_hide);
        all_view.setAnimation(animation);
        animation.setFillAfter(true);
        animation.start();
    }

    /**
     * Delivered on the main thread; only events for the user shown in this overlay update the
     * follow state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAttentionMsg eventBusAttentionMsg) {
        //若当前的用户id是相同的
        if (liveAttentionHelper != null && liveUser != null && StringManagerUtil.equal(liveUser.getUserLiveId(), eventBusAttentionMsg.userId)) {
            liveAttentionHelper.setAttentionState(eventBusAttentionMsg.attention);
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * 聊天室
     */
    private RongIMClient.ChatRoomActionListener chatRoomActionListener;
    private RongIMClient.OnReceiveMessageListener receiveMessageListener;

    /**
     * 注册监听器
     */
    private void registerChatListener() {
        // Room join state is reported through enterChatRoom's callback instead, so these callbacks
        // do nothing.
        chatRoomActionListener = new RongIMClient.ChatRoomActionListener() {
            @Override public void onJoining(String s) {

            }

            @Override public void onJoined(String s) {

            }

            @Override public void onQuited(String s) {

            }

            @Override public void onError(String s, RongIMClient.ErrorCode errorCode) {

            }
        };
        receiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
            /**
             * 收到消息的处理。
             *
             * @param message 收到的消息实体。
             * @param i       剩余未拉取消息数目。
             * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
             */
            @Override public boolean onReceived(Message message, int i) {
                MessageContent messageContent = message.getContent();
                // Only text messages with content are shown; the sender name and id stay null when
                // the message carries no user info. Returning true for every message means the
                // fragment handles all of them itself.
                if (messageContent instanceof TextMessage) {//文本消息
                    TextMessage textMessage = (TextMessage) messageContent;
                    if (textMessage.getContent() != null) {
                        String name = null;
                        String id = null;
                        if (textMessage.getUserInfo() != null) {
                            name = textMessage.getUserInfo().getName();
                            id = textMessage.getUserInfo().getUserId();
                        }
                        showMsg(new ChatRoomMsg(textMessage.getContent(), name, id));
                    }
                }
                return true;
            }
        };
        // These are global RongIMClient listeners, so they replace any set elsewhere until
        // unregisterChatListener clears them.
        RongIMClient.setChatRoomActionListener(chatRoomActionListener);
        RongIMClient.setOnReceiveMessageListener(receiveMessageListener);
    }

    /**
     * 反注册监听器
     */
    private void unregisterChatListener() {
        RongIMClient.setChatRoomActionListener(null);
        RongIMClient.setOnReceiveMessageListener(null);
    }

    /**
     * 进入聊天室
     */
    private void enterChatRoom() {
        // The status messages go through showMsg, which posts to the list, so they appear in order
        // even if the join callback arrives on another thread.
        showMsg(new ChatRoomMsg("正在连接中……"));
        RongIMClient.getInstance().joinChatRoom(commitId, 0, new RongIMClient.OperationCallback() {
            @Override public void onSuccess() {
                showMsg(new ChatRoomMsg("连接成功！"));
            }

            @Override public void onError(RongIMClient.ErrorCode errorCode) {
                showMsg(new ChatRoomMsg("连接失败！"));
            }
        });
        registerChatListener();
    }

    /**
     * 发送消息
     */
    private void sendMsg(ChatRoomMsg chatRoomMsg) {
        // The message carries the logged-in user's id and name so receivers can show who wrote it.
        TextMessage myTextMessage = TextMessage.obtain(chatRoomMsg.getMsg());
        myTextMessage.setUserInfo(
                new UserInfo(
                        ApplicationData.getLiveHomeDetail().getLiveUser().getUserLiveId(),
                        ApplicationData.getLiveHomeDetail().getLiveUser().getUserName(),
                        null));
        Message myMessage = Message.obtain(commitId, Conversation.ConversationType.CHATROOM, myTextMessage);
        // The message is added to the local list before sending, so it appears at once; on failure
        // only a toast is shown.
        showMsg(new ChatRoomMsg(myTextMessage.getContent(), ApplicationData.getLiveHomeDetail().getLiveUser().getUserName(), ApplicationData.getLiveHomeDetail().getLiveUser().getUserLiveId()));

        RongIMClient.getInstance().sendMessage(myMessage, null, null, new IRongCallback.ISendMessageCallback() {
            @Override public void onAttached(Message message) {

            }

            @Override public void onSuccess(Message message) {

            }

            @Override public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                DialogUtil.ShowToast(getActivity(), "评论失败！");
            }
        });
    }

    /**
     * 在UI上展示消息
     *
     * @param chatRoomMsg 要展示的消息
     */
    private void showMsg(final ChatRoomMsg chatRoomMsg) {
        // Posted to the list so callers on any thread update the adapter on the main thread. The
        // list is capped at 50: adding a 51st message removes the oldest one, then the view
        // scrolls to the newest.
        chatRecycle.post(new Runnable() {
            @Override public void run() {
                chatRoomMsgAdapter.getList().add(chatRoomMsg);
                chatRoomMsgAdapter.notifyItemInserted(chatRoomMsgAdapter.getList().size() - 1);
                if (chatRoomMsgAdapter.getList().size() > 50) {
                    chatRoomMsgAdapter.getList().remove(0);
                    chatRoomMsgAdapter.notifyItemRemoved(0);
                }
                chatRecycle.scrollToPosition(chatRecycle.getAdapter().getItemCount() - 1);
            }
        });
    }

    /**
     * 观众/主播 退出聊天室
     */
    private void exitChatRoom() {
        // Quit results are ignored; the listeners are cleared right after, so no further messages
        // reach this fragment.
        RongIMClient.getInstance().quitChatRoom(commitId, new RongIMClient.OperationCallback() {
            @Override public void onSuccess() {

            }

            @Override public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        unregisterChatListener();
    }

    /**
     * Exposed so the host can drive the replay progress bar directly.
     */
    public SeekBar getSeekBar() {
        return seekBar;
    }

    public boolean isShowScoreWater() {
        return showScoreWater;
    }

    public LiveScoreData getLiveScoreData() {
        return liveScoreData;
    }

    /**
     * The host formats the time strings; these setters only display them.
     */
    public void setReplayTime(String currentTime) {
        current_time.setText(currentTime);
    }

    public void setReplayMaxTime(String maxTime) {
        max_time.setText(maxTime);
    }
}
