/*
 * Draws a list of map markers on a Google Maps MapView. An item that is a MyOverlayItem with a
 * bitmap is drawn from that bitmap; any other item uses the shared default drawable. Both are
 * drawn so that the bottom centre of the image sits on the item's point.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * 地图上的一组标记：有自己图片的（MyOverlayItem）画它的图片，其余画默认图标，图片底边中点对准位置
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * ItemizedOverlay reads this list through size() and createItem(). It only sees changes after
	 * populate(), so every method that changes the list calls it.
	 */
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private final Drawable marker;

	public CustomItemizedOverlay(Context context, Drawable defaultMarker) {
		// boundCenterBottom sets the drawable's bounds so that its origin is at the bottom centre.
		// marker keeps that same drawable, so translating the canvas to a point in draw() puts its
		// bottom centre on that point.
		super(boundCenterBottom(defaultMarker));
		marker = defaultMarker;
		populate();
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	public void removeAll() {
		items.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, so each marker is drawn once.
		if (shadow) {
			return;
		}
		for (OverlayItem item : items) {
			Point at = mapView.getProjection().toPixels(item.getPoint(), null);
			Bitmap bitmap = item instanceof MyOverlayItem ? ((MyOverlayItem) item).getBitmap() : null;
			if (bitmap != null) {
				// For example, a 40×60 bitmap for a point at pixel (100,200) is drawn with its
				// top-left at (80,140).
				canvas.drawBitmap(bitmap, at.x - bitmap.getWidth() / 2f, at.y - bitmap.getHeight(), null);
			} else {
				// save and restore undo the translate, so the next marker starts from the canvas's
				// own origin.
				canvas.save();
				canvas.translate(at.x, at.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}
}
