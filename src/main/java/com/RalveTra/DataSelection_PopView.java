/*
 * Popup for choosing one setting: monitor refresh time, tracking refresh time or fence radius,
 * chosen by the Type string. The constructor inflates the layout and fills only the matching
 * PickerView with choices (setData). It then shows that row and seeds a Current draft key in the
 * globalvariable preferences (showView), and wraps the view in a ViewFlipper as the popup content.
 * Each picker selection writes its Current key at once. Confirm copies the draft into the saved
 * key for the active type. Cancel leaves every saved key holding its stored value or a default.
 */
package com.RalveTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DataSelection_PopView extends PopupWindow {
	private Activity mContext;
	private View mMenuView;
	//刷新时间
	private LinearLayout MonitorRefreshTime_LinearLayout,TrackingRefreshTime_LinearLayout,FenceRadius_LinearLayout;
	private PickerView MonitorRefreshTime_Pv,TrackingRefreshTime_Pv,FenceRadius_Pv;
	private Button Confirm, Cancel;
	private ViewFlipper viewFlipper;
	private SharedPreferences globalVariablesp;
	/**
	 * Compared by "X".equals(type), so a null Type matches none of the three names instead of
	 * throwing.
	 */
	private String type = "";
	public DataSelection_PopView(Activity context,String Type) {
		super();
		mContext = context;
		globalVariablesp = mContext.getSharedPreferences(
				"globalvariable", Context.MODE_PRIVATE);
		type = Type;
		mMenuView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dataselection_popview, null);

		// Wraps the inflated layout for use as the popup content; mMenuView is added as its single
		// child near the end of the constructor.
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

		Confirm = (Button) mMenuView.findViewById(R.id.Ok_Btn);
		Cancel = (Button) mMenuView.findViewById(R.id.Cancel_Btn);
		
		MonitorRefreshTime_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.MonitorRefreshTime_LinearLayout);
		MonitorRefreshTime_Pv = (PickerView) mMenuView.findViewById(R.id.MonitorRefreshTime_Pv);
		
		// Picker values are the numeric strings built in setData, so parseInt succeeds for them; a
		// non-numeric value is caught and leaves the stored draft unchanged. The same pattern
		// repeats for the tracking and fence pickers below.
		MonitorRefreshTime_Pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				try {
					globalVariablesp
					.edit()
					.putInt("CurrentMonitorRefreshTime",Integer.parseInt(text))
					.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		TrackingRefreshTime_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.TrackingRefreshTime_LinearLayout);
		TrackingRefreshTime_Pv = (PickerView) mMenuView.findViewById(R.id.TrackingRefreshTime_Pv);
		
		TrackingRefreshTime_Pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				try {
					globalVariablesp
					.edit()
					.putInt("CurrentTrackingRefreshTime",Integer.parseInt(text))
					.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		FenceRadius_LinearLayout = (LinearLayout) mMenuView.findViewById(R.id.FenceRadius_LinearLayout);
		FenceRadius_Pv = (PickerView) mMenuView.findViewById(R.id.FenceRadius_Pv);
		
		FenceRadius_Pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				try {
					globalVariablesp
					.edit()
					.putInt("CurrentFenceRadius",Integer.parseInt(text))
					.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the setting this popup edits is saved. If its Current key was never written,
				// these defaults apply: 10, 10 and 500.
				if("MonitorRefreshTime".equals(type))
				globalVariablesp
				.edit()
				.putInt("MonitorRefreshTime",
						globalVariablesp.getInt("CurrentMonitorRefreshTime",10))
				.commit();
				
				if("TrackingRefreshTime".equals(type))
				globalVariablesp
				.edit()
				.putInt("TrackingRefreshTime",
						globalVariablesp.getInt("CurrentTrackingRefreshTime",10))
				.commit();
				
				if("FenceRadius".equals(type))
				globalVariablesp
				.edit()
				.putInt("FenceRadius",
						globalVariablesp.getInt("CurrentFenceRadius",500))
				.commit();

				dismiss();
			}
		});
		// Rewrites all three saved keys with their own stored values, so nothing changes except
		// that a key never written before now holds its default of 10, 10 or 500. The Current
		// draft keys are left as they are.
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				globalVariablesp
				.edit()
				.putInt("MonitorRefreshTime",
						globalVariablesp.getInt("MonitorRefreshTime",10))
				.commit();
				
				globalVariablesp
				.edit()
				.putInt("TrackingRefreshTime",
						globalVariablesp.getInt("TrackingRefreshTime",10))
				.commit();
				
				globalVariablesp
				.edit()
				.putInt("FenceRadius",
						globalVariablesp.getInt("FenceRadius",500))
				.commit();
				
				dismiss();
				
			}
		});
		// showView writes the Current key for the matching type on every construction, so a
		// Confirm made without touching the picker saves that seed (20 or 1500) rather than the 10
		// or 500 fallback in the Confirm handler.
		setData();
		showView();
		viewFlipper.addView(mMenuView);
		// 6,000,000 ms is 100 minutes between flips.
		viewFlipper.setFlipInterval(6000000);
		this.setContentView(viewFlipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		this.update();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only through this override; other show methods such as showAsDropDown do
		// not start it.
		viewFlipper.startFlipping();
	}
	
	/**
	 * Seeds are 20 for both refresh times and 1500 for the radius, all among the choices from
	 * setData; any earlier draft for that type is replaced.
	 */
	private void showView(){
		if("MonitorRefreshTime".equals(type)){
			MonitorRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit()	.putInt("CurrentMonitorRefreshTime",20).commit();
		}else if("TrackingRefreshTime".equals(type)){
			TrackingRefreshTime_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit().putInt("CurrentTrackingRefreshTime",20).commit();
		}else if("FenceRadius".equals(type)){
			FenceRadius_LinearLayout.setVisibility(View.VISIBLE);
			globalVariablesp.edit().putInt("CurrentFenceRadius",1500).commit();
		}
	}
	
	/**
	 * Monitor and tracking choices are 10, 20 and 30, because the loop stops before 40; fence
	 * radius choices are 500, 1000, 1500 and 2000, because it stops before 2500.
	 */
	private void setData(){
		if("MonitorRefreshTime".equals(type)){
			List<String> monitorRefreshTime = new ArrayList<String>();
			for(int i=10;i<40;i+=10){
				monitorRefreshTime.add(i+"");
			}
			MonitorRefreshTime_Pv.setData(monitorRefreshTime);
		}else if("TrackingRefreshTime".equals(type)){
			List<String> trackingRefreshTime = new ArrayList<String>();
			for(int i=10;i<40;i+=10){
				trackingRefreshTime.add(i+"");
			}
			TrackingRefreshTime_Pv.setData(trackingRefreshTime);
		}else if("FenceRadius".equals(type)){ 
			List<String> fenceRadius = new ArrayList<String>();
			for(int i=500;i<2500;i+=500){
				fenceRadius.add(i+"");
			}
			FenceRadius_Pv.setData(fenceRadius);
		}
	}
}
