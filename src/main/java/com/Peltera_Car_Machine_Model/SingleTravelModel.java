/*
 * TravelTrack is created up front, so Items can be read without a null check even when the reply
 * lacks it. TravelInfo has no default.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：一次行程
public class SingleTravelModel {
	public TravelTrack TravelTrack = new TravelTrack();
	public SingleTravelTravelInfoModel TravelInfo;

	public static class TravelTrack {
		public List<TravelTrackModel> Items = new ArrayList<TravelTrackModel>();
	}
}
