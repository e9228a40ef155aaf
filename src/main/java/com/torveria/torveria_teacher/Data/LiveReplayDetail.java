/*
 * Pairs a replay with a user. Each is parsed from a nested JSON object of the response. SetParams
 * builds one of two request shapes, chosen by index.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;

public class LiveReplayDetail extends Bean {

    private LiveReplay liveReplay;

    private LiveUser liveUser;

    /**
     * Index 0 reads two values, token then replay id. Index 1 reads eight, in the order the keys
     * are put. Passing fewer values throws ArrayIndexOutOfBoundsException. Any other index adds
     * nothing.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        if (index == 0) {
            mRequestParams.put("token", value[0]);
            mRequestParams.put("liveReplayId", value[1]);
        } else if (index == 1) {
            mRequestParams.put("token", value[0]);
            mRequestParams.put("pageNum", value[1]);
            mRequestParams.put("pageData", value[2]);
            mRequestParams.put("liveHomeOrientation", value[3]);
            mRequestParams.put("requestType", value[4]);
            mRequestParams.put("searchText", value[5]);
            mRequestParams.put("isLive", value[6]);
            mRequestParams.put("userId", value[7]);
        }
        return mRequestParams;
    }

    /**
     * Each nested object is parsed into a fresh instance only when its key is present and not
     * null. Otherwise that field keeps its current value, which is null on a new object. The two
     * keys do not depend on each other.
     */
    @Override
    public Object resolveData(Object jSON) throws Exception {
        JSONObject jsonObject = ((JSONObject) jSON);
        if (!jsonObject.isNull("liveUser")) {
            liveUser = (LiveUser) new LiveUser().resolveData(jsonObject.get("liveUser"));
        }
        if (!jsonObject.isNull("liveReplay")) {
            liveReplay = (LiveReplay) new LiveReplay().resolveData(jsonObject.get("liveReplay"));
        }
        return this;
    }

    public LiveReplay getLiveReplay() {
        return liveReplay;
    }

    public void setLiveReplay(LiveReplay liveReplay) {
        this.liveReplay = liveReplay;
    }

    public LiveUser getLiveUser() {
        return liveUser;
    }

    public void setLiveUser(LiveUser liveUser) {
        this.liveUser = liveUser;
    }
}
