/*
 * An abstract base for user identities that parses the shared top-level user fields from a JSON
 * object and keeps them for its subclasses. resolveData copies only keys that are present and not
 * null, so calling it again with a partial object updates just those fields. The nested
 * extra-message object is parsed by UserExtraMsg.resolveData into a fresh instance that replaces
 * the previous one. Every accessor is a plain get/set with no checks.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户基类: the fields every identity shares, read from the top level of the user object.
 * The subclasses read their own fields from userIdentityMessage.
 */
@SuppressWarnings("serial")
public abstract class UserBase extends Bean implements Serializable {
    private String token;
    private String userName;
    private String userFirstName;
    private String userLastName;
    private String headImg;
    /** Starts empty, so the channel lists can be read when userExtraMsg is absent. */
    private UserExtraMsg userExtraMsg = new UserExtraMsg();

    /**
     * Absent or null keys leave the field as it was.
     */
    @Override
    public Object resolveData(Object jsonData) throws Exception {
        // Any input that is not a JSONObject fails here with ClassCastException, before any field
        // has changed.
        JSONObject json = (JSONObject) jsonData;
        if (!json.isNull("token"))
            token = json.getString("token");
        if (!json.isNull("userName"))
            userName = json.getString("userName");
        if (!json.isNull("userFirstName"))
            userFirstName = json.getString("userFirstName");
        if (!json.isNull("userLastName"))
            userLastName = json.getString("userLastName");
        if (!json.isNull("headImg"))
            headImg = json.getString("headImg");
        if (!json.isNull("userExtraMsg"))
            userExtraMsg = (UserExtraMsg) new UserExtraMsg().resolveData(json.getJSONObject("userExtraMsg"));
        return this;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public UserExtraMsg getUserExtraMsg() {
        return userExtraMsg;
    }

    public void setUserExtraMsg(UserExtraMsg userExtraMsg) {
        this.userExtraMsg = userExtraMsg;
    }
}
