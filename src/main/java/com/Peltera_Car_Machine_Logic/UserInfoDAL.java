/*
 * Posts UserInfo and parses the stored reply into UserInfoReturnModel.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.SetUserInfoModel;
import com.Peltera_Car_Machine_Model.UserInfoReturnModel;

// 用户信息
public class UserInfoDAL extends BaseDAL {
	public String UserInfo(SetUserInfoModel model) {
		return post("UserInfo", model);
	}

	/**
	 * UserInfo stays null when the reply has no UserInfo key.
	 */
	public UserInfoReturnModel returnUserInfoReturnModel() {
		return returnModel(UserInfoReturnModel.class);
	}
}
