/*
 * Identifies the device whose details are requested, together with the token.
 */
package com.Peltera_Car_Machine_Model;

// 请求：设备详情
public class SetDeviceInfoModel {
	public int DeviceId;
	public String Token;
}
