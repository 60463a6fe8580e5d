/*
 * Items defaults to empty, so a day with no trips gives an empty list.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：行程列表
public class ObdTravelListResultModel {
	public List<ObdTravelListModel> Items = new ArrayList<ObdTravelListModel>();
}
