/*
 * Posts SingleTravel for one trip and parses the stored reply into its track points and speed-band
 * totals.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.SingleTravelModel;
import com.Peltera_Car_Machine_Model.SingleTravelRequestModel;

// 一次行程的轨迹和速度分段
public class SingleTravelDAL extends BaseDAL {
	public String SingleTravel(SingleTravelRequestModel model) {
		return post("SingleTravel", model);
	}

	/**
	 * TravelInfo stays null when it is absent from the reply.
	 */
	public SingleTravelModel returnSingleTravelModel() {
		return returnModel(SingleTravelModel.class);
	}
}
