/*
 * Adds a Bitmap to a map overlay item so that drawing code can give each marker its own image.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.graphics.Bitmap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem {
	/**
	 * Set once in the constructor and never changed afterwards.
	 */
	private Bitmap bitmap;

	public MyOverlayItem(GeoPoint point, String title, String snippet,
			Bitmap bitmap) {
		super(point, title, snippet);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
