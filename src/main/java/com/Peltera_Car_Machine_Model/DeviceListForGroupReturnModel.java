/*
 * Items starts empty, so a reply without the key still gives an empty list.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：按分组的设备列表
public class DeviceListForGroupReturnModel {
	public List<DeviceListForGroupReturnModelListModel> Items = new ArrayList<DeviceListForGroupReturnModelListModel>();
}
