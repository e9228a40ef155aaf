/*
 * Holds one tactical lesson entry parsed from JSON and builds the filter parameters for a paged
 * tactical lesson query. resolveData copies each present key into the field of the same name and
 * returns this instance. resolveDataByList turns a JSON array into a list by creating a fresh
 * instance per element. SetParams places six positional strings into the request.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 战术课
 */

public class TacticalClass extends Bean implements RequestData, RequestDataByList {
    private String tacticalId;      //战术课id
    private String tacticalName;    //战术课题目
    private String tacticalInfo;    //战术描述
    private String tacticalLevelName;   //战术等级
    private String tacticalTypeName;    //战术类型
    private String tacticalAuthor;      //战术作者
    private String tacticalImage;       //战术图片路径
    private String timeUp;              //更新时间
    private String tacticalUrl;         //战术文件路径
    /**
     * Stored as received from the "tag" key.
     */
    private String tag;

    @Override
    public Object resolveData(Object o) throws Exception {
        // The argument must be a JSONObject, or the cast throws ClassCastException.
        JSONObject j = (JSONObject) o;
        // Every field follows the same rule: it is read only when isNull is false, so a missing
        // key or a JSON null keeps the current value, which is null on a fresh instance. The JSON
        // key names match the field names exactly.
        if(!j.isNull("tacticalId")){
            tacticalId = j.getString("tacticalId");
        }
        if(!j.isNull("tacticalName")){
            tacticalName = j.getString("tacticalName");
        }
        if(!j.isNull("tacticalInfo")){
            tacticalInfo = j.getString("tacticalInfo");
        }
        if(!j.isNull("tacticalLevelName")){
            tacticalLevelName = j.getString("tacticalLevelName");
        }
        if(!j.isNull("tacticalTypeName")){
            tacticalTypeName = j.getString("tacticalTypeName");
        }
        if(!j.isNull("tacticalAuthor")){
            tacticalAuthor = j.getString("tacticalAuthor");
        }
        if(!j.isNull("tacticalImage")){
            tacticalImage = j.getString("tacticalImage");
        }
        if(!j.isNull("timeUp")){
            // timeUp is kept as the raw string; no date parsing happens here.
            timeUp = j.getString("timeUp");
        }
        if(!j.isNull("tacticalUrl")){
            tacticalUrl = j.getString("tacticalUrl");
        }
        if(!j.isNull("tag")){
            tag = j.getString("tag");
        }
        return this;
    }

    @Override
    public Object resolveDataByList(Object o) throws Exception {
        List<TacticalClass> list = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) o;
        // Elements are parsed in array order, so list index i matches array index i; an empty
        // array gives an empty list.
        for(int i=0;i<jsonArray.length();i++){
            TacticalClass t = new TacticalClass();
            // Each element must itself be a JSONObject, since resolveData casts it.
            list.add((TacticalClass) t.resolveData(jsonArray.get(i)));
        }
        return list;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        //user_token
// pageNum
// pageData
// tacticalType
// technologyType
// tacticalTitle
        requestParams.put("token",strings[0]);
        // strings is read by position and needs at least six entries: strings[0] goes to "token",
        // strings[1] to "pageNum", and strings[2] to strings[5] to "pageData", "tacticalType",
        // "technologyType" and "tacticalTitle". Fewer entries throw ArrayIndexOutOfBoundsException
        // after the earlier keys have already been put.
        requestParams.put("pageNum",strings[1]);
        requestParams.put("pageData",strings[2]);
        requestParams.put("tacticalType",strings[3]);
        requestParams.put("technologyType",strings[4]);
        requestParams.put("tacticalTitle",strings[5]);
        return requestParams;
    }

    /**
     * Getters return the last parsed or set value, or null when neither has happened.
     */
    public String getTacticalId() {
        return tacticalId;
    }

    public void setTacticalId(String tacticalId) {
        this.tacticalId = tacticalId;
    }

    public String getTacticalName() {
        return tacticalName;
    }

    public void setTacticalName(String tacticalName) {
        this.tacticalName = tacticalName;
    }

    public String getTacticalInfo() {
        return tacticalInfo;
    }

    public void setTacticalInfo(String tacticalInfo) {
        this.tacticalInfo = tacticalInfo;
    }

    public String getTacticalLevelName() {
        return tacticalLevelName;
    }

    public void setTacticalLevelName(String tacticalLevelName) {
        this.tacticalLevelName = tacticalLevelName;
    }

    public String getTacticalTypeName() {
        return tacticalTypeName;
    }

    public void setTacticalTypeName(String tacticalTypeName) {
        this.tacticalTypeName = tacticalTypeName;
    }

    public String getTacticalAuthor() {
        return tacticalAuthor;
    }

    public void setTacticalAuthor(String tacticalAuthor) {
        this.tacticalAuthor = tacticalAuthor;
    }

    public String getTacticalImage() {
        return tacticalImage;
    }

    public void setTacticalImage(String tacticalImage) {
        this.tacticalImage = tacticalImage;
    }

    public String getTimeUp() {
        return timeUp;
    }

    public void setTimeUp(String timeUp) {
        this.timeUp = timeUp;
    }

    public String getTacticalUrl() {
        return tacticalUrl;
    }

    public void setTacticalUrl(String tacticalUrl) {
        this.tacticalUrl = tacticalUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
