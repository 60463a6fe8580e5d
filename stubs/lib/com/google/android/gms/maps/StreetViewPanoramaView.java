// Stand-in for Google Maps v2's StreetViewPanoramaView: a plain view; its panorama keeps the
// position it is given and shows it as text.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class StreetViewPanoramaView extends TextView {
	private final StreetViewPanorama panorama = new StreetViewPanorama(this);

	public StreetViewPanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(200, 210, 220));
		setTextColor(Color.BLACK);
		setGravity(Gravity.CENTER);
	}

	public StreetViewPanorama getStreetViewPanorama() {
		return panorama;
	}
}
