/*
 * Item stays null unless the reply carries it. Every field inside Item is a string as sent by the
 * server.
 */
package com.Peltera_Car_Machine_Model;

// 返回：设备详情
public class GetDeviceInfoReturnModel {
	public Item Item;

	public static class Item {
		public String Name;
		public String CarNum;
		public String CreateTime;
		public String CarUsername;
		public String CellPhone;
		public String Sn;
		public String ModelName;
		public String ExpireTime;
	}
}
