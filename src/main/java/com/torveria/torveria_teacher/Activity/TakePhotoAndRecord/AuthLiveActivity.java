/*
 * Runs a two-step real-name check for a live room. The user enters a name and ID number, and Auth
 * sends them with the live user's token as "live_real_auth". From the reply it keeps diz_no, sets
 * isStartAuth and hands the returned URL to AuthAliHelper.doVerify. When the screen is restarted
 * with isStartAuth set, onRestart sends diz_no as "live_real_auth_get_result". On a parsed
 * LiveHome it stores the room in ApplicationData, opens LiveHomeRecordActivity and finishes. Auth
 * must run before the restart check, since the two requests are linked only through diz_no and
 * isStartAuth.
 */
package com.torveria.torveria_teacher.Activity.TakePhotoAndRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torveria.lzclib.Activity.TitleBaseActivity;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.DialogUtil;
import com.torveria.lzclib.Untils.JsonUtils;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Business.AuthAliHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHome;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.View.FocusEditText;

import org.json.JSONObject;

// 接口认证
public class AuthLiveActivity extends TitleBaseActivity {
    private FocusEditText usercode, username;
    private Button post;
    /**
     * Filled from the live_real_auth reply only when that key is present, so a reply without it
     * leaves the earlier value in place for the result query.
     */
    private String diz_no;
    // 表示是否开始认证  从外部进行返回的时候就不去检测了
    private boolean isStartAuth = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_live);
        setTitleState();
        bindTitle(true, "实名认证", -1);

        post = (Button) findViewById(R.id.post);
        usercode = (FocusEditText) findViewById(R.id.user_code);
        username = (FocusEditText) findViewById(R.id.user_name);

        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String realName = username.getEditText().getText().toString();
                String realCode = usercode.getEditText().getText().toString();
                // An empty name or ID number stops here with a toast, and no request is sent.
                if (StringManagerUtil.CheckNull(realName) || StringManagerUtil.CheckNull(realCode)) {
                    DialogUtil.ShowToast(context, "信息不能为空！");
                } else {
                    Auth(realName, realCode);
                }
            }
        });
    }

    // 实名认证
    private void Auth(String realName, String realCode) {
        // The only dismiss on this path is in onFail; the success branch leaves the dialog up
        // while verification opens.
        DialogUtil.showDialog(context, "正在处理中……");
        RequestParams requestParams = new ParamsBuilder(context).setMethod("live_real_auth").build();
        // Assumes ApplicationData already holds a LiveHomeDetail with a live user; otherwise this
        // chain cannot produce a token.
        requestParams.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        requestParams.put("realName", realName);
        requestParams.put("idCard", realCode);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, requestParams);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                JSONObject jsonObject = (JSONObject) o;
                // Stays null when the reply lacks the key, so the CheckNull test below sends a
                // missing URL to onFail.
                String zhimaxinyongUrl = null;
                if (!JsonUtils.isNull(jsonObject, "zhimaxinyongUrl")) {
                    zhimaxinyongUrl = jsonObject.optString("zhimaxinyongUrl");
                }
                if (!JsonUtils.isNull(jsonObject, "diz_no")) {
                    diz_no = jsonObject.optString("diz_no");
                }
                // 如果生成失败
                if (StringManagerUtil.CheckNull(zhimaxinyongUrl)) {
                    // Reuses onFail only to dismiss the dialog; the empty message shows nothing to
                    // the user.
                    onFail("");
                    return;
                }
                // Set before verification starts so that coming back to this screen triggers the
                // result query in onRestart.
                isStartAuth = true;
                AuthAliHelper.doVerify(context, zhimaxinyongUrl);
            }

            @Override
            public void onFail(String message) {
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A restart with no verification in progress, such as returning from another screen, does
        // nothing.
        if (!isStartAuth) {
            return;
        }
        DialogUtil.showDialog(context, "正在检查认证结果！");
        RequestParams params = new ParamsBuilder(context).setMethod("live_real_auth_get_result").build();
        params.put("token", ApplicationData.getLiveHomeDetail().getLiveUser().getToken());
        params.put("diz_no", diz_no);
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, null, params);
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object o) {
                DialogUtil.dismissDialog();
                // A null or empty reply dismisses the dialog but leaves isStartAuth true, so the
                // next restart queries the result again.
                if (o == null || o.equals(""))
                    return;
                try {
                    // 请求已经认证直播间
                    LiveHome liveHome = new LiveHome();
                    // resolveData returns an Object that is cast here; a parse error or a bad cast
                    // falls into the catch and is handled as a failure.
                    liveHome = (LiveHome) liveHome.resolveData(o);
                    ApplicationData.getLiveHomeDetail().setLiveHome(liveHome);
                    // 跳转直播间页面
                    Intent intent = new Intent();
                    intent.setClass(context, LiveHomeRecordActivity.class);
                    startActivity(intent);
                    DialogUtil.ShowToast(context, "认证成功！");
                    // Finishing removes the form from the back stack, so backing out of the record
                    // screen does not return to it.
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFail("");
                }
            }

            // 认证失败
            @Override
            public void onFail(String message) {
                // Clearing the flag stops result checks on later restarts until Auth succeeds
                // again.
                isStartAuth = false;
                DialogUtil.dismissDialog();
            }
        });
        resolveDataHelperLib.setUrlType(1);
        resolveDataHelperLib.StartGetData();

    }
}
