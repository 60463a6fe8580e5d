/*
 * Shows the signed-in account's details from the private "globalvariable" preferences: user name,
 * login name, email, time zone and device count each go into their own text view once, in
 * onCreate. Nothing here writes to those preferences, so the screen shows whatever was stored at
 * login. A missing key shows an empty string, or 0 for the device count. The title bar gets a back
 * arrow that closes the screen.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 个人中心：登录保存的账户信息
 */
public class PersonalCenterActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalcenter_view);
		// Must run after setContentView, because getTitleBar looks up the title bar views in the
		// layout that was just inflated.
		getTitleBar(R.string.PersonalCenter_Title);
		// 登录时保存的账户信息
		SharedPreferences globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.PersonalCenter_UserName)).setText(globalVariablesp.getString("UserName", ""));
		((TextView) findViewById(R.id.PersonalCenter_LoginName)).setText(globalVariablesp.getString("LoginName", ""));
		((TextView) findViewById(R.id.PersonalCenter_Email)).setText(globalVariablesp.getString("UserEmail", ""));
		((TextView) findViewById(R.id.PersonalCenter_TimeZone)).setText(globalVariablesp.getString("TimeZone", ""));
		((TextView) findViewById(R.id.PersonalCenter_DeviceCount)).setText(String.valueOf(globalVariablesp.getInt("DeviceCount", 0)));
	}

	/** 标题栏：返回键关闭页面 */
	private void getTitleBar(int title) {
		// The layout must contain main_title_button_left as an ImageView; otherwise this lookup or
		// cast fails.
		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only closes this screen and returns no result to the caller.
				finish();
			}
		});
		// The cast requires main_title_textview_left to be a MyTextViw in the layout, or it throws
		// ClassCastException.
		MyTextViw TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setText(title);
		TitleText.setVisibility(View.VISIBLE);
	}
}
