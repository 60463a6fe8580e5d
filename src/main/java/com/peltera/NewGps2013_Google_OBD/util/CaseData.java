/*
 * Turns numeric codes from the server into display text and drawable ids taken from the app's
 * resources. returnStr picks the mapping by the kind string. The two icon methods use a drawable
 * named by the icon string when one exists, and otherwise fall back to one of three drawables
 * chosen by status.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;

import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 代码转文字和图标：state（请求结果）、acc、status（设备状态）、notificationType（报警类型 1-15）
 */
public class CaseData {

	/**
	 * Kinds are tested in order, so any kind other than the first three falls through to the
	 * notificationType table.
	 */
	public String returnStr(Context context, String kind, int code) {
		if (kind.equals("state")) {
			// For example, code 0 gives state_0 and 2002 gives state_2002. Any other code, such as
			// 1004, gives state_other formatted with that code.
			return context.getString(code == 0 ? R.string.state_0
					: code == ResolveData.STATE_BAD_ANSWER ? R.string.state_2002 : R.string.state_other, code);
		}
		if (kind.equals("acc")) {
			// Only 1 selects acc_1. Any other value, including negative ones, selects acc_0.
			return context.getString(code == 1 ? R.string.acc_1 : R.string.acc_0);
		}
		if (kind.equals("status")) {
			String[] status = context.getResources().getStringArray(R.array.status);
			// The status array is indexed from 0. A code outside the array gives "" rather than an
			// exception.
			return code >= 0 && code < status.length ? status[code] : "";
		}
		// notificationType: 1 to 15
		String[] types = context.getResources().getStringArray(R.array.notificationType);
		// The table is indexed from 1, so code 3 reads types[2]. A code of 0, a negative code or
		// one past the array's length gives "".
		return code >= 1 && code <= types.length ? types[code - 1] : "";
	}

	// a drawable named as the icon when there is one, else the status's: moving, stopped, offline
	public int returnIconInt(Context context, String iconKind, String statusKind, String icon, int status) {
		// getIdentifier returns 0 when the package has no drawable with that name, which sends the
		// call to the status fallback.
		int id = icon == null ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		if (id != 0) {
			return id;
		}
		// Status 1 gives the gps drawable and 2 the lbs drawable. Any other status, such as 0 or
		// 3, gives the offline drawable.
		return status == 1 ? R.drawable.location_gps : status == 2 ? R.drawable.location_lbs : R.drawable.location_offline;
	}

	// the same for the tracking map's marker
	public int returnTrackingIconInt(Context context, String iconKind, String statusKind, String icon, int status) {
		int id = icon == null ? 0 : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		if (id != 0) {
			return id;
		}
		// The status mapping is the same as in returnIconInt, but it uses the device_ drawables.
		return status == 1 ? R.drawable.device_location_gps
				: status == 2 ? R.drawable.device_location_lbs : R.drawable.device_location_offline;
	}
}
