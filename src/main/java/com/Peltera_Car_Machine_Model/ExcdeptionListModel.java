/*
 * The fields are filled by Gson from keys with the same names.
 */
package com.Peltera_Car_Machine_Model;

// 一条报警
public class ExcdeptionListModel {
	public String ExceptionName;
	public String DeviceName;
	public String CreateDate;
	public String UserName;
}
