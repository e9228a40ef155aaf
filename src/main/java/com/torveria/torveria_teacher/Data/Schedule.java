/*
 * Holds one schedule entry parsed from a JSON object and builds the request parameters for
 * fetching it. resolveData fills the fields from matching keys and returns the same instance. It
 * nests a LessonClass parsed from the "lessonInfo" object. SetParams puts the token and the
 * schedule id into the given RequestParams. The class is Serializable, so a whole instance can be
 * passed between components, and getters and setters expose every parsed field.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 日程
 */

public class Schedule extends Bean implements RequestData, Serializable {
    /**
     * Parsed from the nested "lessonInfo" object, not from a key with this field's name; it stays
     * null when that key is missing or null.
     */
    private LessonClass lessonClass;    //课程信息
    private String lessonSchoolAndTeam; //课程版本-年级-班级信息
    private String lessonTime;          //课程时间
    private String lessonPrepare;       //备课内容
    private String scheduleId;          //日程ID
    /**
     * nextId and lastId are kept as plain strings; resolveData leaves them null when the server
     * omits them.
     */
    private String nextId;              //下一个日程ID
    private String lastId;              //上一个日程ID
    private String scheduleTheme;       //日程主题
    private boolean isPrepare;         //是否已备课  1：是  0：否
    /**
     * Defaults to false, so a response without "prepareEnable" reads as having no permission.
     */
    private boolean enablePrepare = false;  //备课权限  1：有  0： 无

    public boolean isEnablePrepare() {
        return enablePrepare;
    }

    public void setEnablePrepare(boolean enablePrepare) {
        this.enablePrepare = enablePrepare;
    }

    @Override
    public Object resolveData(Object o) throws Exception {
        // The argument must be a JSONObject, or the cast throws ClassCastException. Each key is
        // read only when isNull is false, so a missing key or a JSON null keeps the field's
        // previous value.
        JSONObject j = (JSONObject) o;
        if(!j.isNull("lessonInfo")){
            lessonClass = (LessonClass) new LessonClass().resolveData(j.getJSONObject("lessonInfo"));
        }
        if(!j.isNull("lessonSchoolAndTeam")){
            lessonSchoolAndTeam = j.getString("lessonSchoolAndTeam");
        }
        if(!j.isNull("lessonTime")){
            lessonTime = j.getString("lessonTime");
        }
        if(!j.isNull("lessonPrepare")){
            lessonPrepare = j.getString("lessonPrepare");
        }
        if(!j.isNull("scheduleId")){
            scheduleId = j.getString("scheduleId");
        }
        if(!j.isNull("nextId")){
            nextId = j.getString("nextId");
        }
        if(!j.isNull("lastId")){
            lastId = j.getString("lastId");
        }
        if(!j.isNull("scheduleTheme")){
            scheduleTheme = j.getString("scheduleTheme");
        }
        if(!j.isNull("isPrepare")){
            // Only the exact string "1" gives true, e.g. "1" gives true and "0" or any other text
            // gives false.
            isPrepare = j.getString("isPrepare").equals("1");
        }
        if(!j.isNull("prepareEnable")){
            // The JSON key is "prepareEnable", while the field is named enablePrepare.
            enablePrepare = j.getString("prepareEnable").equals("1");
        }

        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        //  user_token,scheduleid
        requestParams.put("token", strings[0]);
        // strings must hold at least two entries, token then schedule id. With fewer,
        // ArrayIndexOutOfBoundsException is thrown after the token has already been put.
        requestParams.put("scheduleId",strings[1]);
        return requestParams;
    }

    public LessonClass getLessonClass() {
        return lessonClass;
    }

    public void setLessonClass(LessonClass lessonClass) {
        this.lessonClass = lessonClass;
    }

    public String getLessonSchoolAndTeam() {
        return lessonSchoolAndTeam;
    }

    public void setLessonSchoolAndTeam(String lessonSchoolAndTeam) {
        this.lessonSchoolAndTeam = lessonSchoolAndTeam;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(String lessonTime) {
        this.lessonTime = lessonTime;
    }

    public String getLessonPrepare() {
        return lessonPrepare;
    }

    public void setLessonPrepare(String lessonPrepare) {
        this.lessonPrepare = lessonPrepare;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getNextId() {
        return nextId;
    }

    public void setNextId(String nextId) {
        this.nextId = nextId;
    }

    public String getLastId() {
        return lastId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    public boolean isPrepare() {
        return isPrepare;
    }

    public void setPrepare(boolean prepare) {
        isPrepare = prepare;
    }

    public String getScheduleTheme() {
        return scheduleTheme;
    }

    public void setScheduleTheme(String scheduleTheme) {
        this.scheduleTheme = scheduleTheme;
    }
}
