/*
 * Parses the lesson a user is bound to, together with its grade list, from a JSON object;
 * UserTeacher and UserAdvancedAdmin read it from the bindLessonMsg key. Keys that are absent or
 * null leave their fields unchanged. SetParams adds nothing, so the class serves only as a parse
 * target.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户绑定课程信息
 */
@SuppressWarnings("serial")
public class UserBindLessonMsg extends Bean implements RequestData,Serializable {
	
	private String lessonId;
	private String lessonName;
	private String volumesId;
	/**
	 * Starts as an empty list so callers can iterate it when the response has no gradeList.
	 */
	private List<GradeMsg> gradeList=new ArrayList<GradeMsg>();
	
	public UserBindLessonMsg() {
		
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		JSONObject json_this=(JSONObject) jsonData;
		if(!json_this.isNull("lessonId"))
			lessonId=json_this.getString("lessonId");
		if(!json_this.isNull("lessonName"))
			lessonName=json_this.getString("lessonName");
		if(!json_this.isNull("volumesId"))
			volumesId=json_this.getString("volumesId");
		if(!json_this.isNull("gradeList")){
			JSONArray array_temp=json_this.getJSONArray("gradeList");
			// Replaces the whole list with the one GradeMsg builds from the array; nothing is
			// merged with earlier entries.
			gradeList=(List<GradeMsg>) new GradeMsg().resolveDataByList(array_temp);
		}
		return this;
	}

	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		// Returns params unchanged; type and data are ignored.
		return params;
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

	public String getVolumesId() {
		return volumesId;
	}

	public void setVolumesId(String volumesId) {
		this.volumesId = volumesId;
	}

	public List<GradeMsg> getGradeList() {
		return gradeList;
	}

	public void setGradeList(List<GradeMsg> gradeList) {
		this.gradeList = gradeList;
	}
}
