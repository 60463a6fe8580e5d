/*
 * DeviceList starts as an empty list, so callers need no null check.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：地图上的设备列表
public class DeviceListForMapReturnModel {
	public List<DeviceListModel> DeviceList = new ArrayList<DeviceListModel>();
}
