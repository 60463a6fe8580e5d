/*
 * Holds a month's average fuel text and a fuel-level time series as strings.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.util.ArrayList;

public class AvgFuelModel {

    public String monthAvgFuelStr;//平均油耗
    public ArrayList<String> fuelLvDataList;//油量时间数据
}
