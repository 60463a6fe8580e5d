/*
 * Fetches one page of a device's fault records from the GetFaultList web method and parses the
 * reply on demand. getFaultListData must be called first: it saves the arguments, creates the
 * ResolveData parser and stores the raw reply. returnState and returnFaultList parse that reply,
 * and calling either earlier meets a null parser.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.FaultModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetFaultListDAL {

	public void getFaultListData(Context context, int ID, int pageNo,
			int pageCount, String timeZone) {
		IDInt = ID;
		pageNoInt = pageNo;
		pageCountInt = pageCount;
		timeZoneStr = timeZone;
		contextCon = context;
		resolveData = new ResolveData();
		resultStr = getFaultList(contextCon, IDInt, pageNoInt, pageCountInt, timeZoneStr);
	}

	private String getFaultList(Context context, int ID, int pageNo, int pageCount, String timeZone) {
		WebService ws = new WebService(context, "GetFaultList");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty("DeviceID", ID));
		// pageNo and pageCount are sent as PageIndex and PageSize, so the service decides which
		// slice of faults comes back. Their range and whether counting starts at 0 or 1 are not
		// checked here.
		list.add(new WebServiceProperty("PageIndex", pageNo));
		list.add(new WebServiceProperty("PageSize", pageCount));
		list.add(new WebServiceProperty("TimeZones", timeZone));
		ws.SetProperty(list);
		String result = ws.Get("GetFaultListResult");
		return result;
	}
	
	public int returnState() {
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	/**
	 * Each call parses resultStr again and replaces the stored faultList.
	 */
	public ArrayList<FaultModel> returnFaultList() {
		faultList = resolveData.returnFaultList(resultStr);
		return faultList;
	}
	
	private int IDInt;
	private int pageNoInt;
	private int pageCountInt;
	private String timeZoneStr;
	
	private Context contextCon;
	private ResolveData resolveData;
	
	private String resultStr;
	private int state;
	private ArrayList<FaultModel> faultList;
}
