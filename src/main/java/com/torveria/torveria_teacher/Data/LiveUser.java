/*
 * A serializable holder for a live-streaming account, filled by the Bean base class. It carries
 * the token, live id, name and avatar, and whether the current viewer follows the account. All
 * members are plain get/set pairs with no checks, so every string stays null until it is set.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;

import java.io.Serializable;

/**
 * 直播用户: the live account of an anchor or viewer. Its token is the one every live call sends.
 * Bean fills the fields by their names; liveUserAttention is "1" when the viewer follows this user.
 */
@SuppressWarnings("serial")
public class LiveUser extends Bean implements Serializable {

    private String token;
    private String userLiveId;
    private String userName;
    private String headImg;
    /**
     * Defaults to false, meaning not followed, until Bean or the setter assigns it.
     */
    private boolean liveUserAttention;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserLiveId() {
        return userLiveId;
    }

    public void setUserLiveId(String userLiveId) {
        this.userLiveId = userLiveId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public boolean isLiveUserAttention() {
        return liveUserAttention;
    }

    public void setLiveUserAttention(boolean liveUserAttention) {
        this.liveUserAttention = liveUserAttention;
    }
}
