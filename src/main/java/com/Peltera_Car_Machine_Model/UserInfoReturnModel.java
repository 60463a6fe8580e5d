/*
 * Only Username is taken from the UserInfo object; other keys are ignored.
 */
package com.Peltera_Car_Machine_Model;

// 返回：用户信息
public class UserInfoReturnModel {
	public Item UserInfo;

	public static class Item {
		public String Username;
	}
}
