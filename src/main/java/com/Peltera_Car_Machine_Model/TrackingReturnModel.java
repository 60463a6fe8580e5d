/*
 * Gson maps keys to fields by exact name, including mixed-case names such as stopTimeMinute and
 * Oilstatus. When a key is missing, int fields stay 0 and String fields stay null, and Item itself
 * stays null if the reply has no "Item" object.
 */
package com.Peltera_Car_Machine_Model;

// 返回：实时跟踪
public class TrackingReturnModel {
	public Item Item;

	public static class Item {
		public String OLat;
		public String OLng;
		public String Latitude;
		public String Longitude;
		public int Status;
		public int DataType;
		public int ShowAcc;
		public int Acc;
		public int ShowOil;
		public int Oilstatus;
		public int ShowDismantle;
		public int Dismantlestatus;
		public int ShowFortification;
		public int Fortificationstatus;
		public int ShowBattery;
		public String Battery;
		public String Speed;
		public int ShowStopTime;
		public String stopTimeMinute;
		public String OfflineTime;
		public String DeviceUtcDate;
		public String LastCommunication;
	}
}
