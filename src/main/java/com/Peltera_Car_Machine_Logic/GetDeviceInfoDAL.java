/*
 * Posts GetDeviceInfo for one device and parses the stored reply into GetDeviceInfoReturnModel.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.GetDeviceInfoReturnModel;
import com.Peltera_Car_Machine_Model.SetDeviceInfoModel;

// 设备详情
public class GetDeviceInfoDAL extends BaseDAL {
	public String GetDeviceInfo(SetDeviceInfoModel model) {
		return post("GetDeviceInfo", model);
	}

	/**
	 * Item stays null when the reply lacks it or cannot be parsed.
	 */
	public GetDeviceInfoReturnModel returnGetDeviceInfoReturnModel() {
		return returnModel(GetDeviceInfoReturnModel.class);
	}
}
