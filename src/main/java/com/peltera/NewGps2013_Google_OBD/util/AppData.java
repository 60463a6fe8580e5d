/*
 * Holds the app-wide shared state as a single Application subclass, one instance per process, so
 * any screen that can reach the Application object reads and writes the same session values. Each
 * field has a plain setter and getter with no checks or conversion. The login, user and device
 * identifiers, host, time zone, name and query time strings stay at their Java defaults (0 or
 * null) until a caller sets them.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.Application;

//用于存储整个应用程序公共数据
public class AppData extends Application
{
	private int loginType;//用户属性
	private int userID;	//用户ID
	private int deviceID;//设备ID
	/**
	 * Page size and refresh time both start at 10, and speedGrade starts at 1, before any setter
	 * runs.
	 */
	private int pageSize = 10;//每页显示数目	
	private int refreshTime = 10;//手动刷新后，下次刷新时间
	private int speedGrade=1;//主页图标分类总数
	/**
	 * Both flags are kept as ints rather than booleans and start at 0; callers decide which values
	 * mean on or off.
	 */
	private int isGT08Int = 0;//是否是GT08设备
	private int isShowAccInt = 0;//是否显示ACC指示
	private String timeZone;//设备所在时区
    private String deviceName; //设备名称
    /**
     * Start and end times are held as raw strings, never parsed here, so their format is whatever
     * the caller stored.
     */
    private String startTimeStr;//历史轨迹查询开始时间
    private String endTimeStr;//历史轨迹查询结束时间
    /**
     * Backs setHost and getHost, is separate from any constant host, and stays null until setHost
     * is called.
     */
    private String urlStr;	
    
    public void setLoginType(int loginTypeData) 
    {
    	loginType=loginTypeData;
    }
    public int getLoginType() 
    {
    	return loginType;
    }
    
    public void setUserID(int userIdData) 
    {
    	userID=userIdData;
    }
    public int getUserID() 
    {
    	return userID;
    }

    public void setDeviceID(int deviceIdData) 
    {
    	deviceID=deviceIdData;
    }
    public int getDeviceID() 
    {
    	return deviceID;
    }

    public void setPageSize(int pageSizeData) 
    {
    	pageSize=pageSizeData;
    }
    public int getPageSize() 
    {
    	return pageSize;
    }
    public void setRefreshTime(int refreshTimeData) 
    {
    	refreshTime=refreshTimeData;
    }
    public int getRefreshTime() 
    {
    	return refreshTime;
    }
    public void setTimeZone(String timeZoneData) 
    {
    	timeZone=timeZoneData;
    }
    public String getTimeZone() 
    {
    	return timeZone;
    }
    public void setDeviceName(String deviceNameData) 
    {
    	deviceName=deviceNameData;
    }
    public String getDeviceName() 
    {
    	return deviceName;
    }
	public void setSpeedGrade(int speedGradeData) 
	{
		speedGrade=speedGradeData;
	}
	public int getSpeedGrade() 
	{
		return speedGrade;
	}
	public void setStartTime(String startTimeStrData) 
	{
		startTimeStr=startTimeStrData;
	}
	public String getStartTime() 
	{
		return startTimeStr;
	}
	public void setEndTime(String endTimeStrData) 
	{
		endTimeStr=endTimeStrData;
	}
	public String getEndTime() 
	{
		return endTimeStr;
	}
	
	public void setHost(String url) 
	{
		urlStr=url;
	}
	public String getHost() 
	{
		return urlStr;
	}
	public void setIsGT08(int isGT08) 
	{
		isGT08Int=isGT08;
	}
	public int getIsGT08() 
	{
		return isGT08Int;
	}
	public void setIsShowAcc(int isShowAcc) 
	{
		isShowAccInt=isShowAcc;
	}
	public int getIsShowAcc() 
	{
		return isShowAccInt;
	}	
}
