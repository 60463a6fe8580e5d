/*
 * Posts ObdTravelList for a time range and parses the stored reply into a list of trips.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.ObdTravelListGetModel;
import com.Peltera_Car_Machine_Model.ObdTravelListResultModel;

// 一天的行程
public class ObdTravelListDAL extends BaseDAL {
	public String ObdTravelList(ObdTravelListGetModel model) {
		return post("ObdTravelList", model);
	}

	/**
	 * Gives an empty Items list if the reply cannot be parsed.
	 */
	public ObdTravelListResultModel returnObdTravelListResultModel() {
		return returnModel(ObdTravelListResultModel.class);
	}
}
