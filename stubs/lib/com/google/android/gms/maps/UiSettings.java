// Stand-in for Google Maps v2's UiSettings: keeps the setting.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
