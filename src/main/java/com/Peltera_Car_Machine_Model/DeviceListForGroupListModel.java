/*
 * Gson fills the fields from the JSON key with the same exact name.
 */
package com.Peltera_Car_Machine_Model;

// 分组里的一台设备
public class DeviceListForGroupListModel {
	public int Id;
	public int Status;
	public String DeviceName;
	public String Serialnumber;
	public int Model;
}
