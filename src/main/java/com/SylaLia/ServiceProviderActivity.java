/*
 * Shows a fixed service-provider page taken entirely from its layout, under the shared title bar
 * whose back arrow finishes the activity.
 */
package com.SylaLia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 服务商
 */
public class ServiceProviderActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serviceprovider_view);
		// Called after setContentView, since the title bar views come from that layout.
		getTitleBar(R.string.ServiceProvider_Title);
	}

	/** 标题栏：返回键关闭页面 */
	private void getTitleBar(int title) {
		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the arrow just closes this screen; no result is sent back.
				finish();
			}
		});
		MyTextViw TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setText(title);
		TitleText.setVisibility(View.VISIBLE);
	}
}
