/*
 * Posts a SetEditDeviceModel to the EditDevice endpoint and returns the raw reply.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.SetEditDeviceModel;

// 修改设备
public class EditDeviceDAL extends BaseDAL {
	public String EditDevice(SetEditDeviceModel model) {
		return post("EditDevice", model);
	}
}
