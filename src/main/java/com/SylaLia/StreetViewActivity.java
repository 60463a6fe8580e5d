/*
 * Shows a street view panorama at the coordinates passed in the launching intent's "Latitude" and
 * "Longitude" double extras, under a title bar whose back arrow finishes the activity.
 */
package com.SylaLia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 街景：显示 Latitude、Longitude 所在位置的全景
 */
public class StreetViewActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streetview_view);

		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyTextViw TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setText(R.string.StreetView_Title);
		TitleText.setVisibility(View.VISIBLE);

		StreetViewPanoramaView panoramaView = (StreetViewPanoramaView) findViewById(R.id.StreetView);
		// Missing extras default to 0, so a caller that omits them places the panorama at latitude
		// 0, longitude 0. Both extras must be put as doubles, because getDoubleExtra returns the
		// default for a value stored as another type.
		panoramaView.getStreetViewPanorama().setPosition(new LatLng(
				getIntent().getDoubleExtra("Latitude", 0), getIntent().getDoubleExtra("Longitude", 0)));
	}
}
