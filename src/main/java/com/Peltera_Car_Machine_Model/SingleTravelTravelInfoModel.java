/*
 * Every value arrives as a string and must be parsed before any arithmetic.
 */
package com.Peltera_Car_Machine_Model;

// 行程各速度段的距离（米）和时间（秒）
public class SingleTravelTravelInfoModel {
	public String LowDistance;
	public String LowTime;
	public String MiddleDistance;
	public String MiddleTime;
	public String HighDistance;
	public String HighTime;
	public String SpeedingDistance;
	public String SpeedingTime;
	public String IdlingDistance;
	public String IdlingTime;
	public String TotalDistance;
	public String TotalTime;
}
