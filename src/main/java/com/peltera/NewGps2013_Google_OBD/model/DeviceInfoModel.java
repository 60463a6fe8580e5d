/*
 * Carries a device's integer id, its name and its time-zone text.
 */
package com.peltera.NewGps2013_Google_OBD.model;

public class DeviceInfoModel {

    public int deviceID;//设备id
    public String deviceName;//设备名称
    public String timeZone;//时区
}
