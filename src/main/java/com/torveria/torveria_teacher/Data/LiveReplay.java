/*
 * Holds one replay record read from a JSON object. resolveData fills the fields from the keys it
 * finds, and the getters and setters read and change them afterwards. SetParams adds no request
 * keys.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.JsonUtils;

import org.json.JSONObject;

public class LiveReplay extends Bean {

    /**
     * Every one of these values is kept as the server's text, unparsed, including IDs, the length
     * and the time. Any numeric or date handling therefore falls to whoever reads them.
     */
    private String liveReplayId, liveReplayName, liveReplayCommitId, liveReplayUrl, liveReplayImgUrl, liveReplayWebUrl, liveReplayTimeLength, liveReplayTime;

    private String liveReplayPlayCount;//总回看数

    private String liveHomeOrientation;//视屏朝向

    private boolean liveReplayLimit;//公开不公开，true为私有，false为公开

    private String liveHomeNickName;

    /**
     * Returns the given params untouched, ignoring both index and value. A request built through
     * this class carries only the keys the caller already put in.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        return mRequestParams;
    }

    /**
     * The argument is cast to JSONObject, so any other type throws ClassCastException. Each key is
     * copied only when it is present and not JSON null. A missing or null key leaves its field as
     * it was: null for the strings, false for liveReplayLimit. Calling this twice on one instance
     * therefore merges the two objects rather than resetting the fields. It returns this, so
     * callers cast the Object result back to LiveReplay.
     */
    @Override
    public Object resolveData(Object jSON) throws Exception {
        JSONObject jsonObject = ((JSONObject) jSON);
        if (!jsonObject.isNull("liveReplayId"))
            liveReplayId = jsonObject.getString("liveReplayId");
        if (!jsonObject.isNull("liveReplayName"))
            liveReplayName = jsonObject.getString("liveReplayName");
        if (!jsonObject.isNull("liveReplayCommitId"))
            liveReplayCommitId = jsonObject.getString("liveReplayCommitId");

        if (!jsonObject.isNull("liveReplayUrl"))
            liveReplayUrl = jsonObject.getString("liveReplayUrl");
        if (!jsonObject.isNull("liveReplayImgUrl"))
            liveReplayImgUrl = jsonObject.getString("liveReplayImgUrl");
        if (!jsonObject.isNull("liveReplayWebUrl"))
            liveReplayWebUrl = jsonObject.getString("liveReplayWebUrl");

        if (!jsonObject.isNull("liveReplayTimeLength"))
            liveReplayTimeLength = jsonObject.getString("liveReplayTimeLength");
        if (!jsonObject.isNull("liveReplayTime"))
            liveReplayTime = jsonObject.getString("liveReplayTime");
        if (!jsonObject.isNull("liveReplayPlayCount"))
            liveReplayPlayCount = jsonObject.getString("liveReplayPlayCount");

        if (!jsonObject.isNull("liveHomeOrientation"))
            liveHomeOrientation = jsonObject.getString("liveHomeOrientation");
        if (!jsonObject.isNull("liveHomeNickName"))
            liveHomeNickName = jsonObject.getString("liveHomeNickName");
        // The flag is the only boolean here, so it is read through the library helper rather than
        // getString.
        if (!jsonObject.isNull("liveReplayLimit"))
            liveReplayLimit = JsonUtils.getBooleanFromJson(jsonObject, "liveReplayLimit");
        return this;
    }

    public String getLiveReplayId() {
        return liveReplayId;
    }

    public void setLiveReplayId(String liveReplayId) {
        this.liveReplayId = liveReplayId;
    }

    public String getLiveReplayName() {
        return liveReplayName;
    }

    public void setLiveReplayName(String liveReplayName) {
        this.liveReplayName = liveReplayName;
    }

    public String getLiveReplayCommitId() {
        return liveReplayCommitId;
    }

    public void setLiveReplayCommitId(String liveReplayCommitId) {
        this.liveReplayCommitId = liveReplayCommitId;
    }

    public String getLiveReplayUrl() {
        return liveReplayUrl;
    }

    public void setLiveReplayUrl(String liveReplayUrl) {
        this.liveReplayUrl = liveReplayUrl;
    }

    public String getLiveReplayImgUrl() {
        return liveReplayImgUrl;
    }

    public void setLiveReplayImgUrl(String liveReplayImgUrl) {
        this.liveReplayImgUrl = liveReplayImgUrl;
    }

    public String getLiveReplayWebUrl() {
        return liveReplayWebUrl;
    }

    public void setLiveReplayWebUrl(String liveReplayWebUrl) {
        this.liveReplayWebUrl = liveReplayWebUrl;
    }

    public String getLiveReplayTimeLength() {
        return liveReplayTimeLength;
    }

    public void setLiveReplayTimeLength(String liveReplayTimeLength) {
        this.liveReplayTimeLength = liveReplayTimeLength;
    }

    public String getLiveReplayTime() {
        return liveReplayTime;
    }

    public void setLiveReplayTime(String liveReplayTime) {
        this.liveReplayTime = liveReplayTime;
    }

    public String getLiveReplayPlayCount() {
        return liveReplayPlayCount;
    }

    public void setLiveReplayPlayCount(String liveReplayPlayCount) {
        this.liveReplayPlayCount = liveReplayPlayCount;
    }

    public String getLiveHomeOrientation() {
        return liveHomeOrientation;
    }

    public void setLiveHomeOrientation(String liveHomeOrientation) {
        this.liveHomeOrientation = liveHomeOrientation;
    }

    /**
     * Reads the same liveReplayLimit flag that resolveData fills, under a privacy-named accessor.
     * setPrivate writes that same field.
     */
    public boolean isPrivate() {
        return liveReplayLimit;
    }

    public void setPrivate(boolean aPrivate) {
        liveReplayLimit = aPrivate;
    }

    public String getLiveHomeNickName() {
        return liveHomeNickName;
    }

    public void setLiveHomeNickName(String liveHomeNickName) {
        this.liveHomeNickName = liveHomeNickName;
    }
}
