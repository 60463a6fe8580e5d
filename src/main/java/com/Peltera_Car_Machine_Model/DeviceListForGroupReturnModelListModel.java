/*
 * Both the group name and its devices are filled by Gson; Items defaults to an empty list.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 一个分组
public class DeviceListForGroupReturnModelListModel {
	public String GroupName;
	public List<DeviceListForGroupListModel> Items = new ArrayList<DeviceListForGroupListModel>();
}
