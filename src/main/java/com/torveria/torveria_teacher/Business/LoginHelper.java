/*
 * Logs a user in with two chained requests. start fetches a salt and login token for the username,
 * and on success login hashes the password and sends the credentials together with serverType. If
 * either request fails, the callback's fail is called; on success, succeed receives the parsed
 * LoginUser. With no callback set, results are dropped, so the callback must be set before replies
 * arrive.
 */
package com.torveria.torveria_teacher.Business;

import android.content.Context;

import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.lzclib.Untils.StringManagerUtil;
import com.torveria.torveria_teacher.Data.LoginSalt;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;

public class LoginHelper {

    private Context context;
    private String serverType = null;
    private CallBack callBack;

    public LoginHelper(Context context, String serverType) {
        this.context = context;
        this.serverType = serverType;
    }

    public void start(String username, String password) {
        getSalt(username, password);
    }

    private void getSalt(String username, String password) {
        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LoginSalt(),
                new ParamsBuilder(context).setMethod("get_user_salt").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object entityData) {
                login(username, password, (LoginSalt) entityData);
            }

            @Override
            public void onFail(String errorCode) {
                if (callBack != null) {
                    callBack.fail();
                }
            }
        });
        resolveDataHelperLib.setTAG("login_getSalt");
        // The username is the only argument of the salt request.
        resolveDataHelperLib.StartGetData(username);
    }

    private void login(String username, String password, LoginSalt loginSalt) {
        // For salt ab and password pw, pwd is ab-pw-ab. The username is appended to its lowercase
        // MD5, and the result is HMAC-SHA256 signed with the login token as the key and lowercased
        // again.
        String pwd = loginSalt.getSalt() + "-" + password + "-" + loginSalt.getSalt();
        String sPwd = StringManagerUtil.md5(pwd).toLowerCase();
        String hPwd = sPwd + username;
        String hmPwd = StringManagerUtil.HmacSHA256(hPwd.getBytes(), loginSalt.getLogin_token().getBytes()).toLowerCase();

        ResolveDataHelperLib resolveDataHelperLib = new ResolveDataHelperLib(context, new LoginUser(),
                new ParamsBuilder(context).setMethod("user_login").setVersion("1").build());
        resolveDataHelperLib.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object entityData) {
                if (callBack != null) {
                    callBack.succeed((LoginUser) entityData);
                }
            }

            @Override
            public void onFail(String errorCode) {
                if (callBack != null) {
                    callBack.fail();
                }
            }
        });
        resolveDataHelperLib.setTAG("login");
        resolveDataHelperLib.setRequestFlag(2);
        // The positional arguments go in this order: username, derived hash, serverType, then the
        // login token from the salt reply.
        resolveDataHelperLib.StartGetData(username, hmPwd, serverType, loginSalt.getLogin_token());
    }

    /**
     * Cancels both steps by their tags, so a login is halted whichever request is running.
     */
    public void cancelHttp(){
        HttpUtil.cancelAllHttpRequest("login");
        HttpUtil.cancelAllHttpRequest("login_getSalt");
    }

    public interface CallBack{
        void succeed(LoginUser loginUser);
        void fail();
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
