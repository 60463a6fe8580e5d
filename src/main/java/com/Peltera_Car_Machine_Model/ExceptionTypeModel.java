/*
 * IsCheck carries the user's choice, both when read and when saved.
 */
package com.Peltera_Car_Machine_Model;

// 一种报警类型
public class ExceptionTypeModel {
	public int Id;
	public String Name;
	public String EN_Name;
	public boolean IsCheck;
}
