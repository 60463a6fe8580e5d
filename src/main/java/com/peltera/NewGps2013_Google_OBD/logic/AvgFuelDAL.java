/*
 * Fetches a device's monthly average fuel data from the GetMonthAvgFuel web service and keeps the
 * raw reply in resultStr. getAvgFuelData must run first. returnState and returnAvgFuelModel then
 * parse that same string with ResolveData, so each new request replaces what both of them return.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.AvgFuelModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个月的平均油耗和每天的油量；先调用 getAvgFuelData，再取状态和结果
 */
public class AvgFuelDAL
{
	private ResolveData resolveData = new ResolveData();
	private String resultStr;

	public void getAvgFuelData(Context Context, int DeviceID, String Month, String TimeZone)
	{
		WebService ws = new WebService(Context, "GetMonthAvgFuel");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", DeviceID));
		list.add(new WebServiceProperty("Month", Month));
		// The time zone is sent under the parameter name "TimeZones".
		list.add(new WebServiceProperty("TimeZones", TimeZone));
		ws.SetProperty(list);
		resultStr = ws.Get("GetMonthAvgFuelResult");
	}

	//返回状态
	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public AvgFuelModel returnAvgFuelModel()
	{
		return resolveData.returnAvgFuelModel(resultStr);
	}
}
