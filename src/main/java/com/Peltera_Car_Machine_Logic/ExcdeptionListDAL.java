/*
 * Posts ExcdeptionList for one page of alarms and parses the stored reply into
 * ExcdeptionListReturnModel.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.ExcdeptionListRequestModel;
import com.Peltera_Car_Machine_Model.ExcdeptionListReturnModel;

// 报警列表
public class ExcdeptionListDAL extends BaseDAL {
	public String ExcdeptionList(ExcdeptionListRequestModel model) {
		return post("ExcdeptionList", model);
	}

	/**
	 * Returns an empty Items list if the last reply was a network error.
	 */
	public ExcdeptionListReturnModel returnExcdeptionListReturnModel() {
		return returnModel(ExcdeptionListReturnModel.class);
	}
}
