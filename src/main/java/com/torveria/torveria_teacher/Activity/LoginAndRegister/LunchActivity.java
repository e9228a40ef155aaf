/*
 * Runs the app's launch screen: it shows a server-supplied start image, clears caches after an app
 * version change, reports device info once, checks for an update and then tries to restore a saved
 * login before leaving for the next screen. init posts one shared Enter runnable as a fallback
 * after MaxTime, with a destination picked from the saved server. Each later callback removes that
 * runnable, sets a new nextClass and posts it again with calcDelayTime, so only the latest choice
 * runs. The canNext flag gates Enter: it is cleared when Enter fires, so Enter runs once, and when
 * an update dialog must hold the user here. The update check's result or failure is what starts
 * autoLogin, which leads to the user fetch, then the live login, then navigation.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Data.ScreenData;
import com.torveria.lzclib.Helper.DownLoadManger;
import com.torveria.lzclib.Helper.LzcDbHelper;
import com.torveria.lzclib.Helper.NetWatchdog;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DeviceUtil;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.FileUntil;
import com.torveria.lzclib.Untils.FunUntil;
import com.torveria.lzclib.Untils.SharedPreferencesUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.View.MyDialog;
import com.torveria.torveria_teacher.Activity.Other.MainActivity;
import com.torveria.torveria_teacher.Business.LiveTMHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.CheckUpdate;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Data.UpLoadDev;
import com.torveria.torveria_teacher.Data.UpLoadError;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperNoAlertLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.UpdateDialog;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class LunchActivity extends TitleBaseActivity {
    private Context context;
    /**
     * A single Runnable shared by every path; because it is always the same object,
     * handler.removeCallbacks(enter) cancels whatever navigation was scheduled before.
     */
    private  Enter enter;
    private   Handler handler = new Handler();
    /**
     * Fallback delay in milliseconds posted by init, so the screen is left after 4000 ms even if
     * no request callback reposts enter first.
     */
    private static final int MaxTime = 4000;
    /**
     * Shortest time in milliseconds the launch screen stays up once a destination is known; used
     * only by calcDelayTime.
     */
    private static final int minTime = 3000;
    private UpdateDialog updateDialog;
    /**
     * Read by Enter.run and onRestart and written from request and dialog callbacks; false means
     * navigation is blocked, either because Enter already ran or because an update dialog is
     * holding the user.
     */
    private  volatile  boolean canNext = true;
    /**
     * Reused by Enter.run, so extras put in autoLoginSucceed travel with the activity it starts.
     */
    private Intent intent = new Intent();
    /**
     * Baseline for calcDelayTime, set in init.
     */
    private long startTime;
    private MyDialog progressDialog;
    private DownLoadManger downLoadManger;
    private SimpleDraweeView launchImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before any of the calls below, so code that reads the static application context
        // later finds it set.
        ApplicationData.applicationContext = getApplicationContext();
        ScreenData.init_srceen_data(LunchActivity.this);
        setContentView(R.layout.activity_lunch);
        setTitleState(BarState.Full);
        context = this;
        // init must come before checkUpdate, because the update and login callbacks use enter and
        // startTime, which init creates.
        init();
        initLunchImg();
        // Both outcomes of the update check lead to autoLogin, unless an update dialog takes over
        // the screen.
        checkUpdate();
        clearAllCache();
        uploadDev();
        StatService.onPageStart(context, "启动页");
    }

    /**
     * Fetches the start image address, saves it under the key "launchImg" and then loads the value
     * read back from the database; an empty answer or a failure leaves the view as the layout
     * defines it.
     */
    private void initLunchImg() {
        launchImg = (SimpleDraweeView) findViewById(R.id.launchImg);
        ResolveDataHelperLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context, null,
                new ParamsBuilder(context).setMethod("get_start_img").build());
        resolveDataHelperNoAlertLib
                .setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object obj) {
                        JSONObject jsonObject = (JSONObject) obj;
                        String lunch = jsonObject.optString("launchImg");
                        if(!StringManagerUtil .CheckNull(lunch)){
                            LzcDbHelper.saveDataToDB(context , "launchImg",lunch);
                            // Sized to the full screen in pixels, as measured by ScreenData in
                            // onCreate.
                            loadImg(ScreenData.widthPX ,ScreenData.heightPX,launchImg,LzcDbHelper.getDataFromDb(context ,"launchImg"));
                        }
                    }
                    @Override
                    public void onFail(String TAG) {
                    }
                });
        resolveDataHelperNoAlertLib
                .setRequestHTTP(ApplicationData.getPublicServerHome());
        resolveDataHelperNoAlertLib.StartGetData();
    }

    /**
     * An empty path does nothing and a path that fails to parse is logged and skipped.
     * ResizeOptions lets Fresco decode at the target size instead of full size, FULL_FETCH allows
     * a network fetch, and passing the old controller lets the view reuse it.
     */
    private void loadImg(int width , int height ,SimpleDraweeView simpleDraweeView , String path){
        if(!StringManagerUtil.CheckNull(path)){
            Uri uri;
            try{
                uri =  Uri.parse(path);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(width, height))
                    .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(request)
                    .setAutoPlayAnimations(false)
                    .build();
            simpleDraweeView.setController(controller);
        }
    }

    /**
     * Compares the stored version code with the installed one. The default -2 means a missing
     * value also counts as a change. Example: stored 12, installed 13, so the files, caches and
     * webview databases are cleared, 13 is saved and update_uuid is emptied, so a download task
     * from the old version is not reused.
     */
    private void clearAllCache(){
        Object object = SharedPreferencesUtil.get(context,"version" ,-2);
        if(object instanceof Integer && ((int)object) != DeviceUtil.getVersionCode(context)){
            FileUntil.ClearDir(getExternalFilesDir(null));
            FileUntil.ClearDir(getCacheDir());
            FileUntil.ClearDir(getExternalCacheDir());
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
            SharedPreferencesUtil.put(context ,"version",DeviceUtil.getVersionCode(context));
            SharedPreferencesUtil.put(context ,"update_uuid","");
        }
    }

    /**
     * Runs only if an error file exists. It sends its text with the version name and the current
     * user's token, and deletes the file only on success, so a failed upload is tried again at the
     * next automatic login.
     */
    private void upLoadError(){
        final File errorFile = new File(context.getExternalFilesDir(null).getPath()+"/error_file/error.txt");
        if(errorFile.exists()) {
            ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context.getApplicationContext(), new UpLoadError(), new ParamsBuilder(context).setMethod("app_upload_error").build());
            resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
                @Override
                public void resolveFinish(Object obj) {
                    Log.i("lzc", "error upload succeed");
                    errorFile.delete();
                }

                @Override
                public void onFail(String TAG) {

                }
            });
            String error = FileUntil.readFileToString(errorFile);
            Log.i("lzc", "error " + error);
            resolveDataHelperNoAlertLib.setTAG("upLoadError");
            resolveDataHelperNoAlertLib.setRequestHTTP(ApplicationData.getPublicServerHome());
            resolveDataHelperNoAlertLib.StartGetData("1" , error , DeviceUtil.getVersionName(context) , ApplicationData.getUserWrapper().getToken());
        }
    }

    /**
     * Sends the device id and phone details until one upload succeeds; the flag is set only in
     * resolveFinish, so failures are retried on every launch.
     */
    private void uploadDev() {
        Object haveUploadObject = SharedPreferencesUtil.get(context, "haveUploadDev",false);
        // The cast relies on the default false being returned when no flag is stored.
        boolean haveUpload = (boolean)haveUploadObject;
        if(!haveUpload){
            ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context.getApplicationContext(), new UpLoadDev(), new ParamsBuilder(context).setMethod("app_upload_dev_info").build());
                resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object obj) {
                        SharedPreferencesUtil.put(context ,"haveUploadDev" , true);
                        Log.i("lzc" ,"app_upload_dev_info");
                    }

                    @Override
                    public void onFail(String TAG) {
                        Log.i("lzc" ,"app_upload_dev_info  onFail");
                    }
                });
                resolveDataHelperNoAlertLib.setTAG("upload_dev");
                resolveDataHelperNoAlertLib.setRequestHTTP(ApplicationData.getPublicServerHome());
                resolveDataHelperNoAlertLib.StartGetData("1", DeviceUtil.getDeviceUUID(this), DeviceUtil.getPhoneMessage());
        }
    }

    private void init(){
        ScreenData.init_srceen_data(LunchActivity.this); //初始化屏幕数据，
        // Start of the timing that calcDelayTime measures against.
        startTime = System.currentTimeMillis();
        this.enter = new Enter();
        ServerData serverData = ServerData.getSaveServer(this);
        ApplicationData.setServerData(serverData);
        // With no saved server the fallback goes to ChoiceServerActivity, otherwise to
        // LoginActivity.
        enter.nextClass =   ApplicationData.getServerData() == null?ChoiceServerActivity.class : LoginActivity.class;
        // Fallback navigation; later callbacks remove and repost this same runnable.
        handler.postDelayed(enter , MaxTime);
    }

    /**
     * Sends the current version name with signing and verification turned off. Its callbacks
     * either show an update dialog and stop, or go on to autoLogin.
     */
    private void checkUpdate() {
        downLoadManger = DownLoadManger.getInstance(context.getApplicationContext());
        ResolveDataHelperLib resolveDataHelperLib=new ResolveDataHelperNoAlertLib(context.getApplicationContext(),new CheckUpdate(),new  ParamsBuilder(getApplicationContext()).setMethod("app_update").setVersion("2").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
                    @Override
                    public void resolveFinish(Object obj) {
                        Log.i("lzc","app_update");
                        CheckUpdate checkUpdate = (CheckUpdate) obj;
                        // Example: version "3.1" gives "update_3.1.apk" inside the downLoad folder
                        // of the external files dir.
                        String filePath = "update_"+checkUpdate.getVersion() + ".apk";
                        final File updateFile= new File(context.getExternalFilesDir(null).getPath()+"/downLoad/"+filePath);
                        // Id of the download task saved by createDownLoadTask, used to find an
                        // earlier download of the update.
                        String uuid = (String) SharedPreferencesUtil.get(context,"update_uuid", "");
                        if(checkUpdate.isHaveUpdate() && !StringManagerUtil.CheckNull(checkUpdate.getDowUrl())){
                                // A finished earlier download whose file is still present is
                                // offered for install at once, as a non-forced prompt; the return
                                // skips autoLogin, which onRestart resumes later.
                                if(downLoadManger.getDownLoadTask(uuid) != null && downLoadManger.getDownLoadTask(uuid).currentState == DownLoadMsg.DownLoadState.Finish && updateFile.exists()){
                                    AlertUpdate(checkUpdate , updateFile , false , uuid);
                                    return;
                                }
                                else {
                                    // A forced update returns here too, so no login happens; the
                                    // dialog's button starts the download.
                                    if (checkUpdate.isForce()) {
                                        AlertUpdate(checkUpdate, updateFile , true , uuid);
                                        return;
                                    } else if (!NetWatchdog.isMobileConnect(context)) {
                                        // 非强制更新需要判定网络为WiFi时才能下载
                                        createDownLoadTask(false,updateFile ,uuid , checkUpdate );
                                    }
                                }
                        }
                        // Reached with no update, no download address, or after a background
                        // download has been started.
                        autoLogin();
                    }

                    @Override
                    public void onFail(String TAG) {
                        Log.i("lzc","app_updata  onFail");
                        autoLogin();// 失败就直接登录
                    }
                });
        resolveDataHelperLib.setTAG("check_update");
        resolveDataHelperLib.setRequestHTTP(ApplicationData.getPublicServerHome());
        resolveDataHelperLib.setNeedSignAndVerify(false);
        // The version name is the only request parameter.
        resolveDataHelperLib.StartGetData(DeviceUtil.getVersionName(context));
    }

    /**
     * A new task is built only when there is no earlier task, it failed, or its file is gone;
     * otherwise the existing task id is reused and started again. When isForce is set, a progress
     * dialog follows the download and the installer opens when it ends.
     */
    private void createDownLoadTask(boolean isForce , File updateFile ,String uuid ,CheckUpdate checkUpdate){
        DownLoadMsg downLoadMsg;
        if(downLoadManger.getDownLoadTask(uuid) == null ||downLoadManger.getDownLoadTask(uuid).currentState == DownLoadMsg.DownLoadState.Fail
                ||!updateFile.exists()){
            downLoadMsg = new DownLoadMsg.DownLoadBuilder()
                    .setTargetFilePath(updateFile.getPath())
                    .setUrl(checkUpdate.getDowUrl())
                    .setConfig(new DownLoadManger.DownLoadConfig(true ,isForce))
                    .build();
            // Replaces the local id so the callback registration and startDownload below use the
            // new task; it is also saved so the next launch can find it.
            uuid = downLoadMsg.uuid;
            SharedPreferencesUtil.put(context,"update_uuid", downLoadMsg.uuid);
            downLoadManger.addDownLoadTask(downLoadMsg);
            // Any leftover file is removed, then recreated empty below, so the target path and its
            // parent folders exist before the download starts.
            updateFile.delete();
        }

        if(!updateFile.exists()){
            try{
                File parentFile = new File(updateFile.getParent());
                parentFile.mkdirs();
                updateFile.createNewFile();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        // Final copy of the possibly reassigned id, needed for capture by the anonymous callback
        // below.
        final String finalUuid = uuid;
        if(isForce){
            // Back may cancel the dialog but a touch outside it may not.
            progressDialog = new MyDialog.Builder(context)
                    .isProgressMode(true)
                    .title("正在下载最新版！")
                    .canBackCancel(true)
                    .canTouchCancel(false)
                    .build();
            progressDialog.showDialog();
            downLoadManger.registerMsgCallBack(uuid, new DownLoadManger.MsgCallBack() {
                @Override
                public void onStart() {}

                @Override
                public void onPause() {}

                @Override
                public void callBackMsg(DownLoadMsg downLoadMsg) {
                }

                @Override
                public void onEnd(File file) {
                    // The downloaded file goes straight to the installer.
                    progressDialog.dismissDialog();
                    openUpdateFile(file);
                }

                @Override
                public void onError(String error) {
                    // Only a toast and dismissal: canNext stays false from AlertUpdate, so the app
                    // stays on this screen.
                    DialogUtil.ShowToast(context ,"下载错误！请检查网络后重新打开应用！");
                    progressDialog.dismissDialog();
                }

                @Override
                public void onProgress(int progress) {
                    progressDialog.setProgress(progress);
                }

                @Override
                public void onDelete() {}
            });
        }

        // The download starts only once prepare reports completion.
        downLoadManger.prepare(context, new DownLoadManger.CompletePrepare() {
            @Override
            public void complete() {
                downLoadManger.startDownload(finalUuid , LunchActivity.this);
            }
        });
    }

    /**
     * Clears every pending handler message, including the fallback enter, and sets canNext false
     * so no late Enter can leave this screen while the dialog is up. For a forced update the
     * button starts the download. Otherwise it opens the file already downloaded and sets canNext
     * true, so onRestart continues the login when the user comes back.
     */
    private void AlertUpdate(final CheckUpdate checkUpdate , final File updateFile , final boolean isForce , final String uuid){
        handler.removeCallbacksAndMessages(null);
        canNext = false;
        ResolveDataHelperLib.cancelAllRequest(context);
        updateDialog = new UpdateDialog(this, checkUpdate.getUpInfo(),"最新版本"+checkUpdate.getVersion());
        updateDialog.setOk_button_click_listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isForce){
                    createDownLoadTask(true , updateFile , uuid ,checkUpdate);
                    updateDialog.dismissDialog();
                }else {
                    openUpdateFile(updateFile);
                    canNext = true;
                }
            }
        });
        updateDialog.showDialog();
    }

    private void openUpdateFile(File updateFile){
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Uri uri = FileProvider.getUriForFile(context, "com.torveria.torveria_teacher.FileProvider", updateFile);
                FunUntil.openApk(context, uri);
            }else {
                FunUntil.openApk(context, updateFile);
            }
        }catch (Exception e){
            e.printStackTrace();
            DialogUtil.ShowToast(context ,"安装失败！请到应用商店更新！");
        }
    }

    /**
     * An empty stored token means no session: go to login after the remaining minimum time if a
     * server is known, otherwise ask for the current server. A stored token is checked with
     * requestAutoLogin.
     */
    private void autoLogin(){
        String token = (String) SharedPreferencesUtil.get(context, "token", "");
        if (StringManagerUtil.CheckNull(token)) {
            if(ApplicationData.getServerData() != null){
                Log.i("lzc","autoLoginautoLogin");
                enter.nextClass = LoginActivity.class;
                handler.removeCallbacks(enter);
                handler.postDelayed(enter , calcDelayTime());
            } else {
                requestServer();
            }
        } else {
            requestAutoLogin(token);
        }
    }

    /**
     * A non-null server sets it and leads to LoginActivity; a null result or a failure leads to
     * ChoiceServerActivity, both after the remaining minimum time.
     */
    private void requestServer(){
        ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context, new ServerData(), new ParamsBuilder(context).setMethod("app_current_server_get").build());
        resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                if(obj != null){
                    ApplicationData.setServerData((ServerData)obj);
                    handler.removeCallbacks(enter);
                    enter.nextClass = LoginActivity.class;
                    handler.postDelayed(enter , calcDelayTime());
                } else {
                    // A null result is handled the same way as a failed request.
                    onFail(null);
                }
            }
            @Override
            public void onFail(String TAG) {
                handler.removeCallbacks(enter);
                enter.nextClass = ChoiceServerActivity.class;
                handler.postDelayed(enter , calcDelayTime());
            }
        });
        resolveDataHelperNoAlertLib.setRequestHTTP(ApplicationData.getPublicServerHome());
        resolveDataHelperNoAlertLib.StartGetData(null , null);
    }

    /**
     * Time still to wait so that the screen stays up for minTime. Example: answers after 1200 ms
     * give 1800; after 3500 ms the result stays 0, so enter runs at once.
     */
    private int calcDelayTime(){
        int requestTime = (int) (System.currentTimeMillis() - startTime);
        int res = 0;
        if (requestTime < minTime) {
            res = minTime - requestTime;
        }
        return res;
    }

    /**
     * Picks the first screen for a restored session and posts enter after the remaining minimum
     * time.
     */
    private void autoLoginSucceed(LoginUser loginUser){
        handler.removeCallbacks(enter);
        handler.removeCallbacks(enter);
        Class<?> target;
        // A teacher or school admin with an incomplete profile goes to
        // TeacherChoiceLessonActivity, a patriarch to AddOrEditChildActivity; both get extras
        // allowing a skip and naming LoginActivity and MainActivity as the pages before and after.
        if (loginUser.isNeedCompleteMessage() && (loginUser.getUserWrapper().isTeacher() || loginUser.getUserWrapper().isSchoolAdmin())) {
            target = TeacherChoiceLessonActivity.class;
            intent.putExtra("canSkip", true);
            intent.putExtra("lastPageStr", LoginActivity.class.getName());
            intent.putExtra("nextPager", MainActivity.class.getName());
        } else if (loginUser.isNeedCompleteMessage() && loginUser.getUserWrapper().isPatriarch()) {
            target = AddOrEditChildActivity.class;
            intent.putExtra("canSkip", true);
            intent.putExtra("lastPageStr", LoginActivity.class.getName());
            intent.putExtra("nextPager", MainActivity.class.getName());
        } else {
            target = MainActivity.class;
        }
        enter.nextClass = target;
        handler.postDelayed(enter , calcDelayTime());
    }

    /**
     * Second login, to the live service, with the user's token and the saved server's home
     * address. Success stores the live detail and passes its RongYun token to LiveTMHelper before
     * navigating; failure takes the same fallback as a failed user fetch.
     */
    private void loginInLive(final LoginUser loginUser){
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LiveHomeDetail(), new ParamsBuilder(context).setMethod("live_login").build());
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                ApplicationData.setLiveHomeDetail((LiveHomeDetail) obj);
                LiveTMHelper.initRongYun(ApplicationData.getLiveHomeDetail().getRongyunToken());
                autoLoginSucceed(loginUser);
            }
            @Override
            public void onFail(String TAG) {
                if(ApplicationData.getServerData() != null){
                    handler.removeCallbacks(enter);
                    enter.nextClass = LoginActivity.class;
                    handler.postDelayed(enter , calcDelayTime());
                }
                else {
                    requestServer();
                }
            }
        });

        resolveDataHelperLib.setTAG("live_login");
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.setRequestFlag(2);
        resolveDataHelperLib.StartGetData(loginUser.getUserWrapper().getToken(), ApplicationData.getServerData().getServerHome());
    }

    /**
     * Sends the stored token to fetch the user. Success sets the user wrapper first, because
     * upLoadError reads its token, then starts the live login. Failure goes to LoginActivity if a
     * server is known, otherwise asks for the current server.
     */
    private void requestAutoLogin(String token) {
        ResolveDataHelperNoAlertLib resolveDataHelperNoAlertLib = new ResolveDataHelperNoAlertLib(context, new LoginUser(), new ParamsBuilder(context).setMethod("user_get").setVersion("1").build());
        resolveDataHelperNoAlertLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object obj) {
                LoginUser loginUser = (LoginUser) obj;
                ApplicationData.setUserWrapper(loginUser.getUserWrapper());
                upLoadError();
                loginInLive(loginUser);
            }

            @Override
            public void onFail(String TAG) {
                if(ApplicationData.getServerData() != null){
                    handler.removeCallbacks(enter);
                    enter.nextClass = LoginActivity.class;
                    handler.postDelayed(enter , calcDelayTime());
                }
                else {
                    requestServer();
                }
            }
        });
        resolveDataHelperNoAlertLib.setRequestFlag(1);
        resolveDataHelperNoAlertLib.StartGetData(token);
    }

    @Override
    protected void onRestart() {
        // canNext is true here only after an optional update was opened; a forced update leaves it
        // false, so the app never resumes from that path.
        super.onRestart();
        // Back from the installer of an optional update: go on as without the update.
        if (canNext && updateDialog != null)
            autoLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the onPageStart call in onCreate.
        StatService.onPageEnd(context, "启动页");
        if (updateDialog != null) {
            updateDialog.dismissDialog();
        }

        // Removing the pending enter keeps it from starting an activity after this one is
        // destroyed.
        if ((handler != null) && (enter != null))
            handler.removeCallbacks(enter);
    }

    /**
     * Runs at most once, because it clears canNext before doing anything. It cancels toasts and
     * requests, starts nextClass with the shared intent, and finishes so that Back does not come
     * back to this screen.
     */
    private class Enter implements Runnable{
        /**
         * Set by init, then overwritten by whichever callback finishes last before the runnable
         * fires.
         */
        Class nextClass;
        @Override
        public void run() {
            if(canNext) {
                canNext = false;
                handler.removeCallbacks(enter);
                DialogUtil.cancelToast();
                ResolveDataHelperLib.cancelAllRequest(context);
                intent.setClass(context, nextClass);
                startActivity(intent);
                finish();
            }
        }
    }

}
