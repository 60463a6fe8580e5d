/*
 * Wraps one fence with the token for the create and edit calls.
 */
package com.Peltera_Car_Machine_Model;

// 请求：新建或修改围栏
public class GeofenceRequestModel {
	public String Token;
	public GeoFenceModel Item;
}
