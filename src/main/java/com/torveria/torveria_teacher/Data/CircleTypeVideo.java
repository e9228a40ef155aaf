/*
 * Content of a video post: caption text, a cover image parsed as one CircleImg from "videoImg",
 * and the video address. Fields missing from the JSON stay null.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;

public class CircleTypeVideo extends CircleType{

    private String contentText;
    /**
     * The cover image is null when "videoImg" is absent, so callers need to check it before
     * reading its size.
     */
    private CircleImg circleImg;
    private String videoUrl;

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject)o;
        if(!jsonObject.isNull("contentText"))
            this.setContentText(jsonObject.getString("contentText"));
        if(!jsonObject.isNull("videoImg"))
            this.setCircleImg((CircleImg) new CircleImg().resolveData(jsonObject.getJSONObject("videoImg")));
        if(!jsonObject.isNull("videoUrl"))
            this.setVideoUrl(jsonObject.getString("videoUrl"));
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

    public CircleImg getCircleImg() {
        return circleImg;
    }

    public void setCircleImg(CircleImg circleImg) {
        this.circleImg = circleImg;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
