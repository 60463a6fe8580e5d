/*
 * Posts a GeofenceListRequestModel to the PersonDeviceList endpoint and parses the stored reply
 * into GeofenceListReturnModel.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.GeofenceListRequestModel;
import com.Peltera_Car_Machine_Model.GeofenceListReturnModel;

// 设备的围栏列表
public class GeofenceListDAL extends BaseDAL {
	public String PersonDeviceList(GeofenceListRequestModel model) {
		return post("PersonDeviceList", model);
	}

	/**
	 * Reads the stored reply of the last PersonDeviceList call.
	 */
	public GeofenceListReturnModel returnGeofenceListReturnModel() {
		return returnModel(GeofenceListReturnModel.class);
	}
}
