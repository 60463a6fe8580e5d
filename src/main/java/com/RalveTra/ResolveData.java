/*
 * Reads JSON server answers with one shared Gson, either just the State number or the whole
 * TrackingReturnModel.
 */
package com.RalveTra;

import com.Peltera_Car_Machine_Model.TrackingReturnModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

// 解析 TrackingService 广播的服务器返回
public class ResolveData {
	private static final Gson gson = new Gson();

	// 返回的 State；解析不了时为 -1
	public int returnState(String result) {
		try {
			return gson.fromJson(result, JsonObject.class).get("State").getAsInt();
		} catch (Exception e) {
			// Reached for non-JSON text, a null string or a missing State field.
			return -1;
		}
	}

	/**
	 * Parse failures are not caught here.
	 */
	public TrackingReturnModel returnTrackingReturnModel(String result) {
		return gson.fromJson(result, TrackingReturnModel.class);
	}
}
