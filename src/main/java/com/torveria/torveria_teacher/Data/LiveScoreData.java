/*
 * Sends the four score values of a live match and sums them for display. The int fields are public
 * and resolveData parses nothing, so callers set the fields directly.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

public class LiveScoreData extends Bean {
public int hostTeamScore, guestTeamScore, hostTeamPenaltyScore, guestTeamPenaltyScore;

    @Override
    public Object resolveData(Object jSON) throws Exception {
        return this;
    }

    /**
     * Adds the regular and penalty scores. For example, a host score of 2 with a penalty score of
     * 3 gives 5. getGuestScore does the same for the guest side.
     */
    public int getHostScore() {
        return hostTeamScore + hostTeamPenaltyScore;
    }

    public int getGuestScore() {
        return guestTeamScore + guestTeamPenaltyScore;
    }

    /**
     * Ignores index and reads six values in fixed order. The scores sent are these strings, not
     * the int fields, so the two can differ.
     */
    @Override
    public RequestParams SetParams(RequestParams mRequestParams, int index, String... value) throws Exception {
        mRequestParams.put("token", value[0]);
        mRequestParams.put("liveHomeId", value[1]);
        mRequestParams.put("hostTeamScore", value[2]);
        mRequestParams.put("guestTeamScore", value[3]);
        mRequestParams.put("hostTeamPenaltyScore", value[4]);
        mRequestParams.put("guestTeamPenaltyScore", value[5]);
        return mRequestParams;
    }
}
