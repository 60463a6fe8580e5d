/*
 * Fetches a device's monthly average distance from the remote GetMonthAvgDistanceList web method
 * and parses the reply on demand. getDistanceData must run first: it stores the arguments, creates
 * the ResolveData parser and keeps the raw reply in resultStr. returnState and returnDistanceModel
 * both parse resultStr, and calling them earlier meets a null parser.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.DistanceModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class DistanceDAL {

	public void getDistanceData(Context context, int id, String Month,
			String TimeZone) {
		IDInt = id;
		MonthStr = Month;
		TimeZoneStr = TimeZone;
		contextCon = context;
		resolveData = new ResolveData();
		resultStr = getDistance(contextCon, IDInt, MonthStr, TimeZoneStr);
	}

	private String getDistance(Context context, int id, String Month,
			String TimeZone) {
		WebService ws = new WebService(context,
				"GetMonthAvgDistanceList");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		// The request carries the device id, the month text and the time zone, under the names
		// DeviceID, Month and TimeZones.
		list.add(new WebServiceProperty("DeviceID", id));
		list.add(new WebServiceProperty(
				"Month", Month));
		list.add(new WebServiceProperty("TimeZones",
				TimeZone));
		ws.SetProperty(list);
		String result = ws
				.Get("GetMonthAvgDistanceListResult");
		return result;
	}

	/**
	 * Parses resultStr again on each call rather than reusing an earlier result.
	 */
	public int returnState() {
		state = resolveData.returnState(resultStr);
		return state;
	}

	public DistanceModel returnDistanceModel() {
		distanceModel = resolveData.returnDistanceModel(resultStr);
		return distanceModel;
	}

	private int IDInt;
	private String MonthStr;
	private String TimeZoneStr;

	private Context contextCon;
	private ResolveData resolveData;

	private String resultStr;
	private int state;
	private DistanceModel distanceModel;
}
