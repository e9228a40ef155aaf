/*
 * Reads a login response: an optional prompt flag plus a required nested user object, which is
 * handed to UserWrapper. SetParams builds one of three login request shapes, chosen by index.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;

public class LoginUser extends Bean implements RequestData {

    private UserWrapper userWrapper;

    private String needCompleteMessage = "1";//1不显示尽快完善信息，2显示

    /**
     * The flag keeps its default "1" when the key is absent or null. The "user" key has no such
     * guard: getJSONObject throws JSONException if the key is missing or is not an object. In that
     * case userWrapper is not set.
     */
    @Override
    public Object resolveData(Object jSON) throws Exception {
        JSONObject jsonObject = ((JSONObject) jSON);
        if (!jsonObject.isNull("needCompleteMessage"))
            needCompleteMessage = jsonObject.getString("needCompleteMessage");
        jsonObject = jsonObject.getJSONObject("user");
        userWrapper = (UserWrapper) new UserWrapper().resolveData(jsonObject);
        return this;
    }

    /**
     * Index 0 needs two values, index 1 needs one and index 2 needs four, each read in the order
     * the keys are put. Any other index adds nothing.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        if (index == 0) {
            mRequestParams.put("mPhone", value[0]);
            mRequestParams.put("password", value[1]);
        } else if (index == 1) {
            mRequestParams.put("token", value[0]);
        } else if (index == 2) {//第三方登录
            mRequestParams.put("mPhone", value[0]);
            mRequestParams.put("password", value[1]);
            mRequestParams.put("serverType", value[2]);
            mRequestParams.put("loginToken", value[3]);
        }
        return mRequestParams;
    }

    /**
     * True only for the exact string "2". The default "1", or any other value such as "3", gives
     * false.
     */
    public boolean isNeedCompleteMessage() {
        return needCompleteMessage != null && needCompleteMessage.equals("2");
    }

    public UserWrapper getUserWrapper() {
        return userWrapper;
    }

    public void setUserWrapper(UserWrapper userWrapper) {
        this.userWrapper = userWrapper;
    }
}
