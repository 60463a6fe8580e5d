/*
 * Holds shared constants: the web service address, the local SQLite database file name, the result
 * tags for async URL requests, and the intent action strings used to start services and to signal
 * activities.
 */
package com.peltera.NewGps2013_Google_OBD.util;

public class Constant
{
	//WebService服务器路径
	public final static String HOST = "http://m.gpsservice.example/OpenAPIV2.asmx";
	
	//本地数据库名称
	public final static String SQLITEDATA="NewGps2013_android_Google_OBD_data.db";
	
	//异步获取URL执行成功的标识
	public final static int ASYNCTASKBACK_TAG_SUCCESS=0;
	//异步获取URL执行失败的标识
	public final static int ASYNCTASKBACK_TAG_FAIL=1;	
	
	//Service启动常量
    public final static String NOWLOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation";
    public final static String DEVICEHISTORY_ACTION ="com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory";
    public final static String TRACKING_ACTION = "com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking";
    /**
     * These two constants hold the same action string, so an intent sent with one matches a
     * receiver filtered on the other.
     */
    public final static String ASYNCTASK_LOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.MapLocation";
    public final static String ASYNCTASK_STATUS_LOCATION_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.MapLocation";
    public final static String MAPLOCATION_ACTION  = "com.peltera.NewGps2013_android_Google_OBD.service.action.MapLocationRefreshService";
    public final static String REFRESHHOME_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHome";
    public final static String REFRESHHOMETITLE_ACTION = "com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle";
}
