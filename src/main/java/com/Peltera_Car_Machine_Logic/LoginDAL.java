/*
 * Posts the credentials to Login, then reads several values from the same stored reply.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.LoginDeviceInfoModel;
import com.Peltera_Car_Machine_Model.LoginModel;
import com.Peltera_Car_Machine_Model.LoginUserInfoModel;

// 登录：返回 LoginType、AccessToken 和用户或设备信息
public class LoginDAL extends BaseDAL {
	public String Login(LoginModel model) {
		return post("Login", model);
	}

	/**
	 * The value is parsed from the "LoginType" key and is compared with Constant.LoginType_User or
	 * LoginType_Device. It is -1 when the key is missing or not numeric.
	 */
	public int returnloginType() {
		return returnInt("LoginType");
	}

	public String returnAccessToken() {
		return returnField("AccessToken");
	}

	/**
	 * Both this method and the next parse the same stored reply. Their Item stays null when the
	 * reply has no "Item" key.
	 */
	public LoginUserInfoModel returnLoginUserInfoModel() {
		return returnModel(LoginUserInfoModel.class);
	}

	public LoginDeviceInfoModel returnLoginDeviceInfoModel() {
		return returnModel(LoginDeviceInfoModel.class);
	}
}
