/*
 * Item is null when the reply has no "Item" object. DeviceCount and UserType default to 0 when
 * absent.
 */
package com.Peltera_Car_Machine_Model;

// 登录返回：用户信息
public class LoginUserInfoModel {
	public Item Item;

	public static class Item {
		public int UserId;
		public String Username;
		public String LoginName;
		public String Avatar;
		public String CodeUrl;
		public String Email;
		public String Timezone;
		public int DeviceCount;
		public int UserType;
	}
}
