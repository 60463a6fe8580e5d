/*
 * Loads the groups that belong to one user from the GetGroupByUserID web service and parses them
 * with ResolveData. getGroupData stores the user ID, builds the parser and performs the blocking
 * request. returnState and returnGroupList both parse the kept reply string, so that call must
 * have happened first.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.UserGroupModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupDAL 
{
	private ArrayList<UserGroupModel> groupList;
	
	private int UserIdInt;
	private Context contextCon;
	private String resultStr;
	
	private ResolveData resolveData;
	private int state;
	
	public void getGroupData(Context Context,int UserId)
	{
		UserIdInt = UserId;
		contextCon = Context;
		
		resolveData = new ResolveData();
		
		resultStr = getGroup(contextCon, UserIdInt);
	}
	
	//向服务端获取用户组列表，拼接参数数组并返回
	private String getGroup(Context _context, int _UserId)
	{
		WebService ws= new WebService(_context, "GetGroupByUserID");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("UserID", _UserId));
    	ws.SetProperty(list);
    	String result=ws.Get("GetGroupByUserIDResult");

    	return result;
	}
	
	//返回状态
	public int returnState()
	{
		state = resolveData.returnState(resultStr);
		return state;
	}
	
	//返回解析完成的ArrayList<UserGroupModel>对象
	public ArrayList<UserGroupModel> returnGroupList()
	{
		// Re-parses the stored reply on each call and replaces groupList with the result.
		groupList = resolveData.returnGroupList(resultStr);
		return groupList;
	}
}
