/*
 * Gson serialises these fields as the Tracking request body.
 */
package com.Peltera_Car_Machine_Model;

// 请求：一台设备的实时数据
public class TrackingRequestModel {
	public int DeviceId;
	public String MapType;
	public String Language;
	public String Token;
}
