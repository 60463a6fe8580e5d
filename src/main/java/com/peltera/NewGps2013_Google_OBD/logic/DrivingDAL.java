/*
 * Fetches one day of driving data for a device from the GetDriving web method and parses the reply
 * on demand. getDrivingData must be called first: it saves the arguments, creates the ResolveData
 * parser and stores the raw reply. returnState and returnDrivingModel then parse that reply, and
 * calling them earlier meets a null parser.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.DrivingModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class DrivingDAL {

	public void getDrivingData(Context context, int id, String Day,
			String TimeZone, String MapType) {
		IDInt = id;
		DayStr = Day;
		TimeZoneStr = TimeZone;
		MapTypeStr = MapType;
		contextCon = context;
		resolveData = new ResolveData();
		resultStr = getDriving(contextCon, IDInt, DayStr, TimeZoneStr,
				MapTypeStr);
	}

	private String getDriving(Context context, int id, String Day,
			String TimeZone, String MapType) {
		WebService ws = new WebService(context,
				"GetDriving");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", id));
		list.add(new WebServiceProperty("Day", Day));
		list.add(new WebServiceProperty("TimeZones",
				TimeZone));
		// MapType is sent as the fixed text "Google".
		list.add(new WebServiceProperty("MapType",
				"Google"));
		ws.SetProperty(list);
		String result = ws.Get("GetDrivingResult");
		return result;
	}

	/**
	 * Each call parses resultStr anew, so state and drivingModel hold only the latest parse.
	 */
	public int returnState() {
		state = resolveData.returnState(resultStr);
		return state;
	}

	public DrivingModel returnDrivingModel() {
		drivingModel = resolveData.returnDrivingModel(resultStr);
		return drivingModel;
	}

	private int IDInt;
	private String DayStr;
	private String TimeZoneStr;
	private String MapTypeStr;

	private Context contextCon;
	private ResolveData resolveData;

	private String resultStr;
	private int state;
	private DrivingModel drivingModel;

}
