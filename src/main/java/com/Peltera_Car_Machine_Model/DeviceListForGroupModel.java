/*
 * Gson serialises these fields under their exact names as the request body.
 */
package com.Peltera_Car_Machine_Model;

// 请求：按分组的设备列表
public class DeviceListForGroupModel {
	public int UserId;
	public String Keyword;
	public String Language;
	public String Token;
}
