// Stand-in for Google Maps v1's MapView; the map tiles are not rebuilt. It keeps the overlays,
// centre and zoom it is given, draws its overlays on a plain background, places its child views
// at their GeoPoints, and hands a tap to the overlays from the top one down.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81, CENTER = 17;
		public GeoPoint point;
		public int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	public boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final GestureDetector gestures;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(229, 227, 223));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				GeoPoint point = projection.fromPixels((int) e.getX(), (int) e.getY());
				List<Overlay> current = new ArrayList<Overlay>(overlays);
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i).onTap(point, MapView.this)) {
						break;
					}
				}
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Empty here; Google Maps v1 shows zoom buttons when this is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		setBackgroundColor(on ? Color.rgb(60, 80, 60) : Color.rgb(229, 227, 223));
	}

	/**
	 * Degrees per pixel are the same at every latitude here, unlike Google Maps v1's Mercator
	 * projection.
	 */
	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() / (256 * Math.pow(2, zoom) / 360) * 1E6);
	}

	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / (256 * Math.pow(2, zoom) / 360) * 1E6);
	}

	/**
	 * Only taps are handled: the map cannot be dragged or pinch-zoomed, which Google Maps v1
	 * allows.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isEnabled() && gestures.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) params;
				Point at = lp.point == null ? new Point(0, 0) : projection.toPixels(lp.point, null);
				x = at.x + lp.x - (lp.alignment == LayoutParams.BOTTOM_CENTER || lp.alignment == LayoutParams.CENTER ? w / 2 : 0);
				y = at.y + lp.y - (lp.alignment == LayoutParams.BOTTOM_CENTER ? h : lp.alignment == LayoutParams.CENTER ? h / 2 : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each overlay is drawn once with shadow false; Google Maps v1 also calls draw with shadow
		// true first.
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}
}
