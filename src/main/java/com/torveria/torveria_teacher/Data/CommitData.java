/*
 * Maps one comment JSON object, or an array of them, onto CommitData beans, and fills the request
 * parameters for fetching a page of comments. resolveData copies each present, non-null key into a
 * field and hands the nested "commentUser" object to UserWrapper, while resolveDataByList runs
 * resolveData once per array element on a fresh instance.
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

public class CommitData extends Bean implements RequestData,RequestDataByList {
    private String commentId;
    private String commentTime;
    /**
     * Starts as an empty string, and the user wrapper below as an unfilled UserWrapper, so a
     * comment parsed from JSON without these keys reads as empty content and an empty user rather
     * than null.
     */
    private String commentContent = "";
    private UserWrapper commentUserWrapper = new UserWrapper();


    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        JSONObject item = (JSONObject) jsonObject;
        // isNull is true both for a missing key and for a JSON null, so either case leaves the
        // field at its current value.
        if (!item.isNull("commentId"))
            this.commentId = item.getString("commentId");
        if (!item.isNull("commentContent"))
            this.commentContent = item.getString("commentContent");
        if (!item.isNull("commentTime"))
            this.commentTime = item.getString("commentTime");
        if (!item.isNull("commentUser"))
            this.commentUserWrapper = (UserWrapper) new UserWrapper().resolveData(item.getJSONObject("commentUser"));
        return this;
    }

    @Override
    public Object resolveDataByList(Object object) throws Exception {
        JSONArray data = (JSONArray) object;
        List<CommitData> rtn = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Each element gets its own new instance; an empty array yields an empty list, and an
            // element that is not an object makes getJSONObject throw.
            rtn.add((CommitData) new CommitData().resolveData(data.getJSONObject(i)));
        }
        return rtn;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        //get commit
        params.put("token",more[0]);
        params.put("circleId",more[1]);
        params.put("pageNum",more[2]);
        params.put("pageData",more[3]);
        return params;
    }


    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public UserWrapper getCommentUserWrapper() {
        return commentUserWrapper;
    }

    public void setCommentUserWrapper(UserWrapper commentUserWrapper) {
        this.commentUserWrapper = commentUserWrapper;
    }
}
