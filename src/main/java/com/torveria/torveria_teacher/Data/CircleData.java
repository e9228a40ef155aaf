/*
 * Parses one feed post. The numeric "circleType" chooses which CircleType subclass the factory
 * creates to parse "circleContent". resolveData returns null, meaning the record is unusable, when
 * the type is missing, non-numeric or unknown. After parsing, viewType is derived from circleType
 * and the image count, and getImgCircle and getVideoCircle cast the content to the matching
 * subclass. SetParams builds the paged feed request, continuing from the last post id seen.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CircleData extends Bean implements RequestData, RequestDataByList, Serializable{

    private String circleId;
    private int circleType;
    private String lastUpdateTime;
    private String tag;
    /**
     * Starts as an empty UserWrapper, so getSendUserWrapper is not null when "sendUser" is absent.
     */
    private UserWrapper sendUserWrapper = new UserWrapper();
    private String circlePraise;
    private boolean havePraise;
    private CircleType circleContent;
    /**
     * Layout selector. It equals circleType, except that an image post with exactly one image uses
     * 0.
     */
    private int viewType = 0;
    private int circleComment = 0;
    private String circleChannelName;

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject jsonObject = (JSONObject) o;
        // The type is parsed first because the content parser depends on it. A missing value or
        // one that fails VerifyNumber, such as "abc", returns null before any other field is set.
        if(!jsonObject.isNull("circleType")) {
            String circleType = jsonObject.getString("circleType");
            if(!StringManagerUtil.VerifyNumber(circleType))
                return null;
            this.circleType = Integer.valueOf(circleType);
        }
        else
            return null;
        if(!jsonObject.isNull("circleId"))
            this.setCircleId(jsonObject.getString("circleId"));
        if(!jsonObject.isNull("lastUpdateTime"))
            this.setLastUpdateTime(jsonObject.getString("lastUpdateTime"));
        if(!jsonObject.isNull("tag"))
            this.setTag(jsonObject.getString("tag"));
        // Reads the key "havePaise". Only the exact string "1" sets havePraise to true; any other
        // value sets it to false.
        if(!jsonObject.isNull("havePaise"))
            this.setHavePraise(jsonObject.getString("havePaise").equals("1"));
        if(!jsonObject.isNull("circlePraise"))
            this.setCirclePraise(jsonObject.getString("circlePraise"));
        // A "sendUser" that is an empty string counts as missing and keeps the default wrapper.
        // Any other non-object value makes getJSONObject throw.
        if(!jsonObject.isNull("sendUser") && !jsonObject.get("sendUser").equals(""))
            this.setSendUserWrapper((UserWrapper) new UserWrapper().resolveData(jsonObject.getJSONObject("sendUser")));
        // The comment count comes from the key "circleCommit". A value that fails VerifyNumber
        // leaves the count at 0.
        if(!jsonObject.isNull("circleCommit")) {
            String commentCount = jsonObject.getString("circleCommit");
            if(StringManagerUtil.VerifyNumber(commentCount)) {
                this.setCircleComment(Integer.valueOf(commentCount));
            }
        }

        // When content is present, an unknown type returns null for the whole post. When content
        // is absent, the factory result is stored as it is: an empty CircleTypeImg or
        // CircleTypeVideo for types 1 and 2, and null for any other type.
        if(!jsonObject.isNull("circleContent")) {
            CircleType content = null;
            content = CircleTypeFactory.createCircleType(this.getCircleType());
            if(content == null)
                return null;
            this.setCircleContent((CircleType) content.resolveData(jsonObject.getJSONObject("circleContent")));
        }
        else
            this.setCircleContent(CircleTypeFactory.createCircleType(this.getCircleType()));
        // Example: type 1 with three images gives viewType 1, type 1 with exactly one image gives
        // 0, and type 2 gives 2. An image post without "circleContent" has an empty list and keeps
        // 1.
        viewType = circleType;
        if(viewType == 1 && ((CircleTypeImg)circleContent).getCircleImgList().size() == 1)
            viewType = 0;
        if(!jsonObject.isNull("circleChannelName"))
            this.setCircleChannelName(jsonObject.getString("circleChannelName"));
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        requestParams.put("token", strings[0]);
        requestParams.put("lastCircleId", strings[1]);
        requestParams.put("pageData", strings[2]);
        requestParams.put("circleChannelId", strings[3]);
        if(i == 1)
            requestParams.put("isMe", strings[4]);
        return requestParams;
    }


    /**
     * The cast is unchecked: calling this on a type-1 post throws ClassCastException, and null
     * content returns null.
     */
    public CircleTypeVideo getVideoCircle() {
        return ((CircleTypeVideo) circleContent);
    }

    /**
     * Valid only for type 1; a video post's content throws ClassCastException here.
     */
    public CircleTypeImg getImgCircle() {
        return ((CircleTypeImg) circleContent);
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public int getCircleType() {
        return circleType;
    }

    public void setCircleType(int circleType) {
        this.circleType = circleType;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public UserWrapper getSendUserWrapper() {
        return sendUserWrapper;
    }

    public void setSendUserWrapper(UserWrapper sendUserWrapper) {
        this.sendUserWrapper = sendUserWrapper;
    }

    public String getCirclePraise() {
        return circlePraise;
    }

    public void setCirclePraise(String circlePraise) {
        this.circlePraise = circlePraise;
    }

    public CircleType getCircleContent() {
        return circleContent;
    }

    public void setCircleContent(CircleType circleContent) {
        this.circleContent = circleContent;
    }

    public boolean isHavePraise() {
        return havePraise;
    }

    public void setHavePraise(boolean havePraise) {
        this.havePraise = havePraise;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getCircleComment() {
        return circleComment;
    }

    public void setCircleComment(int circleComment) {
        this.circleComment = circleComment;
    }

    /**
     * 创建具体朋友圈内容对象的工厂
     */
    private static class CircleTypeFactory{
        /**
         * Maps code 1 to image content and code 2 to video content. Any other code returns null,
         * which resolveData treats as an unusable post when content is present.
         */
        private static CircleType createCircleType(int circleType) {
            switch (circleType) {
                case 1:
                    return new CircleTypeImg();
                case 2:
                    return new CircleTypeVideo();
                default:
                    return null;
            }
        }
    }

    public String getCircleChannelName() {
        return circleChannelName;
    }

    public void setCircleChannelName(String circleChannelName) {
        this.circleChannelName = circleChannelName;
    }
}
