/*
 * Shows a full-screen bottom popup with four actions: take a photo, pick album images, start a
 * live session, and open the record match list. Each showPopWindow call builds a fresh popup and
 * dims the screen through ScreenData. Every dismissal path restores the screen color, and the
 * dismiss listener clears isShow so the popup can be shown again. The host activity must forward
 * its result and permission callbacks to onActivityResultDo and onRequestPermissionsResultDo,
 * because the album picker and the permission requests report back under request codes 35600,
 * 35212 and 3668. The photo and album actions first pass checkAccess.
 */
package com.torveria.torveria_teacher.View;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.torveria.lzclib.Activity.PickImgActivity;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.TeacherChoiceLessonActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.AuthLiveActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveHomeRecordActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.RecordMatchListActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.SendCircleActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.TakePhotoAndRecordVideoActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;

public class ChoicePhotoOrVideoWindow {

    /**
     * Keeps a second popup from stacking on the first; set true in showPopWindow and cleared only
     * by the dismiss listener.
     */
    private boolean isShow = false;
    /**
     * Set after the first camera and microphone request, so openCameraWithPermission asks at most
     * once per instance; later taps without both grants do nothing.
     */
    private boolean askedPermission = false;
    private Activity activity;
    /**
     * Largest number of images the album picker is told to allow, sent as the "limitsize" extra.
     */
    private static final int limit = 9;

    public ChoicePhotoOrVideoWindow(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new popup replaces this one on each show, and it is null before the first showPopWindow
     * call; the 35212 permission result dismisses it, so the popup must exist by then.
     */
    public PopupWindow popupWindow;

    public void showPopWindow() {
        if (!isShow) {
            isShow = true;
            // The popup is built before the screen is dimmed and before it is shown at the bottom
            // of the decor view.
            CreatePopWindow();
            ScreenData.DownScreenColor(activity);
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void CreatePopWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.circle_popwindow_layout, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        LinearLayout choiceview4 = (LinearLayout) view.findViewById(R.id.choice_view4);
        LinearLayout choiceview3 = (LinearLayout) view.findViewById(R.id.choice_view3);
        LinearLayout choiceview2 = (LinearLayout) view.findViewById(R.id.choice_view2);
        LinearLayout choiceview1 = (LinearLayout) view.findViewById(R.id.choice_view1);

        // Passing true for focusable lets the popup take the back key and outside touches.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style_bottom);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenData.UpScreenColor(activity);
                isShow = false;
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // A touch that reaches the root, meaning no child consumed it, closes the popup and is
        // consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                ScreenData.UpScreenColor(activity);
                return true;
            }
        });

        // The back key closes the popup, but returning false lets the event keep travelling.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    ScreenData.UpScreenColor(activity);
                }
                return false;
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenData.UpScreenColor(activity);
                popupWindow.dismiss();
            }
        });
        choiceview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAccess()) {
                    StatService.onEvent(activity, "拍照按钮", "拍照按钮");
                    getImageFromCamera();
                    popupWindow.dismiss();
                }
            }
        });
        choiceview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkAccess()) {
                    StatService.onEvent(activity, "相册按钮", "相册按钮");
                    // Without read-storage permission, the popup stays open and the 35212 request
                    // goes out; onRequestPermissionsResultDo then either opens the album or only
                    // closes the popup.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                35212);
                    } else {
                        ScreenData.UpScreenColor(activity);
                        popupWindow.dismiss();
                        getImageFromAlbum();
                    }
                }
            }
        });
        // The fourth option is wired only when the server home equals one of the two listed hosts.
        // Otherwise it becomes INVISIBLE, which keeps its layout space, and unclickable.
        if (!StringManagerUtil.equal(ApplicationData.getServerData().getServerHome(), "prod.server.example") &&
                !StringManagerUtil.equal(ApplicationData.getServerData().getServerHome(), "dev.server.example:32280")) {
            choiceview4.setVisibility(View.INVISIBLE);
            choiceview4.setClickable(false);
        } else {
            choiceview4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, RecordMatchListActivity.class);
                    intent.putExtra("isRecord", true);
                    activity.startActivity(intent);
                    popupWindow.dismiss();
                }
            });
        }
        choiceview3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live option closes the popup first and skips checkAccess; its own role check
                // happens in realStartLive.
                popupWindow.dismiss();
                openCameraWithPermission();
            }
        });
    }

    /**
     * Returns true when the user's send-circle channel list is non-empty. On an empty list, a
     * parent with no child is sent to add a child, a teacher or school admin is sent to edit
     * lesson binding, and anyone else gets a toast.
     */
    private boolean checkAccess() {
        boolean hasChannel = ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getSendCircleChannelList().size() != 0;
        if (!hasChannel) {
            if (ApplicationData.getUserWrapper().isPatriarchAndNoChild()) {
                AddOrEditChildActivity.AddChild(activity);
            } else if (ApplicationData.getUserWrapper().isTeacher() || ApplicationData.getUserWrapper().isSchoolAdmin()) {
                TeacherChoiceLessonActivity.EditBindMessage(activity);
            } else {
                DialogUtil.ShowToast(activity, "你暂无权限，使用此功能!");
            }
        }
        return hasChannel;
    }

    public void onActivityResultDo(int requestCode, int resultCode, Intent data) {
        // Only picker results under 35600 with data are handled. The Parcelable array is copied
        // element by element because an array whose runtime type is Parcelable[] cannot be cast to
        // Uri[].
        if (requestCode == 35600 && data != null) {
            Parcelable[] parcelables = data.getParcelableArrayExtra("uriList");

            Uri[] imagesUri = new Uri[parcelables.length];

            for (int i = 0; i < parcelables.length; i++) {
                imagesUri[i] = (Uri) parcelables[i];
            }
            // An empty selection starts nothing.
            if (imagesUri.length != 0) {
                SendCircleActivity.sendDataAndStart(activity, imagesUri);
            }
        }
    }
    public void onRequestPermissionsResultDo(int requestCode,
                                               String[] permissions,
                                               int[] grantResults) {
        if (requestCode == 35212) {
            // Granting album access opens the picker; a denial only closes the popup and restores
            // the screen color.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ScreenData.UpScreenColor(activity);
                popupWindow.dismiss();
                getImageFromAlbum();
            } else {
                ScreenData.UpScreenColor(activity);
                popupWindow.dismiss();
            }
        }
        if (requestCode == 3668) {// 多个授权
            // Both results must be granted, in request order CAMERA then RECORD_AUDIO; for example
            // [GRANTED, DENIED] shows the toast instead.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                realStartLive();
            } else {
                DialogUtil.ShowToast(activity, "没有权限无法直播……");
            }
        }
    }
    private void getImageFromAlbum() {
        Intent intent = new Intent();
        intent.setClass(activity, PickImgActivity.class);
        intent.putExtra("limitsize",limit);
        // Starts the picker for a result so its URIs come back under 35600 through the host's
        // forwarding.
        activity.startActivityForResult(intent,35600);
    }
    private void getImageFromCamera() {
        Intent intent = new Intent();
        intent.setClass(activity, TakePhotoAndRecordVideoActivity.class);
        activity.startActivity(intent);
    }
    private void openCameraWithPermission() {
        // If both permissions are already held, the live flow starts at once without a request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
            // 权限已经有了
            realStartLive();
        } else {
            // 未授权，请求权限
            if (!askedPermission) {
                ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                        3668);
                askedPermission = true;
            }
        }
    }
    /**
     * Only teachers and school admins go on: with no live home they are sent to AuthLiveActivity,
     * otherwise to LiveHomeRecordActivity; all other users get a toast.
     */
    private void realStartLive() {
        if (ApplicationData.getUserWrapper().isTeacher() || ApplicationData.getUserWrapper().isSchoolAdmin()) {
            if (ApplicationData.getLiveHomeDetail().getLiveHome() == null) {
                Intent intent = new Intent();
                intent.setClass(activity, AuthLiveActivity.class);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, LiveHomeRecordActivity.class);
                activity.startActivity(intent);
            }
        } else {
            DialogUtil.ShowToast(activity, "你没有权限！");
        }
    }
}
