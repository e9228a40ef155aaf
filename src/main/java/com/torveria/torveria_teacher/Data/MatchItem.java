/*
 * Describes one match entry read from JSON: id, name, image, link and a filed flag. SetParams
 * builds the paged list request that returns such entries.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

public class MatchItem extends Bean {

    private String matchItemId;

    private String matchItemName;

    private String matchItemImg;

    private String matchItemUrl;

    private boolean matchItemAccessEnter;//是否已建档 1建档，0未建档

    /**
     * Every key is optional, and a missing or null key leaves its field unchanged. The flag
     * becomes true only when its text matches "1" through StringManagerUtil.equal. So "0", or any
     * other value, stores false.
     */
    @Override
    public Object resolveData(Object jSON) throws Exception {
        JSONObject jsonObject = ((JSONObject) jSON);
        if (!jsonObject.isNull("matchItemId"))
            matchItemId = jsonObject.getString("matchItemId");
        if (!jsonObject.isNull("matchItemName"))
            matchItemName = jsonObject.getString("matchItemName");
        if (!jsonObject.isNull("matchItemImg"))
            matchItemImg = jsonObject.getString("matchItemImg");
        if (!jsonObject.isNull("matchItemUrl"))
            matchItemUrl = jsonObject.getString("matchItemUrl");
        if (!jsonObject.isNull("matchItemAccessEnter"))
            matchItemAccessEnter = StringManagerUtil.equal(jsonObject.getString("matchItemAccessEnter"), "1");
        return this;
    }

    /**
     * Ignores index and reads four values: token, pageNum, pageData, isRecord. Fewer values throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        mRequestParams.put("token", value[0]);
        mRequestParams.put("pageNum", value[1]);
        mRequestParams.put("pageData", value[2]);
        mRequestParams.put("isRecord", value[3]);
        return mRequestParams;
    }

    public String getMatchItemId() {
        return matchItemId;
    }

    public void setMatchItemId(String matchItemId) {
        this.matchItemId = matchItemId;
    }

    public String getMatchItemName() {
        return matchItemName;
    }

    public void setMatchItemName(String matchItemName) {
        this.matchItemName = matchItemName;
    }

    public String getMatchItemImg() {
        return matchItemImg;
    }

    public void setMatchItemImg(String matchItemImg) {
        this.matchItemImg = matchItemImg;
    }

    public String getMatchItemUrl() {
        return matchItemUrl;
    }

    public void setMatchItemUrl(String matchItemUrl) {
        this.matchItemUrl = matchItemUrl;
    }

    public boolean isMatchItemAccessEnter() {
        return matchItemAccessEnter;
    }

    public void setMatchItemAccessEnter(boolean matchItemAccessEnter) {
        this.matchItemAccessEnter = matchItemAccessEnter;
    }
}
