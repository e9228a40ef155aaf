/*
 * Holds a live room's orientation and ratio-level strings, filled from a JSON object by
 * resolveData; SetParams adds nothing and returns params unchanged.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;

/**
 * 直播房间配置信息
 */
public class LiveHomeConfig extends Bean{

    /**
     * Both stay Strings as received; nothing here parses them into numbers or enums.
     */
    private String liveHomeOrientation;
    private String liveHomeRatioLevel;

    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        JSONObject item =(JSONObject)jsonObject;
        // A missing or JSON-null key leaves the field as it was, which is null on a new instance.
        if(!item.isNull("liveHomeOrientation"))
            this.liveHomeOrientation = item.getString("liveHomeOrientation");
        if(!item.isNull("liveHomeRatioLevel"))
            this.liveHomeRatioLevel = item.getString("liveHomeRatioLevel");

        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        return params;
    }

    public String getLiveHomeOrientation() {
        return liveHomeOrientation;
    }

    public void setLiveHomeOrientation(String liveHomeOrientation) {
        this.liveHomeOrientation = liveHomeOrientation;
    }

    public String getLiveHomeRatioLevel() {
        return liveHomeRatioLevel;
    }

    public void setLiveHomeRatioLevel(String liveHomeRatioLevel) {
        this.liveHomeRatioLevel = liveHomeRatioLevel;
    }
}
