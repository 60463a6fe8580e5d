// Stand-in for Google Maps v2's CircleOptions: keeps what it is given.
package com.google.android.gms.maps.model;

public class CircleOptions {
	public LatLng center;
	public double radius;
	public float strokeWidth = 10;
	public int strokeColor = 0xff000000, fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}
}
