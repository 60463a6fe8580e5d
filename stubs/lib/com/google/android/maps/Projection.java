// Stand-in for Google Maps v1's Projection: maps positions to the view's pixels and back, at the
// map's centre and zoom (256 * 2^zoom pixels around the world).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerDegree() {
		return 256 * Math.pow(2, mapView.zoom) / 360;
	}

	public Point toPixels(GeoPoint in, Point out) {
		Point point = out == null ? new Point() : out;
		point.x = (int) Math.round((in.getLongitudeE6() - mapView.center.getLongitudeE6()) / 1E6 * pixelsPerDegree()
				+ mapView.getWidth() / 2.0);
		// Latitude maps linearly here, not by Mercator as in Maps v1.
		point.y = (int) Math.round((mapView.center.getLatitudeE6() - in.getLatitudeE6()) / 1E6 * pixelsPerDegree()
				+ mapView.getHeight() / 2.0);
		return point;
	}

	public GeoPoint fromPixels(int x, int y) {
		return new GeoPoint((int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / pixelsPerDegree() * 1E6),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / pixelsPerDegree() * 1E6));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / 40075016.686 * 256 * Math.pow(2, mapView.zoom));
	}
}
