/*
 * Cumulative and daily fuel text, an estimated fuel cost and a cumulative fuel data series, all as
 * strings.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.util.ArrayList;

public class TotalFuelModel {

    public String monthTotalDistanceStr;//累计油耗
    public String dayAvgDistanceStr;//平均每日油耗
    public String monthFuelCostsStr;//预估油费
    public ArrayList<String> totalFuelLvDataList;//累计油耗数据
}
