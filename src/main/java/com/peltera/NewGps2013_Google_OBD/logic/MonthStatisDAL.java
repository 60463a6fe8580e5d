/*
 * Fetches one device's statistics for a given month from the GetMonthStatis web service and parses
 * them into a MonthStatisModel through ResolveData. getMonthStatisData makes the blocking request
 * and stores the reply. returnState and returnMonthStatisModel parse that stored string, and only
 * after that call has created resolveData.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.MonthStatisModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class MonthStatisDAL 
{
	private MonthStatisModel monthStatisModel;
	
	private int DeviceIDInt;
	private String MonthStr;
	private String TimeZoneStr;
	private Context contextCon;
	private String resultStr;
	
	private ResolveData resolveData;
	private int state;
	
	public void getMonthStatisData(Context Context, int DeviceID, String Month, String TimeZone)
	{
		DeviceIDInt = DeviceID;
		TimeZoneStr = TimeZone;
		MonthStr = Month;
		contextCon = Context;
		
		resolveData = new ResolveData();
		
		resultStr = getMonthStatis(contextCon, DeviceIDInt, MonthStr, TimeZoneStr);
	}
	
	//向服务端获取月统计数据，拼接参数数组并返回
	private String getMonthStatis(Context _context, int _DeviceID, String _Month, String _TimeZone)
	{
		WebService ws= new WebService(_context, "GetMonthStatis");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("DeviceID", _DeviceID));
    	// The month string is sent as given, and its format is not checked here.
    	list.add(new WebServiceProperty("Month", _Month));
    	// Sent under the key TimeZones, the same key the alarm list request uses.
    	list.add(new WebServiceProperty("TimeZones", _TimeZone));
    	ws.SetProperty(list);
    	String result=ws.Get("GetMonthStatisResult");

    	return result;
	}
	
	//返回状态
	public int returnState()
	{
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	//返回解析完成的MonthStatisModel对象
	public MonthStatisModel returnMonthStatisModel()
	{
		// Parses again on each call and replaces the cached model.
		monthStatisModel = resolveData.returnMonthStatisModel(resultStr);
		return monthStatisModel;
	}
}
