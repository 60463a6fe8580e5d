/*
 * Edits the app settings kept in the private "globalvariable" preferences: a full-screen flag,
 * whether the home screen opens on the map or the list, and three numbers (monitor refresh,
 * tracking refresh, fence radius). The check box and the radio group write their keys as soon as
 * they change. Each numeric row opens a DataSelection_PopView for its key. When that popup closes,
 * showValues rereads all three keys, so the rows show the current stored values. showValues also
 * runs once at the end of onCreate, after the text fields are bound.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.DataSelection_PopView;
import com.RalveTra.SwipeBackActivity;
import com.peltera.NewGps2013_Google_OBD.R;

/**
 * 设置：全屏、首页显示（地图或列表）、监控和跟踪的刷新时间、围栏默认半径
 */
public class SettingActivity extends SwipeBackActivity {

	/**
	 * Opened in onCreate and later used by every listener and by showValues, so it must be set
	 * before any of them can run.
	 */
	private SharedPreferences globalVariablesp;
	private TextView MonitorRefreshTime_Text, TrackingRefreshTime_Text, FenceRadius_Text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);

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
		TitleText.setText(R.string.Setting_Title);
		TitleText.setVisibility(View.VISIBLE);

		CheckBox FullScreen_CheckBox = (CheckBox) findViewById(R.id.FullScreen_CheckBox);
		FullScreen_CheckBox.setChecked(globalVariablesp.getBoolean("IsFullScreen", false));
		FullScreen_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the flag is already stored when the listener
				// returns.
				globalVariablesp.edit().putBoolean("IsFullScreen", isChecked).commit();
			}
		});

		// 首页显示：地图 "Map" 或设备列表 "List"；IsHomeDisplays 让首页下次恢复时照此切换
		RadioGroup HomeDisplays_RadioGroup = (RadioGroup) findViewById(R.id.HomeDisplays_RadioGroup);
		// A missing key defaults to "Map"; any stored value other than "Map" selects the list
		// button.
		HomeDisplays_RadioGroup.check(globalVariablesp.getString("HomeDisplays", "Map").equals("Map")
				? R.id.HomeDisplays_Map_RadioButton : R.id.HomeDisplays_List_RadioButton);
		HomeDisplays_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both keys go through one editor, so the choice and the IsHomeDisplays flag are
				// committed together.
				globalVariablesp.edit()
						.putString("HomeDisplays", checkedId == R.id.HomeDisplays_Map_RadioButton ? "Map" : "List")
						.putBoolean("IsHomeDisplays", true).commit();
			}
		});

		// These must be bound before showValues runs or any popup is dismissed, because showValues
		// writes to all three.
		MonitorRefreshTime_Text = (TextView) findViewById(R.id.MonitorRefreshTime_Text);
		TrackingRefreshTime_Text = (TextView) findViewById(R.id.TrackingRefreshTime_Text);
		FenceRadius_Text = (TextView) findViewById(R.id.FenceRadius_Text);
		setSelection(findViewById(R.id.MonitorRefreshTime_Layout), "MonitorRefreshTime");
		setSelection(findViewById(R.id.TrackingRefreshTime_Layout), "TrackingRefreshTime");
		setSelection(findViewById(R.id.FenceRadius_Layout), "FenceRadius");
		showValues();
	}

	/** 点击一行打开对应的选择弹框，确定后写入设置 */
	private void setSelection(View row, final String type) {
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup type is the same preference key string that showValues reads, so
				// adding a row means using one key name in both places.
				DataSelection_PopView popView = new DataSelection_PopView(SettingActivity.this, type);
				popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Runs on every dismiss, whether or not a value was chosen; rereading
						// unchanged keys leaves the text as it was.
						showValues();
					}
				});
				popView.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
	}

	private void showValues() {
		// Defaults apply when a key is missing: 10 for each refresh time and 500 for the fence
		// radius. For example, a fresh install shows "10" followed by the Setting_Second string.
		MonitorRefreshTime_Text.setText(globalVariablesp.getInt("MonitorRefreshTime", 10) + getString(R.string.Setting_Second));
		TrackingRefreshTime_Text.setText(globalVariablesp.getInt("TrackingRefreshTime", 10) + getString(R.string.Setting_Second));
		FenceRadius_Text.setText(globalVariablesp.getInt("FenceRadius", 500) + getString(R.string.Geofence_Meter));
	}
}
