/*
 * Creates a geofence by posting a GeofenceRequestModel to the CreateGeofence endpoint.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.GeofenceRequestModel;

// 新建围栏
public class CreateGeofenceDAL extends BaseDAL {
	public String CreateGeofence(GeofenceRequestModel model) {
		return post("CreateGeofence", model);
	}
}
