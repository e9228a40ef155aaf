/*
 * Maps one JSON record that joins a teacher, a lesson and a grade, and builds the paged search
 * request for such records. The grade part is parsed by GradeMsg from the same flat object rather
 * than from a nested one. isSelect is never read from JSON; it is local selection state that
 * starts out false.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;

import org.json.JSONObject;

public class ChildGrade extends Bean{

    private String teacherId;
    private GradeMsg gradeMsg;
    private String teacherName;
    private String lessonId;
    private String lessonName;
    private boolean isSelect = false;

    @Override
    public Object resolveData(Object o) throws Exception {
        // The cast is unchecked: input that is not a JSONObject throws ClassCastException, and
        // null fails at the first isNull call.
        JSONObject jsonObject = (JSONObject)o;
        if(!jsonObject.isNull("teacherId"))
            this.setTeacherId(jsonObject.getString("teacherId"));
        // A GradeMsg is built only when both gradeId and teacherId are present. It receives the
        // whole outer object, so it reads its keys at the top level.
        if(!jsonObject.isNull("gradeId") && !jsonObject.isNull("teacherId"))
            this.setGradeMsg((GradeMsg) new GradeMsg().resolveData(jsonObject));
        if(!jsonObject.isNull("teacherName"))
            this.setTeacherName(jsonObject.getString("teacherName"));
        if(!jsonObject.isNull("lessonId"))
            this.setLessonId(jsonObject.getString("lessonId"));
        if(!jsonObject.isNull("lessonName"))
            this.setLessonName(jsonObject.getString("lessonName"));
        return this;
    }

    @Override
    public RequestParams SetParams(RequestParams requestParams, int i, String... strings) throws Exception {
        requestParams.put("token", strings[0]);
        requestParams.put("pageNum", strings[1]);
        requestParams.put("pageData", strings[2]);
        requestParams.put("schoolId", strings[3]);
        requestParams.put("searchText", strings[4]);
        requestParams.put("lessonId", strings[5]);
        return requestParams;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public GradeMsg getGradeMsg() {
        return gradeMsg;
    }

    public void setGradeMsg(GradeMsg gradeMsg) {
        this.gradeMsg = gradeMsg;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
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

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
