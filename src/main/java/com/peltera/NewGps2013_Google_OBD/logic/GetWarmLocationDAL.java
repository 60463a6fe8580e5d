/*
 * Fetches the coordinates for one alarm, keyed by exception ID, from the GetWarnLatLng web service
 * and keeps the reply unparsed. getWarmLocationData makes the blocking request, and
 * returnWarmLocationStr hands back that raw string, which stays null until the request has run.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetWarmLocationDAL 
{
	private Context contextCon;
	private int exceptionIDInt;
	
	private String resultStr;
	
	public void getWarmLocationData(Context Context, int exceptionID)
	{
		exceptionIDInt = exceptionID;
		contextCon = Context;
		resultStr = getWarmLocationList(contextCon, exceptionIDInt);
	}
	
	//向服务端获取报警位置，拼接参数数组并返回
	private String getWarmLocationList(Context _context, int _exceptionID)
	{
		WebService ws=new WebService(_context, "GetWarnLatLng");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("ExceptionID", _exceptionID));
    	list.add(new WebServiceProperty("MapType", "Google"));
    	ws.SetProperty(list);
    	String result=ws.Get("GetWarnLatLngResult");
    	// Logs the full reply under the tag getWarmLocationList.
    	Log.i("getWarmLocationList", result);

    	return result;
	}
	
	//返回服务端返回的数据
	public String returnWarmLocationStr()
	{
		return resultStr;
	}
	
}
