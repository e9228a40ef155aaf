/*
 * Content of an image post: caption text plus an ordered list of images, built by
 * CircleImg.resolveDataByList from "Imgs".
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Helper.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleTypeImg extends CircleType {

    private String contentText;
    /**
     * Starts as an empty list rather than null, so CircleData's size() check on one-image posts
     * works even when "Imgs" is absent.
     */
    private List<CircleImg> circleImgList = new ArrayList<CircleImg>();

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        if(!jsonObject.isNull("contentText"))
            this.setContentText(jsonObject.getString("contentText"));
        // "Imgs" must be a JSON array. Each element becomes one CircleImg in order, and the new
        // list replaces the default empty one.
        if(!jsonObject.isNull("Imgs"))
            this.setCircleImgList((List<CircleImg>) new CircleImg().resolveDataByList(jsonObject.getJSONArray("Imgs")));
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        return requestParams;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public List<CircleImg> getCircleImgList() {
        return circleImgList;
    }

    public void setCircleImgList(List<CircleImg> circleImgList) {
        this.circleImgList = circleImgList;
    }
}
