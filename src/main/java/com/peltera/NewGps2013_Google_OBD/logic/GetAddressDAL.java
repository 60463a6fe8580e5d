/*
 * Turns a latitude and longitude into address text through the GetAddressByLatlng web method.
 * getAddressData makes the request and stores the cleaned reply. returnAddress only returns that
 * stored text, so it is null until getAddressData has run.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.model.WebServiceProperty;
import com.peltera.NewGps2013_Google_OBD.util.WebService;

import java.util.LinkedList;
import java.util.List;

public class GetAddressDAL {

	public void getAddressData(Context context, String Lat, String Lng,
			String Language) {
		LatStr = Lat;
		LngStr = Lng;
		LanguageStr = Language;
		contextCon = context;
		Log.i("getAddress", "传入的参数：" + LatStr + "  " + LngStr + "  "
				+ LanguageStr);
		resultStr = getAddress(contextCon, LatStr, LngStr, LanguageStr);
	}

	private String getAddress(Context context, String Lat, String Lng,
			String Language) {
		WebService ws = new WebService(context,
				"GetAddressByLatlng");
		List<WebServiceProperty> list = new LinkedList<WebServiceProperty>();
		list.add(new WebServiceProperty(
				"Lat", Lat));
		list.add(new WebServiceProperty(
				"Lng", Lng));
		list.add(new WebServiceProperty("MapType",
				"Google"));
		list.add(new WebServiceProperty(
				"Language", Language));
		ws.SetProperty(list);
		String result = ws.Get("GetAddressByLatlngResult");
		Log.i("getAddress", "ws.Get=" + result);
		String tmp = "";
		// A reply equal to the literal "anyType{}" is treated as no address and becomes an empty
		// string.
		if (!result.equals("anyType{}")) {
			// 把全角字符转换成半角字符
			char[] c = result.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// 12288 is the ideographic space and becomes an ordinary space. Characters 65281
				// to 65374 shift down by 65248 onto ASCII 33 to 126, so full-width "Ａ" (65313)
				// becomes "A" (65). Other characters pass through unchanged.
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			tmp = new String(c);
		}
		result = tmp;
		Log.i("getAddress", "return result=" + result);
		return result;
	}

	public String returnAddress() {
		return resultStr;
	}

	private String LatStr;
	private String LngStr;
	private String LanguageStr;

	private Context contextCon;

	private String resultStr;

}
