package com.peltera.NewGps2013_Google_OBD.model;

/**
 * One history point; every field except id is kept as text.
 */
public class DeviceHistoryModel {

    public String date;//时间
    public String lat;//纬度
    public String lng;//经度
    public String s;//速度
    public String c;//航向
    public String i;//gps总星数
    public String stm;//停车时长
    public String stop;//停车时间段
    public int id;
}
