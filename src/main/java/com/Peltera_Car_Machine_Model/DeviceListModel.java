/*
 * Gson fills these fields by exact key name, including the lowercase stopTimeMinute. Coordinates
 * and speed arrive as strings.
 */
package com.Peltera_Car_Machine_Model;

// 地图上的一台设备
public class DeviceListModel {
	public int Id;
	public int Status;
	public String Name;
	public String Latitude;
	public String Longitude;
	public int Model;
	public String SerialNumber;
	public int DataType;
	public String OLat;
	public String OLng;
	public String Speed;
	public int ShowStopTime;
	public String stopTimeMinute;
	public String OfflineTime;
	public String LastCommunication;
}
