/*
 * Gson sends these three fields under their exact names.
 */
package com.Peltera_Car_Machine_Model;

// 请求：设备的围栏列表
public class GeofenceListRequestModel {
	public int DeviceId;
	public String MapType;
	public String Token;
}
