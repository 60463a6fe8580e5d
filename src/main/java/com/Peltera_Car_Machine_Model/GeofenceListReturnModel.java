/*
 * Items defaults to an empty list when the reply has no fences.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：围栏列表
public class GeofenceListReturnModel {
	public List<GeoFenceModel> Items = new ArrayList<GeoFenceModel>();
}
