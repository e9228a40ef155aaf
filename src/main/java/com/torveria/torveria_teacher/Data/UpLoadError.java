/*
 * Stateless request helper for reporting an error: resolveData ignores the response and returns
 * this, and SetParams fills four positional parameters.
 */
package com.torveria.torveria_teacher.Data;

import com.torveria.lzclib.Data.Bean;
import com.torveria.lzclib.Helper.RequestData;
import com.torveria.lzclib.Helper.RequestParams;

@SuppressWarnings("serial")
public class UpLoadError extends Bean implements RequestData{

	public UpLoadError() {
	
	}
	
	@Override
	public Object resolveData(Object data) throws Exception {
		return this;
	}
	
	/**
	 * Order is devType, errInfo, appVersion, token; fewer than four values throws
	 * ArrayIndexOutOfBoundsException, and type is ignored.
	 */
	@Override
	public RequestParams SetParams(RequestParams params, int type,
			String... data) throws Exception {
		params.put("devType", data[0]);
		params.put("errInfo", data[1]);
		params.put("appVersion", data[2]);
		params.put("token", data[3]);
		return params;
	}
}
