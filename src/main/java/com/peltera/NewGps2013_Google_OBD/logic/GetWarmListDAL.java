/*
 * Requests one page of alarm entries from the GetWarnList web service and parses the reply into
 * WarmListModel objects through ResolveData. getWarmListData performs the blocking request and
 * keeps the raw string in resultStr. returnState and returnWarmList read that string afterwards,
 * so they can only be used after that call. The paging values are passed through unchanged as
 * PageNo and PageCount.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetWarmListDAL 
{
	private ArrayList<WarmListModel> warmList;
	
	private int IDInt;
	private int pageNoInt;
	private int pageCountInt;
	private int typeIDInt;
	private String timeZoneStr;
	private Context contextCon;
	private String resultStr;
	
	private ResolveData resolveData;
	private int state;
	
	/**
	 * ID, typeID and the paging values go to the service as given, and nothing here checks their
	 * range.
	 */
	public void getWarmListData(Context Context, int ID, int pageNo, int pageCount, int typeID, String timeZone)
	{
		IDInt = ID;
		pageNoInt = pageNo;
		pageCountInt = pageCount;
		typeIDInt = typeID;
		timeZoneStr = timeZone;
		contextCon = Context;
		
		resolveData = new ResolveData();
		
		resultStr = getWarmList(contextCon, IDInt, pageNoInt, pageCountInt, typeIDInt, timeZoneStr);
	}
	
	//向服务端获取报警列表，拼接参数数组并返回
	private String getWarmList(Context _context, int _ID, int _PageNo, int _PageCount, int _TypeID, String _TimeZone)
	{
		WebService ws=new WebService(_context, "GetWarnList");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("ID", _ID));
    	list.add(new WebServiceProperty("PageNo", _PageNo));
    	list.add(new WebServiceProperty("PageCount", _PageCount));
    	list.add(new WebServiceProperty("TypeID", _TypeID));
    	// The time zone is sent under the key TimeZones, with an s, unlike the key used in the
    	// GetTracking request.
    	list.add(new WebServiceProperty("TimeZones", _TimeZone));
    	ws.SetProperty(list);
    	String result=ws.Get("GetWarnListResult");

    	return result;
	}
	
	//返回状态
	public int returnState()
	{
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	//返回解析完成的ArrayList<WarmListModel>对象
	public ArrayList<WarmListModel> returnWarmList()
	{
		// Each call re-parses resultStr and overwrites warmList with the result.
		warmList = resolveData.returnWarmList(resultStr);
		return warmList;
	}
}
