/*
 * Holds one video record parsed from JSON and builds the request parameters for a paged video
 * query. resolveDataByList walks a JSON array and hands each element to resolveData on a fresh
 * instance. resolveData copies each present, non-null key into the field of the same name.
 * SetParams fills a RequestParams object from a fixed positional argument list, so callers must
 * pass values in the order the method reads them.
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

public class VideoClass extends Bean implements RequestDataByList, RequestData {

    /**
     * Each field is filled from the JSON key with the same name; a key that is missing or JSON
     * null leaves the field as it was, which is null on a fresh instance.
     */
    private String videoId;
    private String videoName;
    private String videoInfo;
    private String videoLevelName;
    private String videoTypeName;
    private String videoAuthor;
    private String videoImage;
    private String videoUrl;
    private String timeUp;
    private String videoTime;
    private String tag;


    @Override
    public Object resolveData(Object o) throws Exception {
        // The cast assumes a JSONObject; any other input fails with a ClassCastException, which
        // the throws clause passes on to the caller.
        JSONObject jsonObject = (JSONObject) o;
        if (!jsonObject.isNull("videoId"))
            setVideoId(jsonObject.getString("videoId"));
        if (!jsonObject.isNull("videoName"))
            setVideoName(jsonObject.getString("videoName"));
        if (!jsonObject.isNull("videoInfo"))
            setVideoInfo(jsonObject.getString("videoInfo"));
        if (!jsonObject.isNull("videoLevelName"))
            setVideoLevelName(jsonObject.getString("videoLevelName"));
        if (!jsonObject.isNull("videoTypeName"))
            setVideoTypeName(jsonObject.getString("videoTypeName"));
        if (!jsonObject.isNull("videoAuthor"))
            setVideoAuthor(jsonObject.getString("videoAuthor"));
        if (!jsonObject.isNull("videoImage"))
            setVideoImage(jsonObject.getString("videoImage"));
        if (!jsonObject.isNull("videoUrl"))
            setVideoUrl(jsonObject.getString("videoUrl"));
        if (!jsonObject.isNull("timeUp"))
            setTimeUp(jsonObject.getString("timeUp"));
        if (!jsonObject.isNull("videoTime"))
            setVideoTime(jsonObject.getString("videoTime"));
        if (!jsonObject.isNull("tag"))
            setTag(jsonObject.getString("tag"));
        // Returns this same instance, so callers can cast the result back to VideoClass, as
        // resolveDataByList does.
        return this;
    }

    @Override
    public Object resolveDataByList(Object o) throws Exception {
        // An empty array yields an empty list, not null.
        List<VideoClass> videoClassList = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) o;
        for (int i = 0; i < jsonArray.length(); i++)
            videoClassList.add((VideoClass) new VideoClass().resolveData(jsonArray.get(i)));
        return videoClassList;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int pos, String... params) throws Exception {
        // Reads params by fixed position: 0 token, 1 pageNum, 2 pageData, 3 videoType, 4
        // videoLevel, 5 videoTitle. With fewer than six strings the array access throws
        // ArrayIndexOutOfBoundsException. For example, params ("t", "1", "10", "2", "3", "") put
        // pageNum "1" and videoType "2".
        requestParams.put("token", params[0]);
        requestParams.put("pageNum", params[1]);
        requestParams.put("pageData", params[2]);
        requestParams.put("videoType", params[3]);
        requestParams.put("videoLevel", params[4]);
        requestParams.put("videoTitle", params[5]);
        return requestParams;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getVideoLevelName() {
        return videoLevelName;
    }

    public void setVideoLevelName(String videoLevelName) {
        this.videoLevelName = videoLevelName;
    }

    public String getVideoTypeName() {
        return videoTypeName;
    }

    public void setVideoTypeName(String videoTypeName) {
        this.videoTypeName = videoTypeName;
    }

    public String getVideoAuthor() {
        return videoAuthor;
    }

    public void setVideoAuthor(String videoAuthor) {
        this.videoAuthor = videoAuthor;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTimeUp() {
        return timeUp;
    }

    public void setTimeUp(String timeUp) {
        this.timeUp = timeUp;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
