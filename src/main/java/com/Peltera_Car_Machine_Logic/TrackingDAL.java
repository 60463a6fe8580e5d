/*
 * Posts TrackingRequestModel to the Tracking endpoint and returns the raw reply string.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.TrackingRequestModel;

// 一台设备的实时数据（由 ResolveData 解析）
public class TrackingDAL extends BaseDAL {
	public String Tracking(TrackingRequestModel model) {
		return post("Tracking", model);
	}
}
