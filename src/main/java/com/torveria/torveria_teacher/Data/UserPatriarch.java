/*
 * Adds the parent's relation and child list to the base user parse, reading both from the nested
 * userIdentityMessage object after the base class has handled the top level.
 */
package com.torveria.torveria_teacher.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 家长用户类型
 */
@SuppressWarnings("serial")
public class UserPatriarch extends UserBase {
	
	private String relation;
	/**
	 * Starts empty so that UserWrapper.isPatriarchAndNoChild can call size() without a null check
	 * when the response has no childList.
	 */
	private List<UserChild> childList=new ArrayList<UserChild>();
	
	public UserPatriarch() {
		
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		super.resolveData(jsonData);
		JSONObject json_this=(JSONObject) jsonData;
		if(!json_this.isNull("userIdentityMessage")){
			json_this=json_this.getJSONObject("userIdentityMessage");
			if(!json_this.isNull("relation"))
				setRelation(json_this.getString("relation"));
			// Each array element becomes a new UserChild, and the returned list replaces the
			// current one.
			if(!json_this.isNull("childList"))
				setChildList((List<UserChild>) new UserChild().resolveDataByList(json_this.getJSONArray("childList")));
		}
		return this;
	}
	
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public List<UserChild> getChildList() {
		return childList;
	}

	public void setChildList(List<UserChild> childList) {
		this.childList = childList;
	}
}
