/*
 * AddressDAL uses Lat, Lng and Language from this request.
 */
package com.Peltera_Car_Machine_Model;

// 请求：按经纬度取地址
public class GetAddressByLatLngRequestModel {
	public String Lat;
	public String Lng;
	public String Token;
	public String Language;
}
