/*
 * Item is null unless the login reply includes a device "Item" object.
 */
package com.Peltera_Car_Machine_Model;

// 登录返回：设备信息
public class LoginDeviceInfoModel {
	public Item Item;

	public static class Item {
		public int DeviceId;
		public String DeviceName;
		public String LoginName;
		public String Timezone;
	}
}
