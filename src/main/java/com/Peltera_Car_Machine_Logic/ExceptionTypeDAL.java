/*
 * Reads the alarm types with ExceptionType and writes the user's choices with SaveExceptionType.
 * Both post the same request model to different endpoints.
 */
package com.Peltera_Car_Machine_Logic;

import com.Peltera_Car_Machine_Model.ExceptionTypeRequestModel;
import com.Peltera_Car_Machine_Model.ReturnExceptionTypeModel;

// 报警类型和用户勾选的类型；SaveExceptionType 保存勾选
public class ExceptionTypeDAL extends BaseDAL {
	public String ExceptionType(ExceptionTypeRequestModel model) {
		return post("ExceptionType", model);
	}

	public String SaveExceptionType(ExceptionTypeRequestModel model) {
		return post("SaveExceptionType", model);
	}

	/**
	 * Parses the reply of whichever of the two posts ran last.
	 */
	public ReturnExceptionTypeModel returnReturnExceptionTypeModel() {
		return returnModel(ReturnExceptionTypeModel.class);
	}
}
