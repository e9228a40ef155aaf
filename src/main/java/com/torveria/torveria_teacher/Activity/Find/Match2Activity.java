/*
 * Shows a match web page in a WebFragment and connects it to native screens. Page JavaScript calls
 * handlers registered in CallBackRecord: teamName stores two team names, callRecord opens
 * LiveRecordMatchActivity once camera and audio permissions are granted, onFullChange toggles full
 * screen and orientation, and backTitle and backContent fill in the share text. When a loaded URL
 * is a live or news page, the page is asked for its share meta tags and the share button appears;
 * pressing it builds ShareData and opens ShareWindow. Bridge code reaches the activity by casting
 * the interface's context and posting work to the activity's Handler.
 */
package com.torveria.torveria_teacher.Activity.Find;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Data.LzcGlobalConfig;
import com.torveria.lzclib.Data.WebViewJavascriptInterface;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.lzclib.Helper.ShareFacade;
import com.torveria.lzclib.JsBridge.BridgeHandler;
import com.torveria.lzclib.JsBridge.CallBackFunction;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.lzclib.Untils.WebViewUntil;
import com.torveria.torveria_teacher.Activity.TakePhotoAndRecord.LiveRecordMatchActivity;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.ShareWindow;

public class Match2Activity extends TitleBaseActivity {
    private WebFragment webFragment;
    /**
     * webUrl, matchItemId and title come from the intent extras "url", "matchItemId" and "title"
     * in onCreate.
     */
    private String webUrl,matchItemId,title;
    /**
     * Set after the first permission request. Later callRecord calls made without both permissions
     * then do nothing.
     */
    private  boolean askedPermission=false;
    /**
     * Created in onCreate on the main thread. Bridge handlers post to it so their activity work
     * runs on that thread.
     */
    private Handler handler;
    private String matchId,hostName,guestName;
    private ShareFacade.ShareData shareData;
    /**
     * Start empty and are filled by the page. The share click refuses to open while CheckNull
     * flags any of the three.
     */
    private String shareTitle="",shareContent="",shareUrl="";
    /**
     * Mirrors the share button's visibility. setCanShare updates both only when the value actually
     * changes.
     */
    private boolean canShare=false;

    private View title_content;


    private ShareWindow shareWindow;
    private View shareView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math2);
        LzcGlobalConfig.setIsLight(true);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webUrl=getIntent().getStringExtra("url");
        matchItemId=getIntent().getStringExtra("matchItemId");
        title=getIntent().getStringExtra("title");

        setTitleState();
        initView();
        initFragment();
        handler=new Handler();
        shareWindow=new ShareWindow(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The share manager is registered in onStart and unregistered in onStop, so it is active
        // only while the screen is visible. Both calls are skipped when ShareWindow has no
        // manager.
        if(shareWindow.getShareManager()!=null)
            shareWindow.getShareManager().registerShare(context);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(shareWindow.getShareManager()!=null)
            shareWindow.getShareManager().unRegisterShare(context);
    }


    private void dealFull(String isFull){
        // The page sends "1" for full screen: sensor orientation, a hidden title bar and isFull
        // true. Any other value restores portrait and the title.
        if(StringManagerUtil.equal("1",isFull)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            title_content.setVisibility(View.GONE);
            setTitleFull(true);
            this.isFull=true;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            title_content.setVisibility(View.VISIBLE);
            setTitleFull(false);
            this.isFull=false;
        }
    }


    /**
     * Written only by dealFull. onKeyDown reads it to decide what back does.
     */
    private boolean isFull;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // In full screen, back only clicks the player's full screen button in the page. isFull
            // itself changes only when the page later calls onFullChange.
            if(isFull){
               callCancelFull();
            }else{
                // Outside full screen, back hides the share button and steps back in web history.
                // The activity finishes only when GoBackLast returns false.
                if(canShare){
                    setCanShare(false);
                }
                if(!webFragment.GoBackLast()){
                    finish();
                }
            }
            // Back is always consumed here, so the base class never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void callCancelFull(){
        webFragment.loadJavaScript("$('.prism-fullscreen-btn').click();");
    }


    private void initFragment(){
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        webFragment=new WebFragment();
        Bundle bundle=new Bundle();
        WebFragment.Data data=new WebFragment.Data(webUrl);
        data.interfaceClass=CallBackRecord.class.getName();
        data.isFullLoading=false;
        data.isStrictError=false;
        bundle.putSerializable("data",data);
        webFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.content,webFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    public static class CallBackRecord extends WebViewJavascriptInterface {

        @Override
        public void onStartLoad(String url) {

        }

        /**
         * Filled by the teamName handler and passed along with each callRecord. They stay null
         * until the page sends them.
         */
        private String hostName,guestName;



        private void callRecord(final String matchId,final String hostName,final String guestName){
            // context must be the Match2Activity, or this cast throws. The camera work is posted
            // to the activity's handler.
            final Match2Activity activity=(Match2Activity)context;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // The data string from the page is used as the match id. A null id shows a
                    // toast instead of opening the recorder.
                    if(matchId==null){
                        DialogUtil.ShowToast(context,"本场id不存在！");
                    }else{
                        activity.openCameraWithPermission(matchId,activity.matchItemId,hostName,guestName);
                    }
                }
            });
        }

        private void onFullChange(final String isFull){
            final Match2Activity activity=(Match2Activity)context;
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.dealFull(isFull);
                }
            });
        }


        @Override
        public void onCompleteLoad(String url) {
            final Match2Activity activity=(Match2Activity)context;
            // Only URLs containing a=app_solive or app_newsInfo become shareable. For those, two
            // scripts read the shareTitle and shareContent meta tags and send them back through
            // backTitle and backContent, and the loaded URL becomes shareUrl.
            if(url!=null&&(url.contains("a=app_solive")|| url.contains("app_newsInfo")) ){
                WebViewUntil.loadJavaScript(webView,"window.WebViewJavascriptBridge.callHandler(\"backTitle\",$(\"meta[name='shareTitle']\").attr('content'))");
                WebViewUntil.loadJavaScript(webView,"window.WebViewJavascriptBridge.callHandler(\"backContent\",$(\"meta[name='shareContent']\").attr('content'))");

                activity.shareUrl=url;
                activity.setCanShare(true);
            }
        }

        @Override
        public void onFinishSetting(WebView webView) {
            jsBridgeHelper.registerHandler("callRecord",new BridgeHandler(){
                @Override
                public void handler(String data, CallBackFunction function) {
                    callRecord(data,hostName,guestName);
                }
            });
            jsBridgeHelper.registerHandler("teamName", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    // Expects exactly two comma-separated names, host first. "A,B" sets host A and
                    // guest B, while "A,B,C" or "A" leaves the previous names in place.
                    String[] teamNames=data.split(",");
                    if(teamNames.length==2){
                        hostName=teamNames[0];
                        guestName=teamNames[1];
                    }
                }
            });
            jsBridgeHelper.registerHandler("onFullChange", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    onFullChange(data);
                }
            });
            jsBridgeHelper.registerHandler("backTitle", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    final Match2Activity activity=(Match2Activity)context;
                    activity.shareTitle=data;
                }
            });
            jsBridgeHelper.registerHandler("backContent", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    final Match2Activity activity=(Match2Activity)context;
                    activity.shareContent=data;
                }
            });
        }

        @Override
        public void onThrowNewUri(Uri url) {

        }

    }


    private void openCameraWithPermission(String matchId,String matchItemId,String hostName,String guestName){
        this.matchId=matchId;
        this.matchItemId=matchItemId;

        this.hostName=hostName;
        this.guestName=guestName;
        // The recorder opens immediately only if both CAMERA and RECORD_AUDIO are already granted.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED)
                &&(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)== PackageManager.PERMISSION_GRANTED)){
            realStartCamera(matchId,hostName,guestName);
        }else{
            // The request is made once per activity instance. If it is refused, later record
            // presses fail silently.
            if(!askedPermission){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        3668 );
                askedPermission=true;
            }

        }
    }

    /**
     * The matchItemId extra comes from the field, not a parameter.
     */
    private  void  realStartCamera(String matchId,String hostName,String guestName){
        Intent intent=new Intent();
        intent.setClass(context,LiveRecordMatchActivity.class);
        intent.putExtra("matchId",matchId);
        intent.putExtra("hostName",hostName);
        intent.putExtra("guestName",guestName);
        intent.putExtra("matchItemId",matchItemId);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onRequestPermissionsDo(requestCode,permissions,grantResults);
    }
    public void onRequestPermissionsDo(int requestCode,
                                       @NonNull String[] permissions,
                                       @NonNull int[] grantResults){
        // Only when both permissions are granted does the recorder start, using the matchId and
        // names saved by openCameraWithPermission. A partial grant shows a toast.
        if(requestCode==3668){
            // an interrupted request delivers an empty result array
            if (grantResults.length >= 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)&&grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                realStartCamera(matchId,hostName,guestName);
            }
            else
                DialogUtil.ShowToast(context,"没有权限……");
        }
    }


    private void initView(){
        bindTitle(true,title, "刷新");
        shareView=findViewById(R.id.share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three share values must be present, because the page supplies the title and
                // content separately from the URL.
                if(StringManagerUtil.CheckNull(shareUrl)||StringManagerUtil.CheckNull(shareTitle)||StringManagerUtil.CheckNull(shareContent)){
                    DialogUtil.ShowToast(context,"网页内容错误!");
                    return ;
                }
                shareData=new ShareFacade.ShareData(ShareFacade.ShareData.ShareDateType.TEXT_AND_IMG,
                        getResources().getString(R.string.app_name),
                        StringManagerUtil.CheckEmpty(shareTitle));
                shareData.shareContent= StringManagerUtil.CheckEmpty(shareContent);
                shareData.shareUrl=StringManagerUtil.CheckEmpty(shareUrl);
                shareData.smallImgRes=(R.drawable.ico);
                // The share image path is the public server domain from ApplicationData plus a
                // fixed logo path.
                shareData.shareImgPath=ApplicationData.getPublicServerDomain()+ "/uploads/appupdate/app_logo1.0.png";
                shareWindow.setShareData(shareData);
                shareWindow.showPopWindow();
            }
        });
        findViewById(R.id.close_pager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title_content=findViewById(R.id.title_content);

        // The right title button, the word 刷新, reloads the current URL.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webFragment.refreshUrl();
            }
        });
        // The left title button behaves like back outside full screen: hide share, then step back
        // in web history or finish.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canShare){
                    setCanShare(false);
                }
                if(!webFragment.GoBackLast()){
                    finish();
                }
            }
        });
    }


    public void  setCanShare(boolean canShare){
        // For example, calling setCanShare(true) twice changes the view only once, because the
        // second call finds the value already equal.
        if(this.canShare!=canShare){
            this.canShare=canShare;
            shareView.setVisibility(canShare?View.VISIBLE:View.GONE);
            shareView.setClickable(canShare);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the share popup before the activity is destroyed.
        if(shareWindow!=null){
            shareWindow.dismissWindow();
        }
        super.onDestroy();
    }
}
