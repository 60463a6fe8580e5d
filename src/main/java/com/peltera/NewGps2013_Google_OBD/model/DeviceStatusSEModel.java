package com.peltera.NewGps2013_Google_OBD.model;

/**
 * Smaller status record with position, positioning source and motion only.
 */
public class DeviceStatusSEModel {

    public int id;
    public String lat;//纬度
    public String lng;//经度
    public int status;//状态：0、GPS    1、基站
    public int acc;//0：静止，1：运动。
}
