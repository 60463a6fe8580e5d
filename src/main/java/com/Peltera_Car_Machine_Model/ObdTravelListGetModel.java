/*
 * Start and End are sent as strings in whatever form the caller supplies.
 */
package com.Peltera_Car_Machine_Model;

// 请求：一天的行程
public class ObdTravelListGetModel {
	public int DeviceId;
	public String Start;
	public String End;
	public String Token;
}
