/*
 * Fetches one device's live tracking record from the GetTracking web service and hands the raw
 * reply to ResolveData for parsing. getDeviceLocData must run first, because it stores the inputs,
 * creates the ResolveData instance and makes the blocking request that leaves the reply in
 * resultStr. returnState and returnTrackingModel then parse that same string on every call.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetLocationDAL 
{
	private Context contextCon;
	private String TimeZone;
	private int DeviceId;
	private String MapType;
	private String resultStr;
	
	private ResolveData resolveData;
	private int state;
	private TrackingModel trackingMod;
	
	
	/**
	 * Each call overwrites resultStr, so a second call replaces the data that both return methods
	 * read.
	 */
	public void getDeviceLocData(Context Context, int DeviceId, String TimeZone, String MapType)
	{
		this.DeviceId = DeviceId;
		this.TimeZone = TimeZone;
		this.MapType = MapType;
		contextCon = Context;
		
		resolveData = new ResolveData();
		
		resultStr = getDeviceLoc(contextCon, this.DeviceId, this.TimeZone, this.MapType);
	}
	
	//向服务端获取设备实时数据拼接参数数组并返回
	private String getDeviceLoc(Context _context, int _DeviceId, String _TimeZone, String _MapType)
	{
		// The operation name given here is paired with the key read by Get, so the reply is taken
		// from GetTrackingResult.
		WebService ws=new WebService(_context, "GetTracking");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("DeviceID", _DeviceId));
    	list.add(new WebServiceProperty("TimeZone", _TimeZone));
    	list.add(new WebServiceProperty("MapType", "Google"));
    	ws.SetProperty(list);
    	String result=ws.Get("GetTrackingResult");

    	return result;
	}
	
	//返回状态
	public int returnState()
	{
		// Parses resultStr again on each call. If getDeviceLocData has not run, resolveData is
		// still null and this throws NullPointerException.
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	//返回解析完成的TrackingModel对象
	public TrackingModel returnTrackingModel()
	{
		trackingMod = resolveData.returnTracking(resultStr);
		return trackingMod;
	}
}
