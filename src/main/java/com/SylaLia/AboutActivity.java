/*
 * Shows the app name with the installed versionName and the download address kept in the
 * globalvariable preferences; the back arrow or a left-edge swipe closes it.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 关于：应用名称、版本及下载地址
 */
public class AboutActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		getTitleBar(R.string.About_Title);
		SharedPreferences globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		String version = "";
		try {
			// If the lookup fails, the version stays empty and the line shows only the name and a
			// space.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.About_Version)).setText(getString(R.string.app_name) + " " + version);
		((TextView) findViewById(R.id.About_DownloadURL)).setText(globalVariablesp.getString("AppDownloadURL", ""));
	}

	/** 标题栏：返回键关闭页面 */
	private void getTitleBar(int title) {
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
		// The int overload of setText treats title as a string resource id.
		TitleText.setText(title);
		TitleText.setVisibility(View.VISIBLE);
	}
}
