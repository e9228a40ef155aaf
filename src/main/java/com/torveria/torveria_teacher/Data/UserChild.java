/*
 * Parses one child of a parent user from JSON and builds a display name when none is sent. Each
 * present, non-null key is copied into its String field. After all keys are read, a missing
 * childName is rebuilt from the last and first names. UserPatriarch turns its childList array into
 * these objects through resolveDataByList, and SetParams leaves the parameters unchanged.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import org.json.JSONObject;

/**
 * 用户家长的孩子对象
 */
@SuppressWarnings("serial")
public class UserChild extends Bean implements RequestData,RequestDataByList {
	private String childId;
	private String childName,childFirstName,childLastName,childSex;
	/**
	 * childSchoolId starts as an empty string rather than null, so it stays non-null even when the
	 * response omits it; every other field starts null.
	 */
	private String childSchoolId="",childSchoolName;
	private String childGradeId,childGradeName;
	private String childTeacherId,childTeacherName;
	
	public UserChild() {
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		JSONObject json_this=(JSONObject) jsonData;
		if(!json_this.isNull("childId"))
			this.childId=json_this.getString("childId");
		if(!json_this.isNull("childName"))
			this.childName=json_this.getString("childName");
		if(!json_this.isNull("childSchoolId"))
			this.childSchoolId=json_this.getString("childSchoolId");
		if(!json_this.isNull("childSchoolName"))
			this.childSchoolName=json_this.getString("childSchoolName");
		if(!json_this.isNull("childGradeId"))
			this.childGradeId=json_this.getString("childGradeId");
		if(!json_this.isNull("childGradeName"))
			this.childGradeName=json_this.getString("childGradeName");
		if(!json_this.isNull("childTeacherId"))
			this.childTeacherId=json_this.getString("childTeacherId");
		if(!json_this.isNull("childTeacherName"))
			this.childTeacherName=json_this.getString("childTeacherName");
		if(!json_this.isNull("childFirstName"))
			this.childFirstName=json_this.getString("childFirstName");
		if(!json_this.isNull("childLastName"))
			this.childLastName=json_this.getString("childLastName");
		if(!json_this.isNull("childSex"))
			this.childSex=json_this.getString("childSex");
		// This step must run after the name fields are parsed so that it uses this response's
		// values. The two parts are each passed through CheckEmpty and joined last name first with
		// no separator. For example, if CheckEmpty returns Li and Ming unchanged, the name becomes
		// LiMing.
		if(StringManagerUtil.CheckNull(childName))
			childName = StringManagerUtil.CheckEmpty(childLastName) + StringManagerUtil.CheckEmpty(childFirstName);
		return this;
	}
	
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		return params;
	}

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildSchoolId() {
		return childSchoolId;
	}

	public void setChildSchoolId(String childSchoolId) {
		this.childSchoolId = childSchoolId;
	}

	public String getChildSchoolName() {
		return childSchoolName;
	}

	public void setChildSchoolName(String childSchoolName) {
		this.childSchoolName = childSchoolName;
	}

	public String getChildGradeId() {
		return childGradeId;
	}

	public void setChildGradeId(String childGradeId) {
		this.childGradeId = childGradeId;
	}

	public String getChildGradeName() {
		return childGradeName;
	}

	public void setChildGradeName(String childGradeName) {
		this.childGradeName = childGradeName;
	}

	public String getChildTeacherId() {
		return childTeacherId;
	}

	public void setChildTeacherId(String childTeacherId) {
		this.childTeacherId = childTeacherId;
	}

	public String getChildTeacherName() {
		return childTeacherName;
	}

	public void setChildTeacherName(String childTeacherName) {
		this.childTeacherName = childTeacherName;
	}

	public String getChildFirstName() {
		return childFirstName;
	}

	public void setChildFirstName(String childFirstName) {
		this.childFirstName = childFirstName;
	}

	public String getChildLastName() {
		return childLastName;
	}

	public void setChildLastName(String childLastName) {
		this.childLastName = childLastName;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}
	
	/**
	 * 如果是男童鞋，返回true
	 */
	public boolean isMen(){
		// True only when childSex is exactly the string 1; null, empty or any other code gives
		// false. The null test comes first, so no exception is thrown.
		return childSex != null && childSex.equals("1");
	}
}
