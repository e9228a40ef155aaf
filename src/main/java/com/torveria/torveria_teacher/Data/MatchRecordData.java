/*
 * Holds a single record URL from a response, and builds requests that either fetch a match record
 * or also send changed scores.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

public class MatchRecordData extends Bean {

    private String matchRecordUrl;

    /**
     * A null argument, or one whose text StringManagerUtil.CheckNull flags, is skipped before the
     * cast. The method then returns this with matchRecordUrl unchanged. Only a non-null
     * matchRecordUrl key overwrites the field.
     */
    @Override
    public Object resolveData(Object jSON) throws Exception {
        if (jSON != null && !StringManagerUtil.CheckNull(jSON.toString())) {
            JSONObject jsonObject = ((JSONObject) jSON);
            if (!jsonObject.isNull("matchRecordUrl"))
                matchRecordUrl = jsonObject.getString("matchRecordUrl");
        }
        return this;
    }

    /**
     * Every index puts token, matchId and matchItemId, so at least three values are needed. Index
     * 1 adds four score values, which makes seven in all.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        mRequestParams.put("token", value[0]);
        mRequestParams.put("matchId", value[1]);
        mRequestParams.put("matchItemId", value[2]);
        if (index == 1) {//保存更改记录
            mRequestParams.put("hostTeamScore", value[3]);
            mRequestParams.put("guestTeamScore", value[4]);
            mRequestParams.put("hostTeamPenaltyScore", value[5]);
            mRequestParams.put("guestTeamPenaltyScore", value[6]);
        }
        return mRequestParams;
    }

    public String getMatchRecordUrl() {
        return matchRecordUrl;
    }

    public void setMatchRecordUrl(String matchRecordUrl) {
        this.matchRecordUrl = matchRecordUrl;
    }
}
