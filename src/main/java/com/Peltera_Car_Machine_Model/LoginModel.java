/*
 * Gson sends the name and password under the keys Name and Pass.
 */
package com.Peltera_Car_Machine_Model;

// 请求：登录
public class LoginModel {
	public String Name;
	public String Pass;
}
