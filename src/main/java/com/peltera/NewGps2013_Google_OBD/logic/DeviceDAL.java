/*
 * Requests a device list from one of two web service methods chosen by isAll, and keeps the raw
 * reply for later parsing. The reply is read under the method name plus "Result", so both methods
 * share one code path. returnState, returnDeviceList and returnDeviceSEList all parse the last
 * stored reply, so getDeviceData has to run before them.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 设备列表：isAll 为 true 时取全部信息，否则只取状态和位置。id 为用户 ID（用户登录）或设备 ID（设备登录），typeId 为登录类型
 */
public class DeviceDAL {
	private String resultStr;
	private ResolveData resolveData = new ResolveData();

	public void getDeviceData(Context context, int id, int typeId, boolean isAll) {
		String method = isAll ? "GetDeviceList" : "GetDeviceStatusList";
		WebService ws = new WebService(context, method);
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("ID", id));
		list.add(new WebServiceProperty("TypeID", typeId));
		ws.SetProperty(list);
		// For example, isAll false calls GetDeviceStatusList and reads
		// "GetDeviceStatusListResult".
		resultStr = ws.Get(method + "Result");
	}

	public int returnState() {
		return resolveData.returnState(resultStr);
	}

	public ArrayList<DeviceStatusModel> returnDeviceList() {
		return resolveData.returnDeviceList(resultStr);
	}

	public ArrayList<DeviceStatusSEModel> returnDeviceSEList() {
		return resolveData.returnDeviceSEList(resultStr);
	}
}
