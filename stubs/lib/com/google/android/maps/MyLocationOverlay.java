// Stand-in for Google Maps v1's MyLocationOverlay: the phone's place on the map; this stand-in
// draws nothing.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}
}
