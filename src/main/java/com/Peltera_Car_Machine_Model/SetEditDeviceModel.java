/*
 * Gson sends every field, leaving out any that are null.
 */
package com.Peltera_Car_Machine_Model;

// 请求：修改设备
public class SetEditDeviceModel {
	public int DeviceId;
	public String DeviceName;
	public String CarNum;
	public String Contact;
	public String ContactPhone;
	public String Avatar;
	public String Token;
}
