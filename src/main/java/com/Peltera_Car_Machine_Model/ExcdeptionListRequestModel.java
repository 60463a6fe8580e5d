/*
 * Gson sends these fields, including PageNo and PageCount for paging.
 */
package com.Peltera_Car_Machine_Model;

// 请求：报警列表（DeviceId 为 0 时取用户的全部设备）
public class ExcdeptionListRequestModel {
	public int UserId;
	public int DeviceId;
	public int PageNo;
	public int PageCount;
	public String Language;
	public String Token;
}
