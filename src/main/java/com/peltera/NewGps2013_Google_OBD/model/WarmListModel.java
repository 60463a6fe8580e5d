package com.peltera.NewGps2013_Google_OBD.model;

/**
 * 订阅消息数据表
 */
public class WarmListModel {

    /**
     * Fields match the WarmList table columns except userStr and indexId.
     */
    public int id;//车机ID
    public int notificationType;//消息类型
    public String name;//车机名
    public String model;//订阅内容
    public String geoName;//车机位置
    public String deviceDate;//发生时间
    public String createDate;//列表生成时间
}
