/*
 * Posts DeviceListForGroup and parses the stored reply into groups of devices.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.DeviceListForGroupModel;
import com.Peltera_Car_Machine_Model.DeviceListForGroupReturnModel;

// 按分组的设备列表
public class DeviceListForGroupDAL extends BaseDAL {
	public String DeviceListForGroup(DeviceListForGroupModel model) {
		return post("DeviceListForGroup", model);
	}

	/**
	 * Reads the reply of the last DeviceListForGroup call, so call it only after that call has
	 * returned.
	 */
	public DeviceListForGroupReturnModel returnDeviceListForGroupReturnModel() {
		return returnModel(DeviceListForGroupReturnModel.class);
	}
}
