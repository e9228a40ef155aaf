/*
 * Builds courseware records from JSON: resolveData copies each present scalar key into a String
 * field, turns "isUser" into a boolean, and delegates the nested "lessonItems" array to
 * LessonClassItem.resolveDataByList. resolveDataByList applies resolveData to every element of a
 * top-level array, each on a fresh instance. SetParams fills the request either for a paged,
 * filtered lesson list (type 0) or for one lesson's detail (type 1), and the parsed values are
 * read back through the getters.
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

/**
 * 课件对象封装
 */
public class LessonClass extends Bean implements RequestData,RequestDataByList{


    private String lessonId;
    private String lessonName;
    private String lessonChapter;
    private String lessonSemester;
    private String lessonPress;
    private String lessonImage;
    private String timeUp;
    private String lessonItemsCount;
    private String lessonGrade;
    private String tag;
    /**
     * Defaults to false and stays false when the key is absent or null.
     */
    private boolean isUser;
    /**
     * Starts as an empty list, so getLessonItems returns an empty list rather than null when the
     * JSON carries no "lessonItems".
     */
    private List<LessonClassItem> lessonItems = new ArrayList<>();



    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        JSONObject data = (JSONObject) jsonObject;
        // Each guard skips keys that are missing or JSON null, keeping the field's earlier value,
        // which is null on a new instance.
        if (!data.isNull("lessonId")) {
            this.lessonId = data.getString("lessonId");
        }
        if (!data.isNull("lessonName")) {
            this.lessonName = data.getString("lessonName");
        }
        if (!data.isNull("lessonChapter")) {
            this.lessonChapter = data.getString("lessonChapter");
        }
        if (!data.isNull("lessonSemester")) {
            this.lessonSemester = data.getString("lessonSemester");
        }
        if (!data.isNull("lessonPress")) {
            this.lessonPress = data.getString("lessonPress");
        }
        if (!data.isNull("lessonImage")) {
            this.lessonImage = data.getString("lessonImage");
        }
        if (!data.isNull("lessonItemsCount")) {
            this.lessonItemsCount = data.getString("lessonItemsCount");
        }
        if (!data.isNull("timeUp")) {
            this.timeUp = data.getString("timeUp");
        }
        if (!data.isNull("lessonGrade")) {
            this.lessonGrade = data.getString("lessonGrade");
        }
        if (!data.isNull("isUser")) {
            // Only the exact string "1" gives true; values such as "0", "true" or "" give false.
            this.isUser = data.getString("isUser").equals("1");
        }
        if (!data.isNull("tag")) {
            this.tag = data.getString("tag");
        }

        if (!data.isNull("lessonItems")) {//课件明细
            // LessonClassItem drops entries whose lessonItemType is absent or -1, so this list can
            // hold fewer items than the JSON array.
            this.lessonItems = (List<LessonClassItem>) new LessonClassItem().resolveDataByList(data.getJSONArray("lessonItems"));
        }
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        // Type 0 needs six values in more: token, pageNum, pageData, lessonType, gradeType,
        // lessonTitle; type 1 needs two: token and lessonId. Any other type returns params
        // untouched, and too few values make the indexing throw ArrayIndexOutOfBoundsException.
        if (type == 0) {//获取课件列表
            params.put("token", more[0]);
            params.put("pageNum", more[1]);
            params.put("pageData", more[2]);
            params.put("lessonType", more[3]);
            params.put("gradeType", more[4]);
            params.put("lessonTitle", more[5]);
        } else if (type == 1) {//获取单一课件明细
            params.put("token", more[0]);
            params.put("lessonId", more[1]);
        }

        return params;
    }

    @Override
    public Object resolveDataByList(Object jsonObjects) throws Exception {
        List<LessonClass> rtn = new ArrayList<>();
        JSONArray items = (JSONArray) jsonObjects;

        for (int i = 0; i < items.length(); i++) {
            // items.get(i) is passed on as a plain Object and cast to JSONObject inside
            // resolveData, so an element that is not an object throws ClassCastException.
            LessonClass item = (LessonClass) new LessonClass().resolveData(items.get(i));
            if (item != null) rtn.add(item);
        }
        return rtn;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }

    public String getLessonChapter() {
        return lessonChapter;
    }

    public void setLessonChapter(String lessonChapter) {
        this.lessonChapter = lessonChapter;
    }

    public String getLessonSemester() {
        return lessonSemester;
    }

    public void setLessonSemester(String lessonSemester) {
        this.lessonSemester = lessonSemester;
    }

    public String getLessonPress() {
        return lessonPress;
    }

    public void setLessonPress(String lessonPress) {
        this.lessonPress = lessonPress;
    }

    public String getLessonImage() {
        return lessonImage;
    }

    public void setLessonImage(String lessonImage) {
        this.lessonImage = lessonImage;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }

    public String getTimeUp() {
        return timeUp;
    }

    public void setTimeUp(String timeUp) {
        this.timeUp = timeUp;
    }

    public List<LessonClassItem> getLessonItems() {
        return lessonItems;
    }

    public void setLessonItems(List<LessonClassItem> lessonItems) {
        this.lessonItems = lessonItems;
    }

    public String getLessonItemsCount() {
        return lessonItemsCount;
    }

    public void setLessonItemsCount(String lessonItemsCount) {
        this.lessonItemsCount = lessonItemsCount;
    }

    public String getLessonGrade() {
        return lessonGrade;
    }

    public void setLessonGrade(String lessonGrade) {
        this.lessonGrade = lessonGrade;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
