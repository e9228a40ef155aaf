/*
 * Extends GradeMsg with a selection flag and its own request parameters for a paged class search
 * filtered by school, search text and lesson id.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Helper.RequestParams;

/**
 * 教师 班级数据
 */

public class TeacherGrade extends GradeMsg {

    /**
     * Defaults to false and is changed only through setSelect.
     */
    private boolean isSelect;
    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        //user_token
        // pageNum
        // pageData
        // schoolId  版本
        // searchText  关键字
        //lessonId           专辑ID
        requestParams.put("token",strings[0]);
        // Needs at least six strings, mapped by position in the order of the keys below.
        requestParams.put("pageNum",strings[1]);
        requestParams.put("pageData",strings[2]);
        requestParams.put("schoolId",strings[3]);
        requestParams.put("searchText",strings[4]);
        requestParams.put("lessonId",strings[5]);
        return requestParams;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
