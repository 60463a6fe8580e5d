/*
 * The class is Serializable with a fixed serialVersionUID, so it can be passed as a Serializable
 * extra. Address defaults to "", so Gson sends it instead of leaving it out.
 */
package com.Peltera_Car_Machine_Model;

import java.io.Serializable;

// 一个电子围栏；AlarmType 3 为进出都报警，Radius 单位米
public class GeoFenceModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int GeofenceId;
	public int DeviceId;
	public String Token;
	public int Radius;
	public String Latitude;
	public String Longitude;
	public String FenceName;
	public int AlarmType;
	public String Address = "";
}
