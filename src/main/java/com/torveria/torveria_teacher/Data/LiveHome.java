/*
 * Holds a live room's identifiers, stream addresses, state, configuration and viewer count, read
 * back through getters and setters. resolveData does no parsing of its own and defers to Bean, so
 * how these fields are filled depends on that base class. isLive combines the state string with
 * the pull address to decide whether the room counts as live, and SetParams only adds a token to
 * the request.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

/**
 * 直播房间对象
 */
public class LiveHome extends Bean {

    private String liveHomeId;
    private String liveHomeName;
    private String liveHomeNickname;
    private String liveHomeImgUrl;
    private String liveHomePushUrl;
    private String liveHomePullUrl;
    private String liveHomeState;
    private String liveType;
    private LiveHomeConfig liveHomeConfig;
    private String liveHomeWebUrl;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int liveHomeCurrentNumOfPeople;
    private String liveHomeCommitsId;
    /**
     * The field name begins with "get", so its accessors are named getGetLivePeopleCountUrl and
     * setGetLivePeopleCountUrl.
     */
    private String getLivePeopleCountUrl;
    private String startLiveTime;


    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        return super.resolveData(jsonObject);
    }

    /**
     * 判断该房间直播状态
     */
    public boolean isLive() {
        // True only when StringManagerUtil.equal reports liveHomeState equal to "1" and CheckNull
        // returns false for the pull URL; a state of "1" without a pull URL counts as not live,
        // and a state of "0" is never live whatever the URL.
        return StringManagerUtil.equal(liveHomeState, "1") && !StringManagerUtil.CheckNull(getLiveHomePullUrl());
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        params.put("token",more[0]);
        return params;
    }

    public String getLiveHomeId() {
        return liveHomeId;
    }

    public void setLiveHomeId(String liveHomeId) {
        this.liveHomeId = liveHomeId;
    }

    public String getLiveHomeName() {
        return liveHomeName;
    }

    public void setLiveHomeName(String liveHomeName) {
        this.liveHomeName = liveHomeName;
    }

    public String getLiveHomeNickname() {
        return liveHomeNickname;
    }

    public void setLiveHomeNickname(String liveHomeNickname) {
        this.liveHomeNickname = liveHomeNickname;
    }

    public String getLiveHomeImgUrl() {
        return liveHomeImgUrl;
    }

    public void setLiveHomeImgUrl(String liveHomeImgUrl) {
        this.liveHomeImgUrl = liveHomeImgUrl;
    }

    public String getLiveHomePushUrl() {
        return liveHomePushUrl;
    }

    public void setLiveHomePushUrl(String liveHomePushUrl) {
        this.liveHomePushUrl = liveHomePushUrl;
    }

    public String getLiveHomePullUrl() {
        return liveHomePullUrl;
    }

    public void setLiveHomePullUrl(String liveHomePullUrl) {
        this.liveHomePullUrl = liveHomePullUrl;
    }

    public String getLiveHomeState() {
        return liveHomeState;
    }

    public void setLiveHomeState(String liveHomeState) {
        this.liveHomeState = liveHomeState;
    }

    public String getLiveType() {
        return liveType;
    }

    public void setLiveType(String liveType) {
        this.liveType = liveType;
    }

    public LiveHomeConfig getLiveHomeConfig() {
        return liveHomeConfig;
    }

    public void setLiveHomeConfig(LiveHomeConfig liveHomeConfig) {
        this.liveHomeConfig = liveHomeConfig;
    }

    public int getLiveHomeCurrentNumOfPeople() {
        return liveHomeCurrentNumOfPeople;
    }

    public void setLiveHomeCurrentNumOfPeople(int liveHomeCurrentNumOfPeople) {
        this.liveHomeCurrentNumOfPeople = liveHomeCurrentNumOfPeople;
    }

    public String getLiveHomeWebUrl() {
        return liveHomeWebUrl;
    }

    public void setLiveHomeWebUrl(String liveHomeWebUrl) {
        this.liveHomeWebUrl = liveHomeWebUrl;
    }

    public String getLiveHomeCommitsId() {
        return liveHomeCommitsId;
    }

    public void setLiveHomeCommitsId(String liveHomeCommitsId) {
        this.liveHomeCommitsId = liveHomeCommitsId;
    }

    public String getGetLivePeopleCountUrl() {
        return getLivePeopleCountUrl;
    }

    public void setGetLivePeopleCountUrl(String getLivePeopleCountUrl) {
        this.getLivePeopleCountUrl = getLivePeopleCountUrl;
    }

    public String getStartLiveTime() {
        return startLiveTime;
    }

    public void setStartLiveTime(String startLiveTime) {
        this.startLiveTime = startLiveTime;
    }

}
