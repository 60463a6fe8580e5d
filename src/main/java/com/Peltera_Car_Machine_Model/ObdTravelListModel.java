/*
 * Gson fills each trip's id, times and addresses by exact key name.
 */
package com.Peltera_Car_Machine_Model;

// 一次行程
public class ObdTravelListModel {
	public int TravelId;
	public String StartTime;
	public String EndTime;
	public String StartAddress;
	public String EndAddress;
}
