/*
 * Fetches a device's monthly total fuel data from the GetMonthTotalFuel web service and keeps the
 * raw reply in resultStr. getTotalFuelData must run first. returnState and returnTotalFuelModel
 * then parse that same reply with ResolveData, so a new request replaces what both of them return.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.TotalFuelModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个月的累计油耗、日均油耗、预估油费和逐日累计油耗；先调用 getTotalFuelData，再取状态和结果
 */
public class TotalFuelDAL
{
	private ResolveData resolveData = new ResolveData();
	private String resultStr;

	public void getTotalFuelData(Context Context, int DeviceID, String Month, String TimeZone)
	{
		WebService ws = new WebService(Context, "GetMonthTotalFuel");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", DeviceID));
		list.add(new WebServiceProperty("Month", Month));
		// The time zone goes out under the parameter name "TimeZones".
		list.add(new WebServiceProperty("TimeZones", TimeZone));
		ws.SetProperty(list);
		resultStr = ws.Get("GetMonthTotalFuelResult");
	}

	//返回状态
	public int returnState()
	{
		return resolveData.returnState(resultStr);
	}

	public TotalFuelModel returnTotalFuelModel()
	{
		return resolveData.returnTotalFuelModel(resultStr);
	}
}
