/*
 * Updates an existing geofence by posting a GeofenceRequestModel to EditGeofence.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.GeofenceRequestModel;

// 修改围栏
public class EditGeofenceDAL extends BaseDAL {
	public String EditGeofence(GeofenceRequestModel model) {
		return post("EditGeofence", model);
	}
}
