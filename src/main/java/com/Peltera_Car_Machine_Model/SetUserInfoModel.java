/*
 * Gson sends UserId and Token as the UserInfo request body.
 */
package com.Peltera_Car_Machine_Model;

// 请求：用户信息
public class SetUserInfoModel {
	public int UserId;
	public String Token;
}
