/*
 * Parses school entries into id and name pairs, from one JSON object or from a JSON array of them,
 * and builds the parameters for a paged school search. resolveDataByList creates a fresh instance
 * per array element and delegates to resolveData, which fills fields in place and returns the same
 * object.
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
 * 学校信息类
 */
public class SchoolData extends Bean implements RequestDataByList, RequestData {
    private String schoolId;
    private String schoolName;

    @Override
    public Object resolveData(Object o) throws Exception {
        // Missing or null keys leave the field null.
        JSONObject j = (JSONObject) o;
        if(!j.isNull("schoolId")){
            schoolId = j.getString("schoolId");
        }
        if(!j.isNull("schoolName")){
            schoolName = j.getString("schoolName");
        }
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        //user_token
        //pageNum
        // pageData
        // schoolName
        requestParams.put("token", strings[0]);
        // Needs at least four strings, placed by position from strings[0] as "token" through
        // strings[3] as "schoolName".
        requestParams.put("pageNum", strings[1]);
        requestParams.put("pageData", strings[2]);
        requestParams.put("schoolName", strings[3]);
        return requestParams;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }


    @Override
    public Object resolveDataByList(Object o) throws Exception {
        List<SchoolData> list = new ArrayList<>();
        JSONArray jsonArray = (JSONArray) o;
        // Keeps array order, and an empty array yields an empty list. Each element must be a
        // JSONObject, or the cast in resolveData throws.
        for(int i=0;i<jsonArray.length();i++){
            SchoolData s = new SchoolData();
            list.add((SchoolData) s.resolveData(jsonArray.get(i)));
        }
        return list;
    }
}
