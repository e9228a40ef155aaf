/*
 * Screen for posting to the circle. It takes either a list of images or a video with its cover
 * image from the Intent. The user picks a target (a child for parent accounts, a channel
 * otherwise) and a tag, then sends the post. Tags are fetched from the server first, and the send
 * button appears only when that list is non-empty. Sending runs in two stages: pressImg compresses
 * the images or the video cover through PressImgManager, then CirclePressCallBack.onFinish swaps
 * in the compressed files and calls upLoad. The chosen tag lives as a coloured '#tag#' prefix in
 * the text box, which upLoad strips before sending.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.PlayVideoActivity;
import com.torveria.lzclib.Activity.ShowBigImgActivity;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Adapter.DragRecycleViewAdapter;
import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.Helper.PressImgManager;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Service.PressImgService;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.DragScrollRecycleView;
import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.TabView;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Adapter.SendCircleImgDrawRecycleAdapter;
import com.torveria.torveria_teacher.Adapter.SendCircleTabViewAdapter;
import com.torveria.torveria_teacher.Business.InputFilterTag;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.CircleChannel;
import com.torveria.torveria_teacher.Data.TabData;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SendCircleActivity extends TitleBaseActivity {
    private EditText editText;
    private ParentView parentView;
    private TabView tabView;
    private SendCircleTabViewAdapter sendCircleTabViewAdapter;

    private static final String typeParams = "type";
    private static final String videoImgParams = "videoImg";
    private static final String videoParams = "video";
    /**
     * Intent extra keys. The image-list key is the same string as the video key; they never meet,
     * because each sendDataAndStart writes only one mode and initTypeAndData reads extras by mode.
     */
    private static final String UrisParams = "video";

    /**
     * Values of currentType, carried through the Intent by the two sendDataAndStart methods.
     */
    private static final int MODE_VIDEO = 0;
    private static final int MODE_IMG = 1;


    private PressImgManager pressImgManager;
    /**
     * Id of the current compression task, kept so the progress dialog's cancel and onDestroy can
     * address it; null until pressImg runs with a task.
     */
    private String pressUUID;

    /**
     * Stays -1 until initTypeAndData reads the mode. Code elsewhere tests it against MODE_VIDEO or
     * MODE_IMG.
     */
    private int currentType = -1;
    /**
     * Image mode only: starts as the Uris from the Intent, and after compression holds the
     * compressed file Uris that upLoad sends.
     */
    private List<Uri> uriList = new ArrayList<>();

    private DragScrollRecycleView dragScrollRecycleView;
    private SendCircleImgDrawRecycleAdapter dragRecycleViewAdapter;

    private Uri videoUri;
    private Uri videoImgUri;
    private SimpleDraweeView videoPlayer;

    /**
     * Child id (parent account) or channel id (other accounts) chosen in the spinner; sent as
     * childId or channelId.
     */
    private String currentChoiceId;
    private String currentTag = "";//当前标签
    //标签之外的内容最多40个字符，最多4行
    private static final int maxLength = 40;
    private static final int maxLine = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initTypeAndData sets currentType, which initView and initViewData branch
        // on, and initTitle hides the send button before GetData can show it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_circle);
        setTitleState();
        initTitle();
        initTypeAndData();
        initManager();
        initView();
        initViewData();
        GetData();

    }

    private void GetData() {
        // Loads the tag list. The same call reruns from the error view's refresh listener.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new TabData(), new ParamsBuilder(context).setMethod("circle_getCommentTag").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object result) {
                List<TabData> list = (List<TabData>) result;
                // An empty tag list is treated like a failure, so the user gets the retry view and
                // the send button stays hidden.
                if (list.size() == 0) {
                    parentView.setstaus(ParentView.Staus.Error);
                } else {
                    parentView.setstaus(ParentView.Staus.Normal);
                    // The send button is shown only here, after tags load, so tabView is built
                    // before its click handler can read it.
                    title_text.setVisibility(View.VISIBLE);
                    initTabView((List<TabData>) result);
                }
            }

            @Override
            public void onFail(String error) {
                parentView.setstaus(ParentView.Staus.Error);
            }
        });
        resolveDataHelperLib.setDateType(1);
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken());
    }

    private void initTabView(List<TabData> tabDatas) {
        tabView = (TabView) findViewById(R.id.tab_view);
        // A new adapter is made on every load, including retries; upLoad reads the tag id back
        // from it by the chosen position.
        sendCircleTabViewAdapter = new SendCircleTabViewAdapter(this);
        sendCircleTabViewAdapter.setTabDataList(tabDatas);
        tabView.setAdapter(sendCircleTabViewAdapter);
        sendCircleTabViewAdapter.setOnChoiceListener(new SendCircleTabViewAdapter.onChoiceListener() {
            @Override
            public void onChoice(String tag) {
                changeEditTextTag(tag);
            }
        });
        //设置默认标签
        tabView.setChoice(0, true);
    }

    private void changeEditTextTag(String tag) {
        //加入新标签
        String text = editText.getText().toString();
        //去除原有标签
        //判断原标签是否存在
        if (!StringManagerUtil.CheckNull(currentTag)) {
            // The text starts with '#' + currentTag + '#', so the old prefix is the tag length
            // plus two characters; e.g. tag 'art' strips 5 characters.
            text = text.substring(currentTag.length() + 2, text.length());
        }

        String startString = "#" + tag + "#";
        SpannableString spannableString = new SpannableString(startString + text);
        //标签部分着色
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.colorPrimary)), 0, startString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Recorded so the next tag change and upLoad strip exactly this new prefix.
        currentTag = tag;
        //设置限制最大长度
        editText.setFilters(new InputFilter[]{new InputFilterTag(startString.length() + maxLength, startString.length(),maxLine, editText)});
        // The filter is installed before setText, so the new text, prefix included, is checked
        // against the new limit of prefix length plus maxLength; e.g. prefix '#art#' gives 45.
        editText.setText(spannableString);
        //设置光标到最后
        editText.setSelection(editText.getText().toString().length());

    }


    private void initViewData() {
        // Video mode shows only the cover image and opens the player on tap. The cover's Uri is
        // cleared from the Fresco cache first so a stale cached copy is not shown. Image mode
        // builds the draggable grid instead.
        if (currentType == MODE_VIDEO) {
            FunUntil.clearFrescoCache(videoImgUri);
            FunUntil.loadImg((int) getResources().getDimension(R.dimen.img_list_item_width), (int) getResources().getDimension(R.dimen.img_list_item_height), videoPlayer, videoImgUri);
            videoPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayVideoActivity.playVideo(context, videoUri.toString(), 0);
                }
            });
        } else {
            initRecycle();
        }

    }

    /**
     * Sizes the grid in whole rows, each widthPX / 4 high. The row count is (count - 1) / 4 + 1,
     * i.e. count / 4 rounded up; e.g. 5 images give 2 rows and a height of widthPX / 2. With no
     * items, one row is kept.
     */
    private void calcRealHeight() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dragScrollRecycleView.getLayoutParams();
        if (dragRecycleViewAdapter.getItemCount() != 0) {
            lp.height = (int) (ScreenData.widthPX / 4.0F * ((dragRecycleViewAdapter.getItemCount() - 1) / 4 + 1));
        } else {
            lp.height = (int) (ScreenData.widthPX / 4.0F);
        }
        dragScrollRecycleView.setLayoutParams(lp);
    }


    private void initRecycle() {
        // Four columns, matching the divisor of 4 used in calcRealHeight.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        dragRecycleViewAdapter = new SendCircleImgDrawRecycleAdapter(context);
        dragRecycleViewAdapter.setUriList(uriList);

        // The height is set from the item count the adapter already holds, before the view is
        // wired to the adapter.
        calcRealHeight();
        dragScrollRecycleView.initDragRecycleView(gridLayoutManager, dragRecycleViewAdapter);
        dragRecycleViewAdapter.addOnClickItemListener(new DragRecycleViewAdapter.onClickItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Builds the viewer list from the visible grid children, pairing child i with
                // uriList entry i; position then picks the image to open first.
                List<WrapperUri> list = new ArrayList<>();
                for (int i = 0; i < dragScrollRecycleView.getRecyclerView().getChildCount(); i++) {
                    list.add(new WrapperUri.Builder().setUri(uriList.get(i)).setMessageUri(new BigImgShowData.MessageUri(dragScrollRecycleView.getRecyclerView().getChildAt(i))).build());
                }
                BigImgShowData bigImgShowData = new BigImgShowData();
                bigImgShowData.setWrapperUris(list);
                ShowBigImgActivity.showBigImg(context, bigImgShowData, position);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });

        dragRecycleViewAdapter.setOnDeleteCLickListener(new SendCircleImgDrawRecycleAdapter.onDeleteCLickListener() {
            @Override
            public void onDelete(int position) {
                // At least one image must remain, so deleting the last one is refused with a
                // toast.
                if (dragRecycleViewAdapter.getUriList().size() != 1) {
                    dragRecycleViewAdapter.getUriList().remove(position);
                    dragRecycleViewAdapter.notifyItemRemoved(position);
                    //如果整除4recycle高度减少一行
                    if (dragRecycleViewAdapter.getItemCount() % 4 == 0) {
                        // Rows drop only when the count reaches a multiple of 4; e.g. going from 5
                        // to 4 images goes from 2 rows to 1. The new height is posted on the view
                        // with a 300 ms delay rather than applied at once.
                        dragScrollRecycleView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                calcRealHeight();
                            }
                        }, 300);
                    }
                } else {
                    DialogUtil.ShowToast(context, "不能全部删除!");
                }
            }
        });

    }


    private void initView() {

        parentView = (ParentView) findViewById(R.id.parent_view);
        // Retry from the error state shows loading and fetches the tags again.
        parentView.setReFreshDataListener(new ParentView.ReFreshDataListener() {
            @Override
            public void refreshData() {
                parentView.setstaus(ParentView.Staus.Loading);
                GetData();
            }
        });

        editText = (EditText) findViewById(R.id.edit_text);
        videoPlayer = (SimpleDraweeView) findViewById(R.id.video_player);
        dragScrollRecycleView = (DragScrollRecycleView) findViewById(R.id.recycle_view);


        // Only one of the two media views stays visible, depending on the mode.
        if (currentType == MODE_VIDEO) {
            dragScrollRecycleView.setVisibility(View.GONE);
        } else {
            videoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the same list that getChanelNames reads for the same kind of account, so spinner
     * position i maps to both name i and id i.
     */
    private String getChoiceId(int position) {

        return ApplicationData.getUserWrapper().isPatriarch() ? ApplicationData.getUserWrapper().getUserPatriarch().getChildList().get(position).getChildId() : ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getSendCircleChannelList().get(position).getCircleChannelId();

    }

    private void initTitle() {

        bindTitle(true, "", "发送");

        AppCompatSpinner spinner = (AppCompatSpinner) findViewById(R.id.targetSpinner);

        String[] targetName = getChanelNames();
        // Preset to the first target so a value exists even if the spinner never reports a
        // selection.
        currentChoiceId = getChoiceId(0);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context,
                R.layout.item_circle_spinner_black_layout,
                R.id.drop_text, targetName);
        spinnerAdapter.setDropDownViewResource(R.layout.item_circle_spinner_drop_layout);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentChoiceId = getChoiceId(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //not happen
            }
        });

        // With a single target there is nothing to choose, so its name is shown as the title
        // instead of the spinner.
        if (targetName.length == 1) {
            spinner.setVisibility(View.GONE);
            title.setText(targetName[0]);
            title.setVisibility(View.VISIBLE);

        } else {
            title.setVisibility(View.GONE);
        }

        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tag is required because upLoad reads the first chosen tag position.
                if (tabView.getChoiceCount() == 0) {
                    DialogUtil.ShowToast(context, "你必须选择一个标签");
                } else {
                    StatService.onEvent(context, "发送按钮", "发送按钮");
                    //隐藏键盘
                    FunUntil.hideSoftInput(editText, context);
                    // Sending starts with compression; upLoad runs later from CirclePressCallBack
                    // once compression finishes.
                    pressImg();
                }
            }
        });


        // Stays hidden until GetData receives a non-empty tag list.
        title_text.setVisibility(View.GONE);
    }

    /**
     * Parent accounts list their children's names, other accounts their send channels' names, in
     * the same order getChoiceId uses.
     */
    private String[] getChanelNames() {
        String[] strings;
        if (ApplicationData.getUserWrapper().isPatriarch()) {
            strings = new String[ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size()];
            for (int i = 0; i < ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size(); i++) {
                strings[i] = (ApplicationData.getUserWrapper().getUserPatriarch().getChildList().get(i).getChildName());
            }
        } else {
            strings = new String[ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getSendCircleChannelList().size()];
            for (int i = 0; i < ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getSendCircleChannelList().size(); i++) {
                strings[i] = (ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getSendCircleChannelList().get(i).getCircleChannelName());
            }
        }
        return strings;
    }

    private void pressImg() {
        PressImgManager.PressTask pressTask = null;

        // Image mode compresses every image in the adapter's current order. Video mode compresses
        // only the cover image, never the video itself.
        if (currentType == MODE_IMG) {
            Uri[] uris = new Uri[dragRecycleViewAdapter.getItemCount()];
            for (int i = 0; i < dragRecycleViewAdapter.getUriList().size(); i++) {
                uris[i] = (dragRecycleViewAdapter.getUriList().get(i));
            }
            pressTask = new PressImgManager.PressTask(uris, new PressImgService.Option());
        } else if (currentType == MODE_VIDEO) {
            pressTask = new PressImgManager.PressTask(videoImgUri, new PressImgService.Option());
        }
        // pressTask is null only when currentType matches neither mode, and then nothing happens.
        if (pressTask != null) {
            DialogUtil.showDialog(context, "正在处理图片……", new DialogUtil.CancelDialogDo() {
                @Override
                public void onCancelDialogDo(Context context) {
                    pressImgManager.stopPress(pressUUID);
                }
            });
            // Order: the task is added and its callback registered under its uuid before prepare,
            // and compression starts only in prepare's completion callback.
            pressUUID = pressTask.getUuid();
            pressImgManager.addPressTask(pressTask);
            pressImgManager.registerCallBack(pressUUID, new CirclePressCallBack());
            pressImgManager.prepare(new PressImgManager.CompletePrepare() {
                @Override
                public void complete() {
                    pressImgManager.startPress(pressUUID);
                }
            });

        }

    }

    private void initManager() {
        pressImgManager = new PressImgManager(context);
    }


    /**
     * Runs only after compression, so uriList and videoImgUri already point to the compressed
     * files.
     */
    private void upLoad() {


        String contentText = editText.getText().toString();

        //去除原有标签
        //判断原标签是否存在
        if (!StringManagerUtil.CheckNull(currentTag)) {
            contentText = contentText.substring(currentTag.length() + 2, contentText.length());
        }

        // The method name and target key depend on the account type: parents post for a child
        // (childId), others post to a channel (channelId).
        RequestParams params = new ParamsBuilder(context).setVersion("1").setMethod(ApplicationData.getUserWrapper().isPatriarch() ? "circle_send_patriarch" : "circle_send_teacher").build();
        params.put("contentText", contentText);
        params.put("token", ApplicationData.getUserWrapper().getToken());
        //获取tabId
        params.put("tagId", sendCircleTabViewAdapter.getTabDataList().get(tabView.getChoicePositions().get(0)).getTabId());
        params.put(ApplicationData.getUserWrapper().isPatriarch() ? "childId" : "channelId", currentChoiceId);

        // circleType is '1' for images and '2' for video.
        if (currentType == MODE_IMG) {
            params.put("circleType", "1");
            File[] files = new File[uriList.size()];
            for (int i = 0; i < uriList.size(); i++) {
                files[i] = new File(FileUntil.UriToFile(uriList.get(i), context));
            }

            //具體的上傳圖片部分
            try {
                // A missing file ends the send here with a toast, before the upload dialog
                // appears, so nothing is sent.
                params.put("imgs", files);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogUtil.ShowToast(context, "文件不存在！");
                return;
            }

        } else {
            params.put("circleType", "2");
            // videoTime videoImg video
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(FileUntil.UriToFile(videoUri, context));
            // The duration comes back as a string of milliseconds, or null. formatDuringToString
            // returns '00:00' whenever StringManagerUtil.VerifyNumber rejects it.
            String during = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // release is declared to throw IOException, hence the catch; a failure here does
                // not stop the upload.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                params.put("videoImg",
                        new File(FileUntil.UriToFile(videoImgUri, context)));
                params.put("video",
                        new File(FileUntil.UriToFile(videoUri, context)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DialogUtil.ShowToast(context, "部分文件不存在，请重新选择！");
                return;
            }

            params.put("videoTime", formatDuringToString(during));
        }

        // Cancelling the dialog cancels requests by the tag set with setTAG below, so the two
        // strings must match.
        DialogUtil.showDialog(context, "正在上传……", new DialogUtil.CancelDialogDo() {
            @Override
            public void onCancelDialogDo(Context context) {
                ResolveDataHelperLib.cancelAllRequest("sendCircleData");
            }
        });

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, params);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object result) {
                DialogUtil.dismissDialog();
                // On success, MainActivity is notified and this screen closes. On failure, the
                // post text and media stay as they are.
                MainActivity.callCircleFinish(context);
                finish();
            }

            @Override
            public void onFail(String error) {
                // The helper shows the failure; the post stays on screen to be sent again.
                DialogUtil.dismissDialog();
            }
        });

        resolveDataHelperLib.setTAG("sendCircleData");
        resolveDataHelperLib.StartGetData();
    }

    /**
     * 格式化时间
     *
     * @param time 选择的视频时间
     * @return 格式化后
     */
    private String formatDuringToString(String time) {

        // Minutes are not wrapped into hours: 3725000 ms gives 3725 s and '62:05', because the
        // '00' pattern only pads to at least two digits.
        if (!StringManagerUtil.VerifyNumber(time)) {
            return "00:00";
        } else {
            int during = Integer.valueOf(time);
            int second = during / 1000;
            int restSecond = second % 60;
            DecimalFormat df = new DecimalFormat("00");
            String minuteString = df.format(second / 60);

            String secondString = df.format(restSecond);
            // Minutes and seconds, as the other video times read, e.g. 65250 ms gives 65 s, so
            // the result is "01:05".
            return minuteString + ":" + secondString;
        }

    }

    /**
     * 解析传递进来的数据
     */
    private void initTypeAndData() {
        // The mode decides which extras are read; -1 means the Intent carried no mode, and the
        // screen finishes.
        currentType = getIntent().getIntExtra(typeParams, -1);
        if (currentType == -1 || getIntent() == null) {
            finish();
        }
        if (currentType == MODE_IMG) {
            // Each Parcelable is a Uri, as written by the image variant of sendDataAndStart.
            List<Parcelable> uris = getIntent().getParcelableArrayListExtra(UrisParams);
            for (Parcelable uri : uris) {
                uriList.add((Uri) uri);
            }
        } else if (currentType == MODE_VIDEO) {
            videoUri = getIntent().getParcelableExtra(videoParams);
            videoImgUri = getIntent().getParcelableExtra(videoImgParams);
        }

    }


    /**
     * Starts the screen in image mode, with the given Uris as a parcelable list.
     */
    public static void sendDataAndStart(Context context, Uri[] uris) {
        Intent intent = new Intent();
        intent.putExtra(typeParams, MODE_IMG);
        ArrayList<Parcelable> list = new ArrayList<>();
        Collections.addAll(list, uris);
        intent.putParcelableArrayListExtra(UrisParams, list);
        intent.setClass(context, SendCircleActivity.class);
        context.startActivity(intent);
    }


    /**
     * Starts the screen in video mode, with the video Uri and its cover image Uri.
     */
    public static void sendDataAndStart(Context context, Uri video, Uri img) {
        Intent intent = new Intent();
        intent.putExtra(typeParams, MODE_VIDEO);
        intent.putExtra(videoParams, video);
        intent.putExtra(videoImgParams, img);
        intent.setClass(context, SendCircleActivity.class);
        context.startActivity(intent);
    }


    /**
     * Receives the result of the compression task started in pressImg.
     */
    private class CirclePressCallBack implements PressImgManager.PressCallBack {

        @Override
        public void onFinish(String uuid, String[] uris) {

            DialogUtil.dismissDialog();
            // With no output files, the dialog closes and nothing is uploaded or shown.
            if (uris != null && uris.length != 0) {
                List<Uri> tempUriList = new ArrayList<>();
                for (String uri : uris) {
                    tempUriList.add(Uri.fromFile(new File(uri)));
                }

                // Image mode replaces the whole list with the compressed files. Video mode takes
                // the first output as the new cover, since only the cover was compressed.
                if (currentType == MODE_IMG) {
                    uriList.clear();
                    uriList.addAll(tempUriList);
                } else {
                    videoImgUri = tempUriList.get(0);
                }
                upLoad();
            }
        }

        @Override
        public void onError(String uuid, int error_code, String error_string) {
            DialogUtil.dismissDialog();
            DialogUtil.ShowToast(context, "压缩图片错误！");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any JCVideoPlayer playback when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pressImgManager != null) {
            // The callback is removed by the uuid saved in pressImg; pressUUID is still null if
            // nothing was sent.
            pressImgManager.unregisterCallBack(pressUUID);
            pressImgManager.callDestroy();
        }
        // Runs on every close of this screen, whether or not the post was sent. It deletes temp
        // files and empties the camera and record folders under the app's external files
        // directory.
        FileUntil.ClearTempFile(true);

        File cameraDir = new File(getExternalFilesDir(null).getPath() + "/camera");
        File recordDir = new File(getExternalFilesDir(null).getPath() + "/record");
        FileUntil.ClearDir(cameraDir);
        FileUntil.ClearDir(recordDir);
    }
}
