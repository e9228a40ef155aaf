/*
 * Has no state of its own and only fills request parameters for a device upload; resolveData
 * returns this without reading the response.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

@SuppressWarnings("serial")
public class UpLoadDev extends Bean implements RequestData{
	public UpLoadDev() {
	
	}
	
	@Override
	public Object resolveData(Object data) throws Exception {
		return this;
	}
	
	/**
	 * Needs at least three values, taken in the order devType, devName, devInfo; type is ignored.
	 */
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		params.put("devType", data[0]);
		params.put("devName", data[1]);
		params.put("devInfo", data[2]);
		return params;
	}
}
