/*
 * Items defaults to empty, so a failed parse gives no alarms.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：报警列表
public class ExcdeptionListReturnModel {
	public List<ExcdeptionListModel> Items = new ArrayList<ExcdeptionListModel>();
}
