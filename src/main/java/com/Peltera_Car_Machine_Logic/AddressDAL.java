/*
 * Fetches the map point for a latitude/longitude pair from the Google Geocoding JSON web service.
 * Each call to getAddress starts its own background thread, reads the location of the first entry
 * in "results", and posts that point back to the listener through a Handler on the main looper.
 */
package com.Peltera_Car_Machine_Logic;

import android.content.Context;
import android.os.Handler;

import com.Peltera_Car_Machine_Model.GetAddressByLatLngRequestModel;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

// 按经纬度取地址所在的点：在后台向 Google 地理编码查询，结果在主线程交给监听；失败时为 LatLng(0,0)
public class AddressDAL {
	public interface GetAddressListener {
		void onGetAddressListener(LatLng result);
	}

	private final Handler handler;

	public AddressDAL(Context context) {
		// The Handler is bound to the context's main looper, so the listener runs on the UI thread
		// no matter which thread called getAddress.
		handler = new Handler(context.getMainLooper());
	}

	public void getAddress(final GetAddressByLatLngRequestModel model, final GetAddressListener listener) {
		new Thread() {
			@Override
			public void run() {
				LatLng point = new LatLng(0, 0);
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							"https://maps.googleapis.com/maps/api/geocode/json?latlng=" + model.Lat + ","
									+ model.Lng + "&key=YOUR_API_KEY").openConnection();
					// model.Language is sent as the Accept-Language header.
					connection.setRequestProperty("Accept-Language", model.Language);
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
						// The "\\A" delimiter makes next() return the whole body as one token.
						// getJSONObject(0) throws on an empty "results" array, and that exception
						// is caught below.
						JSONObject location = new JSONObject(scanner.useDelimiter("\\A").next())
								.getJSONArray("results").getJSONObject(0).getJSONObject("geometry")
								.getJSONObject("location");
						point = new LatLng(location.getDouble("lat"), location.getDouble("lng"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is copied into a final local because point is reassigned, and the
				// anonymous Runnable can only capture an effectively final variable.
				final LatLng result = point;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddressListener(result);
					}
				});
			}
		}.start();
	}
}
