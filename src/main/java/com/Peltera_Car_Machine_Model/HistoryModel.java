/*
 * Gson serialises these fields as the History request body.
 */
package com.Peltera_Car_Machine_Model;

// 请求：历史轨迹的一页
public class HistoryModel {
	public int DeviceId;
	public String StartTime;
	public String EndTime;
	public String MapType;
	public int ShowLbs;
	public int SelectCount;
	public String Token;
}
