// Stand-in for Google Maps v2's StreetViewPanorama: keeps the position it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
	public LatLng position;
	private final StreetViewPanoramaView view;

	StreetViewPanorama(StreetViewPanoramaView view) {
		this.view = view;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.setText(position.latitude + ", " + position.longitude);
	}
}
