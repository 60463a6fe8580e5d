/*
 * Base class for every endpoint: it serialises a request object with Gson, POSTs it to
 * Constant.Url followed by the method name, and keeps the reply body in the shared result field.
 * The subclasses call post first and then read that same stored reply through returnModel,
 * returnState, returnMessage, returnField or returnInt, so each read reflects the most recent post
 * on that instance.
 */
package com.Peltera_Car_Machine_Logic;

import com.RalveTra.Constant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 所有接口的公共部分：POST JSON 到 Constant.Url + 方法名，保存服务器的原始返回
public class BaseDAL {
	protected static final Gson gson = new Gson();
	/**
	 * Holds the reply of the last post on this instance. It starts as "NetworkError", so reading
	 * before any post behaves like a failed request.
	 */
	protected String result = "NetworkError";

	// 返回服务器的原始返回；连不上服务器时返回 "NetworkError"
	protected String post(String method, Object request) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constant.Url + method).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(gson.toJson(request).getBytes("UTF-8"));
			out.close();
			// Any status other than 200 is reported as a network error, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return result = "NetworkError";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// The loop reads until read returns -1 at end of stream, appending each chunk of up to
			// 4096 bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			result = body.toString("UTF-8");
		} catch (Exception e) {
			result = "NetworkError";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	// 把保存的返回解析成 cls；解析不了时返回一个空的 cls
	protected <T> T returnModel(Class<T> cls) {
		try {
			// Gson throws on malformed JSON, including the bare "NetworkError" text, and returns
			// null for an empty body. Both cases fall through to the empty instance below.
			T model = gson.fromJson(result, cls);
			if (model != null) {
				return model;
			}
		} catch (Exception e) {
		}
		try {
			// newInstance needs a public no-argument constructor; every model class shown relies
			// on the implicit one.
			return cls.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// 服务器返回的 State；没有返回时为 -1
	public int returnState() {
		return returnInt("State");
	}

	public String returnMessage() {
		return returnField("Message");
	}

	// 返回里的一个字段，没有时为 ""
	protected String returnField(String name) {
		try {
			// A missing key makes get return null, so getAsString throws and the method returns
			// "". A value that is an object or array also ends as "".
			return gson.fromJson(result, JsonObject.class).get(name).getAsString();
		} catch (Exception e) {
			return "";
		}
	}

	// 返回里的一个整数字段，没有时为 -1
	protected int returnInt(String name) {
		try {
			// For example, "State":0 gives "0" and then 0, while "" from a missing key throws
			// NumberFormatException and the method returns -1.
			return Integer.parseInt(returnField(name));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
