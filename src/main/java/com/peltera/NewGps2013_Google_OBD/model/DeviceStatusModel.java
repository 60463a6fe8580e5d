package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 设备状态集合实体
 */
public class DeviceStatusModel {

    /**
     * Map status of one device; coordinates are text and the flags are int codes.
     */
    public int id;
    public String name;
    public String lat;//纬度
    public String lng;//经度
    public int status;//状态：0、GPS    1、基站
    public int acc;//0：静止，1：运动。
    public int isGT08;//1：GT08，0：无GT08.
    public String car;//设备型号
    /**
     * The codes 1, 2 and 4 look like bit values, but nothing here combines them.
     */
    public int model;//设备类型：1-acc 2-halt 4-offline
    public int isShowAcc = 0;//是否打开侧滑0:默认未打开1:打开
    public int groupID;//车队id
    public String icon;
}
