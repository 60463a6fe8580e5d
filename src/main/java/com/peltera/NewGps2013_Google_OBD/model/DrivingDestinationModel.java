/*
 * One trip entry: its endpoints, its time span and its distance, each kept as text.
 */
package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 行车日志：行程目的地
 */
public class DrivingDestinationModel {

    public String formStr;
    public String toStr;
    public String beginDateStr;
    public String endDateStr;
    public String distanceStr;
}
