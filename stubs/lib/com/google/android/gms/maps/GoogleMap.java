// Stand-in for Google Maps Android API v2 (play-services-maps); the map renderer is not rebuilt.
// It keeps the markers, lines, circles and camera it is given, shows a plain view, calls the
// listeners the code sets when the view is tapped or long-pressed or the camera moves, and shows
// the adapter's info window over the view.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final FrameLayout view;
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private final UiSettings uiSettings = new UiSettings();
	public int mapType = MAP_TYPE_NORMAL;
	public boolean trafficEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private View infoWindow;
	private Marker infoWindowMarker;

	GoogleMap(Context context) {
		view = new FrameLayout(context);
		view.setBackgroundColor(Color.rgb(229, 227, 223));
		final GestureDetector detector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						tap(e.getX(), e.getY());
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						if (mapLongClickListener != null) {
							mapLongClickListener.onMapLongClick(toLatLng(e.getX(), e.getY()));
						}
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	// pixels per degree at the camera's zoom
	private double scale() {
		return 256 * Math.pow(2, camera.zoom) / 360;
	}

	/**
	 * Linear in latitude, unlike the Mercator projection of Google Maps.
	 */
	private LatLng toLatLng(float x, float y) {
		return new LatLng(camera.target.latitude - (y - view.getHeight() / 2f) / scale(),
				camera.target.longitude + (x - view.getWidth() / 2f) / scale());
	}

	private void tap(float x, float y) {
		// A marker is hit within 30 pixels of its position, whatever its icon or anchor. When the
		// click is not consumed, Google Maps also centres the camera on the marker, which this
		// stub does not.
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			double dx = (marker.getPosition().longitude - camera.target.longitude) * scale()
					+ view.getWidth() / 2f - x;
			double dy = (camera.target.latitude - marker.getPosition().latitude) * scale()
					+ view.getHeight() / 2f - y;
			if (marker.isVisible() && Math.hypot(dx, dy) < 30) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
				return;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(toLatLng(x, y));
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		if (options.position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		Marker marker = new Marker(options, this);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void clear() {
		hideInfoWindow();
		markers.clear();
		polylines.clear();
		circles.clear();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, view.getWidth(), view.getHeight());
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	/**
	 * Jumps at once, where Google Maps animates the move.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	// stand-in internals, called by Marker.showInfoWindow and hideInfoWindow
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow();
		// With no adapter nothing is shown, where Google Maps draws its default window.
		if (infoWindowAdapter == null) {
			return;
		}
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null) {
			// Contents are shown bare here; Google Maps puts them inside its default window frame.
			window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null) {
			return;
		}
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		// Placed at the top centre of the view, not above the marker at its info window anchor as
		// in Google Maps.
		view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		infoWindow = window;
		infoWindowMarker = marker;
	}

	// a marker closes only its own window
	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker) {
			hideInfoWindow();
		}
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}
}
