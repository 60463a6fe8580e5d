/*
 * Fetches one device's track history from GetDeviceHistory. It sends the time range, time zone,
 * ShowLBS value and map type as parameters and stores the raw reply. returnState and
 * returnDeviceHistoryList parse that stored reply with ResolveData, so they reflect only the
 * latest getDeviceData call, which must run first.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 历史轨迹：一批从 startTime 之后到 endTime 的点（时间为设备所在时区）
 */
public class DeviceHistoryDAL {
	private String resultStr;
	private ResolveData resolveData = new ResolveData();

	public void getDeviceData(Context context, int deviceId, String startTime, String endTime, String timeZone,
			int showLBS, String mapType) {
		WebService ws = new WebService(context, "GetDeviceHistory");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", deviceId));
		list.add(new WebServiceProperty("StartTime", startTime));
		list.add(new WebServiceProperty("EndTime", endTime));
		list.add(new WebServiceProperty("TimeZones", timeZone));
		// showLBS is sent as an int and mapType as a string, both unchanged; this class gives
		// neither value a meaning.
		list.add(new WebServiceProperty("ShowLBS", showLBS));
		list.add(new WebServiceProperty("MapType", mapType));
		ws.SetProperty(list);
		resultStr = ws.Get("GetDeviceHistoryResult");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public ArrayList<DeviceHistoryModel> returnDeviceHistoryList() {
		return resolveData.returnDeviceHistoryList(resultStr);
	}
}
