// Stand-in for the Baidu map SDK's start-up; the Baidu map engine is not rebuilt.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
