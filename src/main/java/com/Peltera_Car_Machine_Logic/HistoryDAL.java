/*
 * Posts one History request and parses the stored reply into a page of track points.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.HistoryModel;
import com.Peltera_Car_Machine_Model.ReturnHistoryListModel;

// 历史轨迹的一页
public class HistoryDAL extends BaseDAL {
	public String History(HistoryModel model) {
		return post("History", model);
	}

	/**
	 * Returns an empty Items list when the reply cannot be parsed.
	 */
	public ReturnHistoryListModel returnReturnHistoryListModel() {
		return returnModel(ReturnHistoryListModel.class);
	}
}
