/*
 * Holds a grade's id and name, filled from a JSON object by resolveData, and is Serializable;
 * SetParams contributes nothing to a request.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 年纪信息
 */

public class GradeMsg extends Bean implements Serializable {
    private String gradeId;
    private String gradeName;


    @Override
    public Object resolveData(Object jsonObject) throws Exception {
        JSONObject json = (JSONObject) jsonObject;
        // A missing or JSON-null key leaves the field untouched, so on a new instance it stays
        // null.
        if (!json.isNull("gradeId")) {
            gradeId = json.getString("gradeId");
        }
        if (!json.isNull("gradeName")) {
            gradeName = json.getString("gradeName");
        }

        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams params, int type, String... more) throws Exception {
        return params;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
