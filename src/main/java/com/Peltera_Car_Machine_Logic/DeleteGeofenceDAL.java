/*
 * Deletes a geofence by posting a whole GeoFenceModel to the DeleteGeofence endpoint.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.GeoFenceModel;

// 删除围栏（按 GeofenceId）
public class DeleteGeofenceDAL extends BaseDAL {
	public String DeleteGeofence(GeoFenceModel model) {
		return post("DeleteGeofence", model);
	}
}
