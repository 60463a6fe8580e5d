// Stand-in for Google Maps v2's CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return newCameraPosition(new CameraPosition(target, zoom));
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(target, current.zoom);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, zoom);
			}
		};
	}

	// centres the bounds and takes the largest zoom (2 to 19) at which they fit inside the padding
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				LatLng center = new LatLng(
						(bounds.southwest.latitude + bounds.northeast.latitude) / 2,
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				// Latitude is scaled linearly here, not by Mercator as in Google Maps, and on a
				// view not yet laid out this stub goes on, where Google Maps throws
				// IllegalStateException.
				double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
				double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
				double pixelsPerDegree = Math.min((width - 2 * padding) / Math.max(lngSpan, 1e-6),
						(height - 2 * padding) / Math.max(latSpan, 1e-6));
				double zoom = Math.log(pixelsPerDegree * 360 / 256) / Math.log(2);
				return new CameraPosition(center, (float) Math.max(2, Math.min(19, zoom)));
			}
		};
	}
}
