/*
 * Monthly driving totals for time, distance, speed, fuel and cost, each kept as a display string.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class MonthStatisModel {

    public String totalTimeStr;//行车总时间
    public String totalDistanceStr;//行车总距离
    public String avgSpeedStr;//平均速度
    public String monthFuelLvStr;//月度总油耗
    public String monthFuelCostsStr;//月度总油费
}
