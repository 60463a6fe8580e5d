/*
 * Posts DeviceListForMap and parses the stored reply into a list of devices with their positions.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.DeviceListForMapModel;
import com.Peltera_Car_Machine_Model.DeviceListForMapReturnModel;

// 地图上的设备列表
public class DeviceListForMapDAL extends BaseDAL {
	public String DeviceListForMap(DeviceListForMapModel model) {
		return post("DeviceListForMap", model);
	}

	/**
	 * Parses the stored reply; it gives an empty DeviceList when the reply cannot be parsed.
	 */
	public DeviceListForMapReturnModel returnDeviceListReturnModel() {
		return returnModel(DeviceListForMapReturnModel.class);
	}
}
