/*
 * Parses one recommended item whose "skipLive" payload is parsed as a room detail or a replay
 * detail, depending on the numeric type read first.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.JsonUtils;

import org.json.JSONObject;

/**
 * 客户端推荐直播
 */
public class LiveRecommendData  extends Bean {

    /**
     * 0 直播间,1视频回放
     */
    private int type;
    private String imgUrl;
    /**
     * Holds whatever resolveData of the class picked by type returned, or null when the JSON has
     * no skipLive.
     */
    private Object skipLive;


    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        params.put("token",more[0]);
        return params;
    }

    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        JSONObject item = (JSONObject) jsonObject;
        // Read before skipLive because it picks the parser: 0 gives LiveHomeDetail, any other
        // value LiveReplayDetail.
        this.type = JsonUtils.getNumberFromJson(item, "type");
        if(!item.isNull("imgUrl"))
            this.imgUrl =item.getString("imgUrl");
        if(!item.isNull("skipLive"))
        {
            if(type == 0)
                skipLive =  new LiveHomeDetail().resolveData(item.getJSONObject("skipLive"));
            else
                skipLive =  new LiveReplayDetail().resolveData(item.getJSONObject("skipLive"));
        }

        return this;
    }

    /**
     * Each of these two getters casts skipLive, so calling one while skipLive holds another type
     * throws ClassCastException; when skipLive is null, both return null.
     */
    public LiveReplayDetail getLiveReplayDetail()
    {
        return (LiveReplayDetail) skipLive;
    }
    public LiveHomeDetail getLiveHomeDetail()
    {
        return (LiveHomeDetail) skipLive;
    }




    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Object getSkipLive() {
        return skipLive;
    }

    public void setSkipLive(Object skipLive) {
        this.skipLive = skipLive;
    }
}
