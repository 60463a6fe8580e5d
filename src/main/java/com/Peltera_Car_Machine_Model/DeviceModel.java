/*
 * Gson serialises these fields under their exact names as the Device request body.
 */
package com.Peltera_Car_Machine_Model;

// 请求：指令页面地址
public class DeviceModel {
	public String SN;
	public int DeviceID;
	public int UserID;
	public int DeviceModel;
}
