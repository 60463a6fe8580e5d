/*
 * Sends a login request with account, password and login type to the Login web service and parses
 * the reply with ResolveData. getLoginData runs the blocking request and keeps the reply in
 * result. returnState, returnUserModel and returnDeviceModel each parse that one string, so a
 * single login reply yields both the user model and the device model. All three need getLoginData
 * to have run, because resolveData is created there.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.model.DeviceInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.UserInfoModel;
import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class LoginDAL 
{
	private String accountStr;
	private String passwordStr;
	private int loginTypeInt;
	private Context contextCon;
	/**
	 * Holds the raw LoginResult reply that the three return methods share.
	 */
	private String result;
	
	private ResolveData resolveData;
	private int state;
	private UserInfoModel userInfo;
	private DeviceInfoModel deviceInfo;
	
	public void getLoginData(Context Context, String AccountStr, String PasswordStr, int LoginType)
	{
		accountStr = AccountStr;
		passwordStr = PasswordStr;
		loginTypeInt = LoginType;
		contextCon = Context;
		
		resolveData = new ResolveData();
		
		result = Login(contextCon, accountStr, passwordStr, loginTypeInt);
		
	}
	
	//向服务端发出登陆请求，拼接参数数组并返回
	private String Login(Context _context, String _Name, String _Pass, int _loginType)
	{
		WebService ws=new WebService(_context, "Login");
    	List<WebServiceProperty> list=new LinkedList<WebServiceProperty>();
    	list.add(new WebServiceProperty("Name", _Name));
    	list.add(new WebServiceProperty("Pass", _Pass));
    	// The login type integer is passed through as given, and no value is checked here.
    	list.add(new WebServiceProperty("LoginType", _loginType));
    	ws.SetProperty(list);
    	String result=ws.Get("LoginResult");

    	return result;
	}
	
	//返回状态
	public int returnState()
	{
		state = resolveData.returnState(result);
		return state;
	}
	
	//返回解析完成的UserInfoModel对象
	public UserInfoModel returnUserModel()
	{
		userInfo = resolveData.returnUserModel(result);
		return userInfo;
	}
	
	//返回解析完成的DeviceInfoModel对象
	public DeviceInfoModel returnDeviceModel()
	{
		// Parses the same stored reply that returnUserModel reads, so both models come from one
		// request.
		deviceInfo = resolveData.returnDeviceModel(result);
		return deviceInfo;
	}
}
