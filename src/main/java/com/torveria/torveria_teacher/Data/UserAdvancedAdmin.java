/*
 * Extends the base user parse with two fields read from the nested userIdentityMessage object: a
 * numeric level and the bound lesson info. The base class parses the top-level object first, and
 * then this class reads only inside userIdentityMessage.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Untils.StringManagerUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 高级管理员
 */
@SuppressWarnings("serial")
public class UserAdvancedAdmin extends UserBase implements Serializable {
	
	private int level;
	/** 用户绑定课程信息 */
	private UserBindLessonMsg userBindLessonMsg;
	
	public UserAdvancedAdmin() {
		
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		super.resolveData(jsonData);
		JSONObject json_this=(JSONObject) jsonData;
		// When userIdentityMessage is absent, only the base fields are set and userBindLessonMsg
		// stays null.
		if(!json_this.isNull("userIdentityMessage")){
			json_this=json_this.getJSONObject("userIdentityMessage");
			if(!json_this.isNull("level")){
				String level_temp=json_this.getString("level");
				// level changes only when VerifyNumber accepts the text; otherwise it keeps its
				// previous value, which is 0 on a fresh object.
				if(StringManagerUtil.VerifyNumber(level_temp))
					level=Integer.valueOf(level_temp);
			}
			if(!json_this.isNull("bindLessonMsg"))
				userBindLessonMsg=(UserBindLessonMsg) new UserBindLessonMsg().resolveData(json_this.getJSONObject("bindLessonMsg"));
		}
		return this;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public UserBindLessonMsg getUserBindLessonMsg() {
		return userBindLessonMsg;
	}

	public void setUserBindLessonMsg(UserBindLessonMsg userBindLessonMsg) {
		this.userBindLessonMsg = userBindLessonMsg;
	}
}
