/*
 * Sends a circular geofence to a device through SendGeoFence: the centre as latitude and longitude
 * strings, plus a radius. The reply is kept in resultStr. returnStateStr turns the reply's state
 * into a readable message through CaseData, so sendGeoFence must be called first.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

/**
 * 把圆形电子围栏发给设备；radius 以 100 米为单位
 */
public class SendGeoFenceDAL {
	private String resultStr;

	public void sendGeoFence(Context context, int deviceId, String lat, String lng, int radius) {
		WebService ws = new WebService(context, "SendGeoFence");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", deviceId));
		list.add(new WebServiceProperty("Lat", lat));
		list.add(new WebServiceProperty("Lng", lng));
		// The radius is sent as given, so callers must convert first; for example, 500 m becomes
		// 5.
		list.add(new WebServiceProperty("Radius", radius));
		ws.SetProperty(list);
		resultStr = ws.Get("SendGeoFenceResult");
	}

	// 结果文字
	public String returnStateStr(Context context) {
		return new CaseData().returnStr(context, "state", new ResolveData().returnState(resultStr));
	}
}
