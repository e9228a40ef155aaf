/*
 * Wraps a logged-in user and picks the concrete user class from the numeric userIdentity code: 1
 * for teacher, 2 for parent, 3 for school admin and 4 for advanced admin. resolveData first
 * chooses the subclass and then lets it parse the same JSON object. The typed getters cast the
 * stored user back to its class. SetParams builds requests whose fields depend on type.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户封装类，管理员，老师，家长
 */
@SuppressWarnings("serial")
public class UserWrapper extends Bean implements Serializable {
	private UserBase userBase;
	private int userType;
	
	public UserWrapper() {
	}
	
	@Override
	public Object resolveData(Object jsonData) throws Exception {
		JSONObject json_this=(JSONObject) jsonData;
		// Accepts either a response that wraps the user under the user key or the user object
		// itself; the chosen object is what the subclass parses.
		if(!json_this.isNull("user"))
			json_this=json_this.getJSONObject("user");
		if(!json_this.isNull("userIdentity")){
			String userType_temp=json_this.getString("userIdentity");
			// userType is set only when VerifyNumber accepts the text; otherwise it stays 0 on a
			// fresh object.
			if(StringManagerUtil.VerifyNumber(userType_temp))
				userType=Integer.valueOf(userType_temp);
		}
		if(userType==1)
			userBase=new UserTeacher();
		else if(userType==2)
			userBase=new UserPatriarch();
		else if(userType==3)
			userBase=new UserSchoolAdmin();
		else if(userType==4)
			userBase=new UserAdvancedAdmin();
		userBase=(UserBase) userBase.resolveData(json_this);
		return this;
	}
	
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		params.put("token", data[0]);
		// data[0] is always the token. Type 0 needs four values and type 2 needs five. Type 1
		// needs eight, and a ninth value adds studentId. Any other type sends only the token.
		if(type==0){
			params.put("patriarchFirstName", data[1]);
			params.put("patriarchLastName", data[2]);
			params.put("patriarchRelation", data[3]);
		}else if(type==1){
			params.put("studentFirstName", data[1]);
			params.put("studentLastName", data[2]);
			params.put("studentSex", data[3]);
			params.put("studentSchoolId", data[4]);
			params.put("studentGradeId", data[5]);
			params.put("studentTeacherId", data[6]);
			params.put("isSkip", data[7]);
			if(data.length>8)
				params.put("studentId", data[8]);
		}else if(type==2){
			params.put("classId", data[1]);
			params.put("volumesId", data[2]);
			params.put("gradeId", data[3]);
			params.put("isSkip", data[4]);
		}
		return params;
	}
	
	public boolean isTeacher(){
		return userType==1;
	}
	
	public String getUserTypeName(){
		// Codes 3 and 4, and any other value including 0, all map to the admin label.
		return userType==1?"教师":(userType==2?"家长":"管理员");
	}
	
	public boolean isPatriarchAndNoChild(){
		// The isPatriarch check runs first, so the cast in getUserPatriarch happens only for
		// parents.
		return isPatriarch() && getUserPatriarch().getChildList().size()==0;
	}
	
	public boolean isPatriarch(){
		return userType==2;
	}
	
	public boolean isSchoolAdmin(){
		return userType==3;
	}
	
	public boolean isAdvanceAdmin(){
		return userType==4;
	}
	public String getToken(){
		return getUser().getToken();
	}
	
	/**
	 * The cast throws ClassCastException when the stored user is of another class. A school admin
	 * also passes here because UserSchoolAdmin extends UserTeacher.
	 */
	public UserTeacher getUserTeacher(){
		return (UserTeacher) userBase;
	}
	
	public UserPatriarch getUserPatriarch(){
		return (UserPatriarch) userBase;
	}
	
	public UserAdvancedAdmin getUserAdvancedAdmin() {
		return (UserAdvancedAdmin) userBase;
	}

	public UserSchoolAdmin getUserSchoolAdmin() {
		return (UserSchoolAdmin) userBase;
	}

	public int getUserType() {
		return userType;
	}

	public UserBase getUser() {
		return userBase;
	}

	public void clearJsonData() {
	}
}
