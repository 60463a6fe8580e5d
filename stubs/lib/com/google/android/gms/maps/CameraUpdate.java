// Stand-in for Google Maps v2's CameraUpdate: how it moves a camera over a view of a given size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
