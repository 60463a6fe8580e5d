// Stand-in for the Baidu map SDK's MapView; the map engine is not rebuilt. It shows a plain view
// and hands out the BaiduMap that keeps the overlays and map status it is given.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();
	public boolean zoomControlsShown = true;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(229, 227, 223));
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	public BaiduMap getMap() {
		return map;
	}
}
