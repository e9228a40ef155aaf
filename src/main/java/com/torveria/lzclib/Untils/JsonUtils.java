/*
 * Reads typed values from an org.json JSONObject and returns a default (0, 0f or false) instead of
 * throwing when the key is missing or the value does not parse.
 */
package com.torveria.lzclib.Untils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils{
	/**
	 * A missing key or a value that VerifyNumber rejects both give 0.
	 */
	public static int getNumberFromJson(JSONObject jsonObject,String key) {
		int num = 0;
		try {
			String resultString = jsonObject.getString(key);
			boolean isNumber = StringManagerUtil.VerifyNumber(resultString);
			if (isNumber) {
				num = Integer.valueOf(resultString);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return num;
	}

	/**
	 * optString yields an empty string for a missing key, which Float.valueOf rejects, so the
	 * result is 0.
	 */
	public static float getFloatFromJson(JSONObject jsonObject,String key) {
		float num = 0;
		try {
			num = Float.valueOf(jsonObject.optString(key));
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * True only when the value's string form matches "1".
	 */
	public static boolean getBooleanFromJson(JSONObject jsonObject, String key) {
		return getBooleanFromJson(jsonObject,key,"1");
	}

	public static boolean getBooleanFromJson(JSONObject jsonObject, String key, String val) {
		boolean result = false;
		try {
			String resultString = jsonObject.getString(key);
			result = StringManagerUtil.equal(resultString,val);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * True when the key is absent, holds JSON null, or holds one of the strings "", "null" or
	 * "NULL".
	 */
	public static boolean isNull(JSONObject jsonObject, String key){
		boolean result=false;
		if(jsonObject.isNull(key) || jsonObject.opt(key)==null || jsonObject.opt(key).equals("") || jsonObject.opt(key).equals("null") || jsonObject.opt(key).equals("NULL")){
			result=true;
		}
		return result;
	}
}
