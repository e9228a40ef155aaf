/*
 * Shows the signed-in user's profile page: the avatar, name, school or children's names and role
 * badge, plus menu rows that open other screens, clear caches, share the app or log out.
 * onCreateView finds the views, then builds the share window and the photo picker. The view fields
 * must exist before onResume redraws the header from the global user wrapper in ApplicationData.
 * For a parent, tapping the avatar opens the picker. The picked image is uploaded, the returned
 * user replaces the global one, and the header is redrawn. The host activity forwards activity
 * results and permission results here through PermissionsCallBack, and they go on to the photo
 * helper.
 */
package com.torveria.torveria_teacher.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torveria.lzclib.Activity.ShowBigImgActivity;
import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Data.BigImgShowData;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Data.WrapperUri;
import com.torveria.lzclib.DefaultView.ChoicePhotoPopupWindow;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.ScrollView;
import com.torveria.lzclib.ViewHelper.DefaultChoicePhotoHelper;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.AddOrEditChildActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.ChildListActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.EditPatriarchMsgActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.ForgetPassword1Activity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.ForgetPassword3Activity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.LoginActivity;
import com.torveria.torveria_teacher.Activity.LoginAndRegister.TeacherChoiceLessonActivity;
import com.torveria.torveria_teacher.Activity.Mine.AboutActivity;
import com.torveria.torveria_teacher.Activity.Mine.MineCircleActivity;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveReplayMineActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.UserChild;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ShareWindow;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 个人信息
 */
public class MineFragment extends Fragment implements View.OnClickListener
        , MainActivity.PermissionsCallBack
{
    /**
     * Reassigned with a fresh Intent at the start of every onClick, so extras put in one case
     * (such as isEdit) reach only the page that nextPage opens from that same click.
     */
    private Intent intent;

    private View tab1;//我的圈子
    private View tab2;
    private View tab22;//孩子列表
    private View tab222;//编辑家长信息
    private View tab3;//我的问题

    private View tab4;//修改密码
    private View tab6;//清除缓存
    private View tab7;//分享

    private View tab8;//关于
    private TextView my_circle;//球员生涯/我的一刻

    private SimpleDraweeView user_head;
    private TextView user_name;
    private TextView school_team_name;
    private TextView user_identity;

    private ScrollView scrollView;

    private ShareWindow shareWindow;

    private DefaultChoicePhotoHelper defaultChoicePhotoHelper;

    private ChoicePhotoPopupWindow choicePhotoPopupWindow;


    private View exit;//退出

    public MineFragment()
    {
        // Required empty public constructor
    }

    /**
     * The order matters. initView creates user_head and the other fields that onResume's
     * initHeadData uses. The avatar click listener refers to choicePhotoPopupWindow, which
     * initManger creates afterwards; that works because no click can arrive before this method
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(rootView);
        initShareWindow();
        initManger();
        return rootView;
    }

    /**
     * Builds the text-and-image share content from string resources. Its picture is a fixed path
     * under the public server domain, so the shared image depends on that server being reachable.
     */
    private void initShareWindow()
    {

        ShareFacade.ShareData shareData = new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG, getResources().getString(R.string.app_name), getResources().getString(R.string.share_title));
        shareData.shareContent = getResources().getString(R.string.share_content);
        shareData.shareUrl = getResources().getString(R.string.share_url);
        shareData.smallImgRes = R.drawable.ico;
        shareData.shareImgPath = ApplicationData.getPublicServerDomain() + "/uploads/appupdate/app_logo1.0.png";//网络图片地址
        shareWindow = new ShareWindow(getActivity(), shareData);
    }

    /**
     * Builds the photo picker. Images are limited to 512 by 512, each popup choice starts album or
     * camera selection through the helper and closes the popup, and a finished pick goes to
     * editHeadImg. A cancel does nothing.
     */
    private void initManger()
    {
        choicePhotoPopupWindow = new ChoicePhotoPopupWindow(getActivity());
        DefaultChoicePhotoHelper.Option option = new DefaultChoicePhotoHelper.Option();
        option.option.maxWidth = 512;
        option.option.maxHeight = 512;

        defaultChoicePhotoHelper = new DefaultChoicePhotoHelper(getActivity(), option);
        choicePhotoPopupWindow.setOnItemClickListener(new ChoicePhotoPopupWindow.OnItemClickListener()
        {
            @Override
            public void onChoiceAlbum()
            {
                defaultChoicePhotoHelper.callAlbum();
                choicePhotoPopupWindow.dismiss();
            }

            @Override
            public void onChoiceCamera()
            {
                defaultChoicePhotoHelper.callCamera();
                choicePhotoPopupWindow.dismiss();
            }
        });
        defaultChoicePhotoHelper.setOnChoiceFinishListener(new DefaultChoicePhotoHelper.onChoiceFinishListener()
        {
            @Override
            public void onFinish(Uri uri)
            {
                editHeadImg(uri);
            }

            @Override
            public void onFail(String msg)
            {
                DialogUtil.ShowToast(getActivity(), "选取图片失败");
            }

            @Override
            public void onCancel()
            {

            }
        });

    }

    //上传头像
    private void editHeadImg(Uri uri)
    {
        if (uri == null || ! new File(FileUntil.UriToFile(uri, getActivity())).exists())
        {
            DialogUtil.ShowToast(getActivity(), "文件处理失败！");
            return;
        }
        // Cancelling the progress dialog cancels requests carrying the same tag that setTAG gives
        // this upload below.
        DialogUtil.showDialog(getActivity(), "正在上传头像……", new DialogUtil.CancelDialogDo()
        {
            @Override
            public void onCancelDialogDo(Context c)
            {
                ResolveDataHelperLib.cancelAllRequest("user_edit_patriarch_message");
            }
        });
        RequestParams params = new ParamsBuilder(getActivity()).setMethod("user_edit_patriarch_message").build();
        // If the file can't be attached, the dialog already shown is dismissed here, because no
        // request callback will ever come to dismiss it.
        try
        {
            params.put("headImg", new File(FileUntil.UriToFile(uri, getActivity())));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            DialogUtil.dismissDialog();
            return;
        }
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(getActivity(), new UserWrapper(), params);
        resolveDataHelperLib.setTAG("user_edit_patriarch_message");
        // On success the returned UserWrapper replaces the global user. The Fresco cache entry for
        // the head URL is then cleared so the header reload fetches fresh pixels instead of a
        // cached image under the same URL. A null result is routed to onFail, which only closes
        // the dialog.
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish()
        {
            @Override
            public void resolveFinish(Object data)
            {
                if (data != null)
                {
                    DialogUtil.dismissDialog();
                    ApplicationData.setUserWrapper((UserWrapper) data);
                    String headUrl = ApplicationData.getUserWrapper().getUser().getHeadImg();
                    if (! StringManagerUtil.CheckNull(headUrl))
                    {
                        try
                        {
                            FunUntil.clearFrescoCache(Uri.parse(headUrl));//清除原头像缓存
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    initHeadData();
                }
                else
                {
                    onFail("");
                }
            }


            @Override
            public void onFail(String msg)
            {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setRequestFlag(0);
        resolveDataHelperLib.StartGetData(ApplicationData.getUserWrapper().getToken(), null, null, null);

    }

    /**
     * Picks which settings block is shown from the role. A teacher or school admin sees
     * teacher_area only, a parent sees patriarch_area only, and any other role sees neither. The
     * circle label also depends on whether the user is a parent.
     */
    private void initView(View rootView)
    {
        exit = rootView.findViewById(R.id.tuichu);
        exit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exit();
            }
        });
        this.tab1 = rootView.findViewById(R.id.tab1);
        this.tab2 = rootView.findViewById(R.id.tab2);
        this.tab22 = rootView.findViewById(R.id.tab22);
        this.tab222 = rootView.findViewById(R.id.tab222);
        this.tab3 = rootView.findViewById(R.id.tab3);
        this.tab4 = rootView.findViewById(R.id.tab4);
        this.tab6 = rootView.findViewById(R.id.tab6);
        this.tab7 = rootView.findViewById(R.id.tab7);
        this.tab8 = rootView.findViewById(R.id.tab8);
        teacher_area = rootView.findViewById(R.id.teacher_area);
        patriarch_area = rootView.findViewById(R.id.patriarch_area);

        this.tab1.setOnClickListener(this);
        this.tab2.setOnClickListener(this);
        this.tab22.setOnClickListener(this);
        this.tab222.setOnClickListener(this);

        this.tab3.setOnClickListener(this);
        this.tab4.setOnClickListener(this);
        this.tab6.setOnClickListener(this);
        this.tab7.setOnClickListener(this);
        this.tab8.setOnClickListener(this);

        my_circle = (TextView) rootView.findViewById(R.id.my_circle);
        // The label is set once when the view is created, so a role change only shows after the
        // view is rebuilt.
        my_circle.setText(ApplicationData.getUserWrapper().isPatriarch() ? "球员生涯" : "我的一刻");
        if (ApplicationData.getUserWrapper().isTeacher() || ApplicationData.getUserWrapper().isSchoolAdmin())
        {
            teacher_area.setVisibility(View.VISIBLE);
            patriarch_area.setVisibility(View.GONE);
        }
        else if (ApplicationData.getUserWrapper().isPatriarch())
        {
            teacher_area.setVisibility(View.GONE);
            patriarch_area.setVisibility(View.VISIBLE);
        }
        else
        {
            teacher_area.setVisibility(View.GONE);
            patriarch_area.setVisibility(View.GONE);
        }
        tab_mine_live = rootView.findViewById(R.id.tab_mine_live);
        tab_mine_live.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LiveReplayMineActivity.class);
                startActivity(intent);
            }
        });
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        initHeadView(rootView);
    }

    /**
     * 清除缓存
     */
    private void clearCache()
    {
        DialogUtil.showDialog(getActivity(), "正在清除缓存……");
        FunUntil.clearFrescoCache();
        FileUntil.ClearDir(getActivity().getExternalFilesDir(null));//普通的外存文件，但不包含暂存文件
        FileUntil.ClearDir(getActivity().getCacheDir());
        FileUntil.ClearDir(getActivity().getExternalCacheDir());
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCache.db");
        // The 1500 ms delay, posted through tab1's handler, only keeps the progress dialog
        // visible; the clearing has already finished by the time it runs.
        tab1.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                DialogUtil.dismissDialog();
                DialogUtil.showTopSnack(getActivity(), "缓存已清除！");
            }
        }, 1500);
    }

    /**
     * Depends on onClick having just assigned intent; called from anywhere else it would reuse the
     * previous click's intent or hit a null field.
     */
    private void nextPage(Class next)
    {
        intent.setClass(getActivity(), next);
        startActivity(intent);
    }

    //退出当前账号
    private void exit()
    {
        SharedPreferencesUtil.put(getActivity(), "token", "");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Redraws the header on every resume, so changes made in pages opened from here (edited parent
     * info, an uploaded avatar) appear on return.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        initHeadData();

    }

    @Override
    public void onClick(View v)
    {
        intent = new Intent();
        switch (v.getId())
        {
            // For tab1 and tab3, a parent with no child is sent to the add-child flow instead of
            // the requested page.
            case R.id.tab1:
                if (ApplicationData.getUserWrapper().isPatriarchAndNoChild())
                {//家长且没有孩子
                    AddOrEditChildActivity.AddChild(getActivity());
                }
                else
                {
                    nextPage(MineCircleActivity.class);
                }
                break;
            case R.id.tab2:
                intent.putExtra("isEdit", true);
                nextPage(TeacherChoiceLessonActivity.class);
                break;
            case R.id.tab22:
                nextPage(ChildListActivity.class);
                break;
            case R.id.tab222:
                // Passes the parent's current first name, last name and relation so the edit page
                // opens prefilled.
                EditPatriarchMsgActivity.startEditPatriarchMsg(getActivity(),
                        ApplicationData.getUserWrapper().getUserPatriarch().getUserFirstName(),
                        ApplicationData.getUserWrapper().getUserPatriarch().getUserLastName(),
                        ApplicationData.getUserWrapper().getUserPatriarch().getRelation());
                break;
            case R.id.tab3:
                if (ApplicationData.getUserWrapper().isPatriarchAndNoChild())
                {//家长且没有孩子
                    AddOrEditChildActivity.AddChild(getActivity());
                }
                else
                {
                    WebActivity.showWeb(getActivity(), new WebFragment.Data(ApplicationData.getUserWrapper().getUser().getUserExtraMsg().getMastersProjectMine()), "我的问题");
                }

                break;
            case R.id.tab4:
                // Sets the static target before starting the forgot-password flow, so that flow
                // ends on MainActivity.
                ForgetPassword3Activity.nextClass = MainActivity.class;//密码修改完成后跳转页面
                nextPage(ForgetPassword1Activity.class);
                break;
            case R.id.tab6:
                clearCache();
                break;
            case R.id.tab7:
                share();
                break;
            case R.id.tab8:
                nextPage(AboutActivity.class);
                break;
        }
    }

    private void share()
    {
        // Records a Baidu Mobile Statistics event before showing the share popup.
        StatService.onEvent(getActivity(), "分享按钮", "分享按钮");
        shareWindow.showPopWindow();
    }

    private void initHeadView(View rootView)
    {
        user_head = (SimpleDraweeView) rootView.findViewById(R.id.user_head);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        school_team_name = (TextView) rootView.findViewById(R.id.school_team_name);
        user_identity = (TextView) rootView.findViewById(R.id.user_identity);

        // A parent's tap opens the photo picker to replace the avatar. Anyone else gets a
        // full-screen view of the avatar, but only when a head URL exists, and user_head is passed
        // along as the source view.
        user_head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ApplicationData.getUserWrapper().isPatriarch())
                {
                    choicePhotoPopupWindow.showChoiceWindow();
                }
                else
                {
                    //查看大图
                    if (! StringManagerUtil.CheckNull(ApplicationData.getUserWrapper().getUser().getHeadImg()))
                    {
                        BigImgShowData bigImgShowData = new BigImgShowData();
                        bigImgShowData.setWrapperUri(new WrapperUri.Builder().setUri(Uri.parse(ApplicationData.getUserWrapper().getUser().getHeadImg())).setMessageUri(new BigImgShowData.MessageUri(user_head)).build());
                        ShowBigImgActivity.showBigImg(getActivity(), bigImgShowData);
                    }
                }
            }
        });
    }

    //初始化(个人信息数据)
    private void initHeadData()
    {
        // Rounding is applied only on Lollipop and later. The border is 1 dp scaled by
        // ScreenData.density, so at density 3 it is 3 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5f);
            roundingParams.setBorder(Color.WHITE, 1.0f * ScreenData.density);
            roundingParams.setRoundAsCircle(true);
            user_head.getHierarchy().setRoundingParams(roundingParams);
        }

        // Loads the avatar at the school-image dimensions; the head URL goes through CheckEmpty
        // before it is used.
        FunUntil.loadImg((int) getResources().getDimension(R.dimen.school_img_width), (int) getResources().getDimension(R.dimen.school_img_height), user_head, StringManagerUtil.CheckEmpty(ApplicationData.getUserWrapper().getUser().getHeadImg()));
        user_name.setText(StringManagerUtil.CheckNull(ApplicationData.getUserWrapper().getUser().getUserName()) ? "用户" : ApplicationData.getUserWrapper().getUser().getUserName());
        if (ApplicationData.getUserWrapper().isTeacher() ||
                ApplicationData.getUserWrapper().isSchoolAdmin())
        {
            school_team_name.setText(ApplicationData.getUserWrapper().getUserTeacher().getSchool());
        }
        else if (ApplicationData.getUserWrapper().isPatriarch() && ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size() != 0)
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size(); i++)
            {
                UserChild userChild = ApplicationData.getUserWrapper().getUserPatriarch().getChildList().get(i);
                stringBuilder.append(StringManagerUtil.CheckEmpty(userChild.getChildName()));
                if (i != ApplicationData.getUserWrapper().getUserPatriarch().getChildList().size() - 1)
                {
                    stringBuilder.append(",");
                }
            }
            if (! StringManagerUtil.CheckNull(stringBuilder.toString()))
            {
                school_team_name.setText(stringBuilder.toString());
                school_team_name.setVisibility(View.VISIBLE);
            }
            else
            {
                school_team_name.setVisibility(View.GONE);
            }
        }
        else
        {
            school_team_name.setVisibility(View.GONE);
        }
        // The user type number is used as the background drawable's level, which picks the badge
        // look for that role.
        user_identity.setText(ApplicationData.getUserWrapper().getUserTypeName());
        user_identity.getBackground().setLevel(ApplicationData.getUserWrapper().getUserType());

    }

    /**
     * Called by the host activity; album and camera results are handled only inside the photo
     * helper.
     */
    @Override
    public void onFragmentActivityResult(int requestCode, int resultCode, Intent data)
    {
        defaultChoicePhotoHelper.onCultActivityResultDo(requestCode, resultCode, data);
    }

    /**
     * The share manager is registered in onStart and unregistered in onStop. The null checks skip
     * both when ShareWindow exposes no manager.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (shareWindow.getShareManager() != null)
        {
            shareWindow.getShareManager().registerShare(getActivity());//分享注册
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (shareWindow.getShareManager() != null)
        {
            shareWindow.getShareManager().unRegisterShare(getActivity());//分享注销
        }
    }

    @Override
    public void onFragmentRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        defaultChoicePhotoHelper.onCultRequestPermissionsResultDo(requestCode, permissions, grantResults);
    }

    /**
     * 在主界面第二次点击时
     */
    public void onChoiceSecond()
    {
        if (scrollView != null)
        {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Releases the photo helper and closes any open share popup so it doesn't outlive the
     * fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        defaultChoicePhotoHelper.onDestroy();
        if (shareWindow != null)
        {
            shareWindow.dismissWindow();
        }
    }

    /**
     * Assigned in initView, like the fields declared above.
     */
    private View teacher_area;
    private View patriarch_area;
    private View tab_mine_live;

}
