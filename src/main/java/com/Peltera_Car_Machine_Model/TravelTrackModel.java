/*
 * Both coordinates are strings as received.
 */
package com.Peltera_Car_Machine_Model;

// 行程轨迹点
public class TravelTrackModel {
	public String Lat;
	public String Lng;
}
