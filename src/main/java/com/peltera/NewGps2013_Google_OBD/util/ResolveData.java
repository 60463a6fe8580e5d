/*
 * Reads server JSON answers with Gson. Either the top-level object's fields map straight onto a
 * model, or its "list" array holds the items. Every method goes through parse() and catches
 * runtime errors, so bad input never throws. Failures come back as state STATE_BAD_ANSWER, a null
 * model or an empty list.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.peltera.NewGps2013_Google_OBD.model.AvgFuelModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.model.MonthStatisModel;
import com.peltera.NewGps2013_Google_OBD.model.TotalFuelModel;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.model.UserGroupModel;
import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 解析 WebService 返回的 JSON：{"state":0, ...模型字段} 或 {"state":0, "list":[...]}；
 * 无法解析的返回 state 2002，不抛异常
 */
public class ResolveData {
	/**
	 * CaseData.returnStr maps this same code to its own message.
	 */
	public static final int STATE_BAD_ANSWER = 2002;
	private static final Gson gson = new Gson();

	/**
	 * Returns null for malformed JSON and for valid JSON whose top level is not an object, such as
	 * an array or a bare number.
	 */
	private static JsonObject parse(String json) {
		try {
			JsonElement element = gson.fromJson(json, JsonElement.class);
			return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public int returnState(String json) {
		JsonObject object = parse(json);
		try {
			// A null object, a missing "state" key or a value that is not a number each throws
			// here, and each ends up as STATE_BAD_ANSWER.
			return object.get("state").getAsInt();
		} catch (RuntimeException e) {
			return STATE_BAD_ANSWER;
		}
	}

	private <T> T returnModel(String json, Class<T> type) {
		JsonObject object = parse(json);
		try {
			// Gson ignores JSON keys the model has no field for, so "state" and other extra keys
			// do no harm. Fields absent from the JSON keep their defaults.
			return object == null ? null : gson.fromJson(object, type);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private <T> ArrayList<T> returnList(String json, Type type) {
		JsonObject object = parse(json);
		try {
			// A missing "list" key gives null, which Gson turns into a null result and then an
			// empty list. A "list" that is not an array throws and also gives an empty list, so
			// callers never receive null.
			JsonArray list = object.getAsJsonArray("list");
			ArrayList<T> result = gson.fromJson(list, type);
			return result == null ? new ArrayList<T>() : result;
		} catch (RuntimeException e) {
			return new ArrayList<T>();
		}
	}

	public TrackingModel returnTracking(String json) {
		// A null model, meaning an unreadable answer, is returned as null without the fix-up
		// below.
		TrackingModel model = returnModel(json, TrackingModel.class);
		if (model != null) {
			// the screens compare Olat and Olng with "" before using them
			model.Olat = model.Olat == null ? "" : model.Olat;
			model.Olng = model.Olng == null ? "" : model.Olng;
		}
		return model;
	}

	public AvgFuelModel returnAvgFuelModel(String json) {
		return returnModel(json, AvgFuelModel.class);
	}

	public TotalFuelModel returnTotalFuelModel(String json) {
		return returnModel(json, TotalFuelModel.class);
	}

	public MonthStatisModel returnMonthStatisModel(String json) {
		return returnModel(json, MonthStatisModel.class);
	}

	public ArrayList<WarmListModel> returnWarmList(String json) {
		// The anonymous TypeToken subclass keeps the element type that erasure would drop, so Gson
		// builds WarmListModel objects rather than maps.
		return returnList(json, new TypeToken<ArrayList<WarmListModel>>() {}.getType());
	}

	public ArrayList<UserGroupModel> returnGroupList(String json) {
		return returnList(json, new TypeToken<ArrayList<UserGroupModel>>() {}.getType());
	}

	public ArrayList<DeviceStatusModel> returnDeviceList(String json) {
		return returnList(json, new TypeToken<ArrayList<DeviceStatusModel>>() {}.getType());
	}

	public ArrayList<DeviceStatusSEModel> returnDeviceSEList(String json) {
		return returnList(json, new TypeToken<ArrayList<DeviceStatusSEModel>>() {}.getType());
	}

	public ArrayList<DeviceHistoryModel> returnDeviceHistoryList(String json) {
		return returnList(json, new TypeToken<ArrayList<DeviceHistoryModel>>() {}.getType());
	}
}
