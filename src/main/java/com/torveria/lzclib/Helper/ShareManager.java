/*
 * Connects an app's share calls to ShareActivity and turns that activity's result broadcasts into
 * ShareCallBack calls. share only starts ShareActivity. registerShare listens on an action name
 * suffixed with the context's tag, so registering and unregistering must use the same context, and
 * results must be sent under that tag. initShare reads the platform app ids from the application's
 * meta-data and registers the WbSdk and WXAPI libraries as requested. onWXCallbackDo relays a WX
 * response into ShareActivity as a Bundle.
 */
package com.torveria.lzclib.Helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torveria.lzclib.Activity.ShareActivity;
import com.torveria.lzclib.Untils.StringManagerUtil;

/**
 * 分享总管理类，用户在Activity初始化的时候调用
 */

public class ShareManager {

    /**
     * One of these is called for each result broadcast, chosen by its status extra.
     */
    public interface ShareCallBack{
        void shareSucceed();
        void shareCancel();
        void shareFail(String msg);
    }


    private ShareCallBack shareCallBack;

    private BroadcastReceiver broadcastReceiver;

    public ShareManager(ShareCallBack scb){
        shareCallBack = scb;
    }

    public void share(Activity ctx, ShareFacade.ShareType type, ShareFacade.ShareData data){

        ShareActivity.share(ctx,type,data);
    }

    /**
     * 处理微信分享回调
     * @param ctx
     * @param baseResp
     */
    public static void onWXCallbackDo(Context ctx, BaseResp baseResp){
        if(baseResp != null){//WX的回调转分享父类活动
            Bundle bundle = new Bundle();
            // BaseResp is copied into a Bundle so it can ride in the Intent; ShareActivity
            // receives it under the share_wx_callback_data extra.
            baseResp.toBundle(bundle);

            Intent intent = new Intent();
            intent.setClass(ctx,ShareActivity.class);
            intent.putExtra("share_wx_callback_data", bundle);
            ctx.startActivity(intent);
        }
    }

    public void registerShare(Context ctx){
        broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if(data!=null){
                    // Status 0, 1 and 2 map to succeed, cancel and fail. A missing status reads as
                    // -1 and, like any other value, fires nothing.
                    switch (data.getIntExtra("status", -1)) {
                        case 0:
                            shareCallBack.shareSucceed();
                            break;
                        case 1:
                            shareCallBack.shareCancel();
                            break;
                        case 2:
                            shareCallBack.shareFail(data.getStringExtra("statusErrorStr"));
                            break;
                    }
                }
            }
        };
        // The action name ends with the context's tag, so only broadcasts sent for this context
        // reach this receiver.
        ctx.registerReceiver(broadcastReceiver, new IntentFilter("com.torveria.share_activity_callback_action"+ StringManagerUtil.getContextTag(ctx)));
    }

    public void unRegisterShare(Context ctx){
        // Does nothing when registerShare was never called on this instance.
        if(broadcastReceiver!=null){
            ctx.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Each flag chooses whether that SDK is registered, using the id read from meta-data.
     */
    public static void initShare(Context ctx,boolean regWB,boolean regWX){
        if(regWB){
            registerWeibo(ctx, ShareManager.getWBAppId(ctx));
        }

        if(regWX){
            registerWX(ctx, ShareManager.getWXAppId(ctx));
        }
    }

    private static ApplicationInfo getApplicationInfo(Context ctx){
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA makes the returned info carry metaData. If the lookup fails, null is
            // returned and callers keep their default id.
            appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static String getQQAppId(Context ctx){
        ApplicationInfo appInfo = getApplicationInfo(ctx);
        String id = "";
        if(appInfo != null && appInfo.metaData != null){
            // Read with getInt and turned into decimal text; a missing key reads as 0 and so gives
            // the text 0.
            id = "" + appInfo.metaData.getInt("qq_appId");
        }
        return id;
    }

    public static String getWXAppId(Context ctx){
        ApplicationInfo appInfo = getApplicationInfo(ctx);
        String id = "";
        if(appInfo != null && appInfo.metaData != null){
            // Read with getString, so a missing key gives null here rather than text.
            id = appInfo.metaData.getString("wx_appId");
        }
        return id;
    }

    public static String getWBAppId(Context ctx){
        ApplicationInfo appInfo = getApplicationInfo(ctx);
        String id = "";
        if(appInfo != null && appInfo.metaData != null){
            id = "" + appInfo.metaData.getInt("wb_appId");
        }
        return id;
    }

    private static void registerWeibo(Context ctx,String appid){
        try {
            if(!StringManagerUtil.CheckNull(appid)){
                // AuthInfo wraps the id with a redirect address and scope, then WbSdk.install sets
                // up the SDK. Any exception is printed and registration is skipped.
                AuthInfo mAuthInfo=new AuthInfo(ctx, appid, "https://api.weibo.com/oauth2/default.html","all");
                WbSdk.install(ctx,mAuthInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void registerWX(Context ctx,String appid){
        try {
            if(!StringManagerUtil.CheckNull(appid)){
                // Creates the WX API object for this id and registers the app with it; failures
                // are only printed.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(ctx, appid, true);
                wxApi.registerApp(appid);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
