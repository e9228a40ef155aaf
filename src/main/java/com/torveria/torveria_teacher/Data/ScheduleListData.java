/*
 * Represents one lesson entry of a paged list. resolveData reads the teaching id, name, index and
 * image from a JSON object and derives a display label from the index. SetParams fills a paged
 * request keyed either by child or by grade. The school and isCurrent fields are never read from
 * JSON here; callers fill them through their setters.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

/**
 * 教程列表数据
 */

public class ScheduleListData extends Bean implements RequestData {
    private String teachingId;       //单元课时ID
    private String teachingName;     //单元课时名称
    private String teachingIndex;    //单元课时序号
    private String teachingImg;      //单元课时照片
    /**
     * Derived in resolveData from teachingIndex rather than read from JSON.
     */
    private String lessonPerTime;    //单元课时第几课时
    private String school;           //课程 学校 年级 班级
    /**
     * Starts false; only setCurrent changes it.
     */
    private boolean isCurrent = false;  //是否是当前的课


    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    @Override
    public Object resolveData(Object o) throws Exception {
        JSONObject j = (JSONObject) o;
        if(!j.isNull("teachingId")){
            teachingId = j.getString("teachingId");
        }
        if(!j.isNull("teachingName")){
            teachingName = j.getString("teachingName");
        }
        if(!j.isNull("teachingIndex")){
            teachingIndex = j.getString("teachingIndex");
        }
        if(!j.isNull("teachingImg")){
            teachingImg = j.getString("teachingImg");
        }
        // The label is built only when StringManagerUtil.VerifyNumber accepts teachingIndex, e.g.
        // an accepted index of "3" gives "第3课". When it is not accepted, lessonPerTime keeps its
        // previous value, which is null on a fresh object.
        if(StringManagerUtil.VerifyNumber(teachingIndex)){
            lessonPerTime = "第" + teachingIndex + "课";
        }
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        //user_token,
        //childId 或 gradeId 二选一
// pageNum
// pageData

        requestParams.put("token", strings[0]);
        // i picks the key: 0 sends strings[1] as "childId", and any other value (e.g. 1 or -1)
        // sends it as "gradeId". Four strings are required.
        requestParams.put( i == 0 ? "childId" : "gradeId",strings[1]);
        requestParams.put("pageNum",strings[2]);
        requestParams.put("pageData",strings[3]);
        return requestParams;
    }

    public String getTeachingId() {
        return teachingId;
    }

    public void setTeachingId(String teachingId) {
        this.teachingId = teachingId;
    }

    public String getTeachingName() {
        return teachingName;
    }

    public void setTeachingName(String teachingName) {
        this.teachingName = teachingName;
    }

    public String getTeachingIndex() {
        return teachingIndex;
    }

    public void setTeachingIndex(String teachingIndex) {
        this.teachingIndex = teachingIndex;
    }

    public String getTeachingImg() {
        return teachingImg;
    }

    public void setTeachingImg(String teachingImg) {
        this.teachingImg = teachingImg;
    }

    public String getLessonPerTime() {
        return lessonPerTime;
    }

    public void setLessonPerTime(String lessonPerTime) {
        this.lessonPerTime = lessonPerTime;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }
}
