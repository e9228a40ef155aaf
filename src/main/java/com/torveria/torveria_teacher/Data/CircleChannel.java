/*
 * Describes one channel by id, name and image, parsed from a JSON object. Each field stays null
 * when its key is absent or JSON null. SetParams adds nothing, so a request built with this class
 * carries only the params the caller already put in.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;

import org.json.JSONObject;

public class CircleChannel extends Bean implements RequestData, RequestDataByList, Serializable{

    @Override
    public Object resolveData(Object o) throws Exception {
        // Assumes a JSONObject; any other type throws ClassCastException. Keys are read
        // independently, so a partial object still yields a bean.
        JSONObject jsonObject = (JSONObject) o;
        if(!jsonObject.isNull("circleChannelId"))
            this.setCircleChannelId(jsonObject.getString("circleChannelId"));
        if(!jsonObject.isNull("circleChannelName"))
            this.setCircleChannelName(jsonObject.getString("circleChannelName"));
        if(!jsonObject.isNull("circleChannelImg"))
            this.setCircleChannelImg(jsonObject.getString("circleChannelImg"));
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        // Returns the params unchanged; both i and strings are ignored.
        return requestParams;
    }

    private String circleChannelId;
    private String circleChannelName;
    private String circleChannelImg;

    public String getCircleChannelId() {
        return circleChannelId;
    }

    public void setCircleChannelId(String circleChannelId) {
        this.circleChannelId = circleChannelId;
    }

    public String getCircleChannelName() {
        return circleChannelName;
    }

    public void setCircleChannelName(String circleChannelName) {
        this.circleChannelName = circleChannelName;
    }

    public String getCircleChannelImg() {
        return circleChannelImg;
    }

    public void setCircleChannelImg(String circleChannelImg) {
        this.circleChannelImg = circleChannelImg;
    }
}
