/*
 * Items may be null when only the types are requested; Gson then leaves it out.
 */
package com.Peltera_Car_Machine_Model;

import java.util.List;

// 请求：报警类型；保存时带上勾选后的 Items
public class ExceptionTypeRequestModel {
	public String Token;
	public List<ExceptionTypeModel> Items;
}
