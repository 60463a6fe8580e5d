/*
 * Gson sends the trip id, device, time range and map type.
 */
package com.Peltera_Car_Machine_Model;

// 请求：一次行程的轨迹和速度分段
public class SingleTravelRequestModel {
	public int TravelId;
	public int DeviceId;
	public String StartTime;
	public String EndTime;
	public String MapType;
	public String Token;
}
