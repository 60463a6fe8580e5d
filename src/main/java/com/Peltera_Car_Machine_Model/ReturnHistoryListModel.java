/*
 * State is also parsed here, alongside the State that BaseDAL.returnState reads.
 */
package com.Peltera_Car_Machine_Model;

import java.util.ArrayList;
import java.util.List;

// 返回：历史轨迹的一页
public class ReturnHistoryListModel {
	public int State;
	public List<HistoryListModel> Items = new ArrayList<HistoryListModel>();
}
