/*
 * Items holds every type, with IsCheck marking the user's selection.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：报警类型及用户的选择
public class ReturnExceptionTypeModel {
	public List<ExceptionTypeModel> Items = new ArrayList<ExceptionTypeModel>();
}
