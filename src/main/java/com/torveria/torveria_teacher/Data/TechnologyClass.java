/*
 * Holds one technology entry parsed from JSON and builds the request parameters for a paged
 * technology search. resolveData copies each present, non-null key into the matching String field
 * and returns the same object. resolveDataByList turns a JSON array into a list by giving every
 * element its own fresh instance. SetParams does not use the parsed fields at all; it reads only
 * its positional arguments.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestDataByList;
import com.torveria.lzclib.Helper.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class TechnologyClass extends Bean implements RequestData,RequestDataByList {
	private String technologyId;
	private String technologyName;
	private String technologyLevelName;
	private String technologyTypeName;
	private String technologyAuthor;
	private String technologyImage;
	private String technologyUrl;
	private String timeUp;
	private String tag;
	
	public TechnologyClass(){
		
	}

	/**
	 * Keys that are missing or JSON null are skipped, so the matching field keeps whatever it held
	 * before, which is null on a fresh object. The argument must be a JSONObject or the cast
	 * throws ClassCastException. Returns this so a caller can parse a new instance and cast it
	 * back in one expression.
	 */
	@Override
	public Object resolveData(Object jsonData) throws Exception {
		JSONObject json_this=(JSONObject) jsonData;
		if(!json_this.isNull("technologyId"))
			this.technologyId=json_this.getString("technologyId");
	    if(!json_this.isNull("technologyName"))
	       this.technologyName=json_this.getString("technologyName");
	    if(!json_this.isNull("technologyLevelName"))
	       this.technologyLevelName=json_this.getString("technologyLevelName");
	    if(!json_this.isNull("technologyTypeName"))
	       this.technologyTypeName=json_this.getString("technologyTypeName");
	    if(!json_this.isNull("technologyAuthor"))
	       this.technologyAuthor=json_this.getString("technologyAuthor");
	    if(!json_this.isNull("technologyImage"))
	       this.technologyImage=json_this.getString("technologyImage");
	    if(!json_this.isNull("tag"))
	    	   this.tag=json_this.getString("tag");
	    if(!json_this.isNull("technologyUrl"))
	       this.technologyUrl=json_this.getString("technologyUrl");
	    if(!json_this.isNull("timeUp"))
	       this.timeUp=json_this.getString("timeUp");
		return this;
	}

	/**
	 * The receiver's own fields are never touched; each element is parsed into a new
	 * TechnologyClass. An empty array yields an empty list, and an element that is not a
	 * JSONObject throws from resolveData. For example, an array of two objects gives a two-item
	 * list in the same order.
	 */
	@Override
	public Object resolveDataByList(Object jsonData) throws Exception {
		List<TechnologyClass> technologyClassList=new ArrayList<TechnologyClass>();
		JSONArray array=(JSONArray) jsonData;
		for(int i=0;i<array.length();i++){
			technologyClassList.add((TechnologyClass) (new TechnologyClass()).resolveData(array.get(i)));
		}
		return technologyClassList;
	}
	
	/**
	 * Maps data by position: data[0] to token, data[1] to pageNum, data[2] to pageData, then
	 * data[3] to data[6] to technologyType, technologyContentType, technologyLevelType and
	 * technologyTitle. At least seven values are needed or ArrayIndexOutOfBoundsException is
	 * thrown, and type is ignored.
	 */
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		params.put("token", data[0]);
        params.put("pageNum", data[1]);
        params.put("pageData", data[2]);
        params.put("technologyType", data[3]);
        params.put("technologyContentType", data[4]);
        params.put("technologyLevelType", data[5]);
        params.put("technologyTitle", data[6]);
		return params;
	}

	public String getTechnologyId() {
		return technologyId;
	}

	public void setTechnologyId(String technologyId) {
		this.technologyId = technologyId;
	}

	public String getTechnologyName() {
		return technologyName;
	}

	public void setTechnologyName(String technologyName) {
		this.technologyName = technologyName;
	}

	public String getTechnologyLevelName() {
		return technologyLevelName;
	}

	public void setTechnologyLevelName(String technologyLevelName) {
		this.technologyLevelName = technologyLevelName;
	}

	public String getTechnologyTypeName() {
		return technologyTypeName;
	}

	public void setTechnologyTypeName(String technologyTypeName) {
		this.technologyTypeName = technologyTypeName;
	}

	public String getTechnologyAuthor() {
		return technologyAuthor;
	}

	public void setTechnologyAuthor(String technologyAuthor) {
		this.technologyAuthor = technologyAuthor;
	}

	public String getTechnologyImage() {
		return technologyImage;
	}

	public void setTechnologyImage(String technologyImage) {
		this.technologyImage = technologyImage;
	}

	public String getTechnologyUrl() {
		return technologyUrl;
	}

	public void setTechnologyUrl(String technologyUrl) {
		this.technologyUrl = technologyUrl;
	}

	public String getTimeUp() {
		return timeUp;
	}

	public void setTimeUp(String timeUp) {
		this.timeUp = timeUp;
	}	
	
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
