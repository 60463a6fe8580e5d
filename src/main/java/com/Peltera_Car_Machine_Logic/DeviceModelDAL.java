/*
 * Posts a DeviceModel to the Device endpoint; callers read the result through returnMessage.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.DeviceModel;

// 指令页面地址（在 Message 里）
public class DeviceModelDAL extends BaseDAL {
	public String Device(DeviceModel model) {
		return post("Device", model);
	}
}
