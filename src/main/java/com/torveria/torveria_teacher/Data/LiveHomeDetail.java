/*
 * Pairs a room with its anchor user and a token string, and builds request parameters for three
 * lookups chosen by type. resolveData defers entirely to Bean, so no key is read here.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

/**
 * 直播房间参数对象
 */
public class LiveHomeDetail extends Bean {

    private LiveHome liveHome;//房间信息
    private LiveUser liveUser;//主播信息
    private String rongyunToken;

    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        return super.resolveData(jsonObject);
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        // Type 0 reads two values (token, liveHomeId), type 1 seven (token, pageNum, pageData,
        // liveHomeOrientation, requestType, searchText, isLive), type 2 two (token, serverUrl);
        // other types add nothing, and a shorter more throws ArrayIndexOutOfBoundsException.
        if(type == 0)//查找房间的信息交互
        {
            params.put("token", more[0]);
            params.put("liveHomeId",more[1]);
        }else if(type == 1)//搜索房间信息
        {
            params.put("token",more[0]);
            params.put("pageNum",more[1]);
            params.put("pageData",more[2]);
            params.put("liveHomeOrientation",more[3]);
            params.put("requestType",more[4]);
            params.put("searchText",more[5]);
            params.put("isLive",more[6]);
        }else if(type == 2)//查找房间
        {
            params.put("token",more[0]);
            params.put("serverUrl",more[1]);
        }

        return params;
    }


    public LiveHome getLiveHome() {
        return liveHome;
    }

    public void setLiveHome(LiveHome liveHome) {
        this.liveHome = liveHome;
    }

    public LiveUser getLiveUser() {
        return liveUser;
    }

    public void setLiveUser(LiveUser liveUser) {
        this.liveUser = liveUser;
    }

    public String getRongyunToken() {
        return rongyunToken;
    }

    public void setRongyunToken(String rongyunToken) {
        this.rongyunToken = rongyunToken;
    }
}
