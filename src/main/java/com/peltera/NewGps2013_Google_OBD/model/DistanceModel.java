/*
 * Holds monthly total and daily average distance text, plus per-day distance values as strings.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.util.ArrayList;

public class DistanceModel {

    public String monthTotalDistanceStr;//累计总里程
    public String dayAvgDistanceStr;//平均每日里程
    public ArrayList<String> distanceDataList;//里程每日数据
}
