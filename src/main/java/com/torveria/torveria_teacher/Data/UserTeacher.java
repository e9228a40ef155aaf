/*
 * Adds school details and the bound lesson to the base user parse, reading them from the nested
 * userIdentityMessage object after the base class has handled the top level. UserSchoolAdmin
 * inherits this parse unchanged.
 */
package com.torveria.torveria_teacher.Data;

import org.json.JSONObject;

/**
 * 教师用户类型
 */
@SuppressWarnings("serial")
public class UserTeacher extends UserBase {
	
	private String school;
	private String schoolId;
	private String schoolImg;
	/** 用户绑定课程信息 */
	private UserBindLessonMsg userBindLessonMsg=new UserBindLessonMsg();
	
	public UserTeacher() {
		
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		super.resolveData(jsonData);
		JSONObject json_this=(JSONObject) jsonData;
		if(!json_this.isNull("userIdentityMessage")){
		    json_this=json_this.getJSONObject("userIdentityMessage");
			if(!json_this.isNull("school"))
		        setSchool(json_this.getString("school"));
			if(!json_this.isNull("schoolId"))
		        setSchoolId(json_this.getString("schoolId"));
			if(!json_this.isNull("school"))
				setSchool(json_this.getString("school"));
			if(!json_this.isNull("schoolImg"))
				setSchoolImg(json_this.getString("schoolImg"));
			// bindLessonMsg may arrive as an empty string instead of an object. That case is
			// skipped because getJSONObject would throw on a string, so the default object stays
			// in place.
			if(!json_this.isNull("bindLessonMsg") && !json_this.get("bindLessonMsg").equals("") )
				userBindLessonMsg=(UserBindLessonMsg) new UserBindLessonMsg().resolveData(json_this.getJSONObject("bindLessonMsg"));
		}
		return this;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolImg() {
		return schoolImg;
	}

	public void setSchoolImg(String schoolImg) {
		this.schoolImg = schoolImg;
	}

	public UserBindLessonMsg getUserBindLessonMsg() {
		return userBindLessonMsg;
	}

	public void setUserBindLessonMsg(UserBindLessonMsg userBindLessonMsg) {
		this.userBindLessonMsg = userBindLessonMsg;
	}
}
