/*
 * Gson sends each field under its exact name; null fields are left out.
 */
package com.Peltera_Car_Machine_Model;

// 请求：地图上的设备列表
public class DeviceListForMapModel {
	public int UserId;
	public String Keyword;
	public String Token;
	public String MapType;
	public String Language;
}
