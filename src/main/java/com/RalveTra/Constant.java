/*
 * Shared constants. The State_ values are compared with BaseDAL.returnState, the LoginType_ values
 * with LoginDAL.returnloginType, Url is put in front of every endpoint name by BaseDAL.post, and
 * MapType is sent in requests that carry a MapType field.
 */
package com.RalveTra;

// 常量：服务器返回状态、登录类型、地图类型
public class Constant {
	// 成功
	public static final int State_0 = 0;
	// 成功，无数据
	public static final int State_100 = 100;
	// 账号不存在
	public static final int State_1000 = 1000;
	// 密码错误
	public static final int State_1004 = 1004;

	// 用户登录 / 设备登录
	public static final int LoginType_User = 0;
	public static final int LoginType_Device = 1;

	// 服务器接口地址，后面接方法名
	public static final String Url = "http://app.tracker.example/api/";

	// 请求的坐标系
	public static final String MapType = "Google";
}
