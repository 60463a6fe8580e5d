// Stand-in for Google Maps v2's CameraPosition and its Builder.
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static final class Builder {
		/**
		 * An unset target defaults to (0, 0); Google Maps requires one.
		 */
		private LatLng target = new LatLng(0, 0);
		private float zoom = 2;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target, zoom);
		}
	}
}
