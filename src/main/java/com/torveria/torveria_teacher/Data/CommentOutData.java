/*
 * One page of comments on a post: the total count plus the comments parsed by
 * CommitData.resolveDataByList from "commentList". SetParams builds the request for the next page
 * of a post's comments.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentOutData extends Bean implements RequestData{

    private int commentCount;
    /**
     * Empty rather than null when "commentList" is absent, so callers can iterate it without a
     * null check.
     */
    private List<CommitData> commitDataList = new ArrayList<CommitData>();

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        // getInt also accepts a numeric string such as "12". A non-numeric value throws
        // JSONException instead of leaving the count at 0.
        if(!jsonObject.isNull("commentCount"))
            this.setCommentCount(jsonObject.getInt("commentCount"));
        if(!jsonObject.isNull("commentList"))
            this.setCommitDataList((List<CommitData>) new CommitData().resolveDataByList(jsonObject.getJSONArray("commentList")));
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        requestParams.put("token", strings[0]);
        requestParams.put("circleId", strings[1]);
        requestParams.put("lastCommentId", strings[2]);
        requestParams.put("pageData", strings[3]);
        return requestParams;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CommitData> getCommitDataList() {
        return commitDataList;
    }

    public void setCommitDataList(List<CommitData> commitDataList) {
        this.commitDataList = commitDataList;
    }
}
