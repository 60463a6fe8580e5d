/*
 * Driving-log summary: distance and fuel figures as text, plus a list of DrivingDestinationModel
 * trip entries.
 */
package com.peltera.NewGps2013_Google_OBD.model;

import java.util.ArrayList;

/**
 * 行车日志
 */
public class DrivingModel {

    public String drivingDistanceStr;
    public String dayFuelLvStr;
    public String avgFuelStr;
    public ArrayList<DrivingDestinationModel> drivingDestinationList;//行程目的地集合
}
