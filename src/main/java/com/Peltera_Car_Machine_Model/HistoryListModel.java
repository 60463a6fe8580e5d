/*
 * All fields are strings as received, including speed and course.
 */
package com.Peltera_Car_Machine_Model;

// 历史轨迹点
public class HistoryListModel {
	public String DataType;
	public String Lat;
	public String Lng;
	public String Time;
	public String Speed;
	public String Course;
}
