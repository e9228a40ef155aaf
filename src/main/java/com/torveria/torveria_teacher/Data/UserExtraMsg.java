/*
 * Parses extra per-user settings from JSON: two lists of circle channels, the mastersProject and
 * mastersProjectMine values, and a default lesson id and name. Each list is rebuilt from its array
 * by CircleChannel.resolveDataByList. Each String key is copied only when it is present and
 * non-null. SetParams leaves the parameters unchanged, so the class serves only as a parse target.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * 用户额外信息，包括是否可以发送，可以看见的圈子频道
 */
@SuppressWarnings("serial")
public class UserExtraMsg extends Bean implements RequestData,Serializable {
	/**
	 * Both channel lists start empty rather than null, so callers can iterate them even when the
	 * response omits either key.
	 */
	private List<CircleChannel> showCircleChannelList=new ArrayList<CircleChannel>();
	private List<CircleChannel> sendCircleChannelList=new ArrayList<CircleChannel>();
	private String mastersProject, mastersProjectMine;
	
	private String defaultLessonId,defaultLessonName;
	
	public UserExtraMsg() {
	}

	@Override
	public Object resolveData(Object jsonData) throws Exception {
		JSONObject json_this=(JSONObject) jsonData;
		// A present array replaces the whole list with CircleChannel's result, and nothing is
		// merged with the earlier contents. The show and send lists are parsed independently, so
		// one can be filled while the other stays empty.
		if(!json_this.isNull("showCircleChannelList"))
			showCircleChannelList=(List<CircleChannel>) new CircleChannel().resolveDataByList(json_this.getJSONArray("showCircleChannelList"));
		if(!json_this.isNull("sendCircleChannelList"))
			sendCircleChannelList=(List<CircleChannel>) new CircleChannel().resolveDataByList(json_this.getJSONArray("sendCircleChannelList"));
		// A missing or null key leaves the previous String value in place, which is null on a
		// fresh object.
		if(!json_this.isNull("mastersProject"))
			mastersProject=json_this.getString("mastersProject");
		if(!json_this.isNull("mastersProjectMine"))
			mastersProjectMine=json_this.getString("mastersProjectMine");
		if(!json_this.isNull("defaultLessonId"))
			defaultLessonId=json_this.getString("defaultLessonId");
		if(!json_this.isNull("defaultLessonName"))
			defaultLessonName=json_this.getString("defaultLessonName");
		return this;
	}
	
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		return params;
	}

	public List<CircleChannel> getShowCircleChannelList() {
		return showCircleChannelList;
	}

	public void setShowCircleChannelList(
			List<CircleChannel> showCircleChannelList) {
		this.showCircleChannelList = showCircleChannelList;
	}

	public List<CircleChannel> getSendCircleChannelList() {
		return sendCircleChannelList;
	}

	public void setSendCircleChannelList(
			List<CircleChannel> sendCircleChannelList) {
		this.sendCircleChannelList = sendCircleChannelList;
	}

	public String getMastersProject() {
		return mastersProject;
	}
	
	public String getMastersProjectMine() {
		return mastersProjectMine;
	}

	public void setMastersProjectMine(String mastersProjectMine) {
		this.mastersProjectMine = mastersProjectMine;
	}

	public void setMastersProject(String mastersProject) {
		this.mastersProject = mastersProject;
	}

	public String getDefaultLessonId() {
		return defaultLessonId;
	}

	public void setDefaultLessonId(String defaultLessonId) {
		this.defaultLessonId = defaultLessonId;
	}

	public String getDefaultLessonName() {
		return defaultLessonName;
	}

	public void setDefaultLessonName(String defaultLessonName) {
		this.defaultLessonName = defaultLessonName;
	}
}
