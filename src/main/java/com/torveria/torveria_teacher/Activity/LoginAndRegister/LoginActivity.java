/*
 * Runs the login screen: the background image scales, then the form and mask fade in, and the
 * chosen server's location is shown on every resume. Login validates phone and password, then
 * picks one of two login paths by the server type. Both paths store the user in ApplicationData
 * and then make a second "live_login" request with the returned token. When that succeeds, the
 * live details are stored, LiveTMHelper is initialised, the server and token are saved, and the
 * next screen opens. The progress dialog cancels requests tagged "login" and "live_login",
 * covering whichever stage is running.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.RecordMatchListActivity;
import com.torveria.torveria_teacher.Business.LiveTMHelper;
import com.torveria.torveria_teacher.Business.LoginHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

public class LoginActivity extends TitleBaseActivity {
    // 服务地点
    private TextView locationTv;
    private ImageView backgroundIV;
    private ImageView maskIV;
    private View contentV;
    private View loginBtn;
    private View registerTv;
    private View forget_password;
    private View translateV;
    private FocusEditText phoneEd;
    private FocusEditText passwordEd;
    private ImageView password_showIV;
    /**
     * When false, the next tap on the eye icon switches the field to visible text; each tap flips
     * it.
     */
    private boolean password_is_show = false;
    // 游客直播入口
    private TextView live_enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isStatusBarDeep = false;
        setTitleState(BarState.Transparency);
        context = this;
        initView();
        // playScale's end triggers playAlpha, so the form and mask fade in only after the
        // background scale finishes. The 50 ms post starts this chain after onCreate has returned.
        backgroundIV.postDelayed(new Runnable() {
            @Override
            public void run() {
                playScale();
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunUntil.hideSoftInput(phoneEd.getEditText(), context);
        // Runs on every resume, so the label updates after returning from ChoiceServerActivity.
        // Both province and city missing gives "未知"; one missing shows the other, for example
        // province "A" and city missing gives "A"; both present gives "A,B".
        if (ApplicationData.getServerData() != null) {
            if (StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerProvince()) ||
                    StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerCity())) {
                if (StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerProvince()) &&
                        StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerCity())) {
                    locationTv.setText("未知");
                } else {
                    locationTv.setText(StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerProvince()) ?
                            ApplicationData.getServerData().getServerCity() : ApplicationData.getServerData().getServerProvince());
                }
            } else {
                locationTv.setText(ApplicationData.getServerData().getServerProvince() + "," + ApplicationData.getServerData().getServerCity());
            }
        }
    }

    private void playScale() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_scale);
        // fillAfter keeps the scaled state once the animation ends instead of snapping the image
        // back.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playAlpha();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        backgroundIV.startAnimation(anim);
    }

    private void playAlpha() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.login_alpha);
        anim.setFillAfter(true);
        contentV.setAnimation(anim);
        maskIV.setAnimation(anim);
        // Content and mask become visible in the same step that attaches the shared alpha
        // animation, and fillAfter holds its final alpha.
        contentV.setVisibility(View.VISIBLE);
        maskIV.setVisibility(View.VISIBLE);
        anim.start();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initView() {
        backgroundIV = (ImageView) findViewById(R.id.img);
        maskIV = (ImageView) findViewById(R.id.mask);
        contentV = findViewById(R.id.content);
        loginBtn = findViewById(R.id.login);
        registerTv = findViewById(R.id.register);
        forget_password = findViewById(R.id.forget_password);
        translateV = findViewById(R.id.translate);
        locationTv = (TextView) findViewById(R.id.location);
        phoneEd = (FocusEditText) findViewById(R.id.phone);
        passwordEd = (FocusEditText) findViewById(R.id.password);
        password_showIV = (ImageView) findViewById(R.id.show_password);
        // Prefills the phone field with the value saved under "username" after the last successful
        // login, or "" if none was saved.
        String u_name = (String) SharedPreferencesUtil.get(context, "username", "");
        phoneEd.getEditText().setText(u_name);

        live_enter = (TextView) findViewById(R.id.live_enter);
        live_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(context, "游客直播入口", "游客直播入口", 1);
                Intent intent = new Intent();
                intent.setClass(context, RecordMatchListActivity.class);
                intent.putExtra("isRecord", false);
                startActivity(intent);
            }
        });

        // The keyboard Done key on the password field just clicks login, so it goes through the
        // same validation.
        passwordEd.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    loginBtn.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        initListener();
    }

    private void initListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed first, so only inner spaces fail the password check. For
                // example, " ab c " becomes "ab c" and is rejected, while " abc " becomes "abc"
                // and passes.
                String phone = phoneEd.getText().trim();
                String password = passwordEd.getText().trim();
                if (StringManagerUtil.CheckNull(phone)) {
                    DialogUtil.showTopSnack(context, "账号不能为空！");
                    return;
                }
                if (StringManagerUtil.CheckNull(password) || password.contains(" ")) {
                    DialogUtil.showTopSnack(context, "密码格式不正确!");
                    return;
                }
                FunUntil.hideSoftInput(passwordEd.getEditText(), context);
                // Server type "1.0" or one flagged by CheckNull uses the direct user_login
                // request; any other type goes through LoginHelper with that type.
                if (StringManagerUtil.equal(ApplicationData.getServerData().getServerType(), "1.0") ||
                        StringManagerUtil.CheckNull(ApplicationData.getServerData().getServerType())) {
                    login(phone, password);
                } else {
                    loginType2(phone, password);
                }
            }
        });
        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, ForgetPassword1Activity.class);
                // Sets the static nextClass on ForgetPassword3Activity to LoginActivity before
                // starting the first step of the forgot-password flow.
                ForgetPassword3Activity.nextClass = LoginActivity.class;
                startActivity(intent);
            }
        });
        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PatriarchRegisterActivity.class);
                startActivity(intent);
            }
        });
        locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChoiceServerActivity.class);
                startActivity(intent);
            }
        });
        password_showIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password_is_show = !password_is_show;
                if (!password_is_show) {
                    passwordEd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password_showIV.setImageResource(R.drawable.password_hide);
                } else {
                    passwordEd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password_showIV.setImageResource(R.drawable.password_show);
                }
            }
        });
    }

    private void loginType2(final String phone, String password) {
        // The dialog stays up across both requests; cancelling it cancels both tags, whichever
        // request is in flight.
        DialogUtil.showDialog(context, "正在登陆中……", new DialogUtil.CancelDialogDo() {
            @Override
            public void onCancelDialogDo(Context context) {
                ResolveDataHelperLib.cancelAllRequest("login");
                ResolveDataHelperLib.cancelAllRequest("live_login");
            }
        });
        // On success this path repeats the direct login's steps: save the username, store the user
        // wrapper, then run loginInLive.
        LoginHelper loginHelper = new LoginHelper(context, ApplicationData.getServerData().getServerType());
        loginHelper.setCallBack(new LoginHelper.CallBack() {
            @Override
            public void succeed(LoginUser mData) {
                SharedPreferencesUtil.put(context, "username", phone);
                ApplicationData.setUserWrapper(mData.getUserWrapper());
                loginInLive(mData);
            }

            @Override
            public void fail() {
                // Failure only closes the dialog, leaving the user on this screen.
                DialogUtil.dismissDialog();
            }
        });
        loginHelper.start(phone, password);
    }

    private void login(final String phone, String password) {
        DialogUtil.showDialog(context, "正在登陆中……", new DialogUtil.CancelDialogDo() {
            @Override
            public void onCancelDialogDo(Context context) {
                ResolveDataHelperLib.cancelAllRequest("login");
                ResolveDataHelperLib.cancelAllRequest("live_login");
            }
        });
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LoginUser(),
                new ParamsBuilder(context).setMethod("user_login").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object mData) {
                // The username is saved and the user wrapper set before the live login, so both
                // persist even if that second request fails.
                SharedPreferencesUtil.put(context, "username", phone);
                LoginUser loginUser = (LoginUser) mData;
                ApplicationData.setUserWrapper(loginUser.getUserWrapper());
                loginInLive(loginUser);
            }

            @Override
            public void onFail(String errorMessage) {
                DialogUtil.dismissDialog();
            }
        });
        // Request flag 0 here versus 2 for the live login; the values come from
        // ResolveDataHelperLib's own scheme.
        resolveDataHelperLib.setRequestFlag(0);
        resolveDataHelperLib.setTAG("login");
        resolveDataHelperLib.StartGetData(phone, password);
    }

    private void loginInLive(final LoginUser loginUser) {
        // Second stage of both login paths. It uses the token from the first response and the
        // server home address from ApplicationData.
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LiveHomeDetail(), new ParamsBuilder(context).setMethod("live_login").build());
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object mData) {
                LiveHomeDetail liveHomeDetail = (LiveHomeDetail) mData;
                ApplicationData.setLiveHomeDetail(liveHomeDetail);
                // Reads the token back from the LiveHomeDetail stored on the line above.
                LiveTMHelper.initRongYun(ApplicationData.getLiveHomeDetail().getRongyunToken());
                loginFinish(loginUser);
                // The dialog closes only after loginFinish has started the next activity.
                DialogUtil.dismissDialog();
            }

            @Override
            public void onFail(String errorMessage) {
                // On failure the user wrapper is already set but no screen opens, so the user
                // stays on the login page.
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setTAG("live_login");
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setRequestFlag(2);
        resolveDataHelperLib.StartGetData(loginUser.getUserWrapper().getToken(), ApplicationData.getServerData().getServerHome());
    }

    private void loginFinish(LoginUser mData) {
        saveData();
        Intent intent = new Intent();
        Class aClass = MainActivity.class;
        // The teacher or school-admin check comes first, so a user who also counts as a parent
        // goes to TeacherChoiceLessonActivity. Users who need no completion, or who match neither
        // role, go straight to MainActivity.
        if (mData.isNeedCompleteMessage() && (mData.getUserWrapper().isTeacher() || mData.getUserWrapper().isSchoolAdmin())) {
            aClass = TeacherChoiceLessonActivity.class;
            // Both completion screens get the same extras: skipping is allowed, and they carry the
            // login page's class name and MainActivity's class name as the next page.
            intent.putExtra("canSkip", true);
            intent.putExtra("lastPageStr", LoginActivity.class.getName());
            intent.putExtra("nextPager", MainActivity.class.getName());
        } else if (mData.isNeedCompleteMessage() && mData.getUserWrapper().isPatriarch()) {
            aClass = AddOrEditChildActivity.class;
            intent.putExtra("canSkip", true);
            intent.putExtra("lastPageStr", LoginActivity.class.getName());
            intent.putExtra("nextPager", MainActivity.class.getName());
        }
        intent.setClass(context, aClass);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }

    private void saveData() {
        // Persists the current server choice and the new token; this must run after
        // setUserWrapper, since the token is read from ApplicationData.
        ServerData.saveServer(context, ApplicationData.getServerData());
        SharedPreferencesUtil.put(context, "token", ApplicationData.getUserWrapper().getToken());
    }
}
