/*
 * Adapts a list of device groups to a two-level expandable list, with one header per group and one
 * row per device in that group's Items. Group headers show the group name and device count, and
 * device rows show the name, a status label and an online or offline icon. Tapping a row's menu
 * icon first writes the device's id, status, name and serial number into the "globalvariable"
 * preferences, then opens a bottom popup with actions that launch other screens. The popup reads
 * the device name back from those preferences, so the write must happen before the popup is built.
 */
package com.SybeLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.TrackingActivity;
import com.Peltera_Car_Machine_Model.DeviceListForGroupListModel;
import com.Peltera_Car_Machine_Model.DeviceListForGroupReturnModelListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;

/**
 * 监控分组设备列表全局适配器
 */
public class DeviceListForGroupExpandableListAdapter extends
		BaseExpandableListAdapter {

	public Context context;
	public ArrayList<DeviceListForGroupReturnModelListModel> list;
	/**
	 * View the function popup is anchored to when shown; it only supplies the window to attach to
	 * and is not otherwise changed here.
	 */
	public MyTextViw myTextViw;
	/**
	 * Holds the most recently created popup. Each ShowPopupWindow call replaces it, and the
	 * background tap listener dismisses whichever popup is stored here at click time.
	 */
	public PopupWindow FunctionPopupWindow;
	/**
	 * Opened once in the constructor. ShowPopupWindow uses the same preferences to read the device
	 * name back and to store extra values before launching screens.
	 */
	public SharedPreferences globalVariablesp;

	public DeviceListForGroupExpandableListAdapter(Context context,
			ArrayList<DeviceListForGroupReturnModelListModel> list,
			MyTextViw myTextViw) {
		this.context = context;
		this.list = list;
		this.myTextViw = myTextViw;
		globalVariablesp = this.context.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getGroupCount() {
		// One group per list entry; each group's child count comes from its Items list, so Items
		// must be non-null for every group.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).Items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).Items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupView holder;
		// The layout is inflated only for new rows, and the holder is cached in the view tag so
		// recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.devicelistforgroup_expandablelist_groupview,
							null);
			holder = new GroupView();
			holder.groupName = (MyTextViw) convertView
					.findViewById(R.id.groupName);
			convertView.setTag(holder);
		} else {
			holder = (GroupView) convertView.getTag();
		}
		try {
			// An empty GroupName falls back to the localized default-group label. For example, an
			// unnamed group with 3 devices shows that label followed by "(3)", while a group named
			// "A" shows "A(3)".
			if ("".equals(list.get(groupPosition).GroupName)) {
				holder.groupName
						.setText(context.getResources().getString(
								R.string.DeviceList_DefaultGroup)
								+ "(" + list.get(groupPosition).Items.size() + ")");
			} else {
				holder.groupName.setText(list.get(groupPosition).GroupName + "(" + list.get(groupPosition).Items.size() + ")");
			}
		} catch (Exception e) {
			// Any failure while binding is only printed, and the recycled header keeps whatever
			// text it showed before.
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildView holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(
							R.layout.devicelistforgroup_expandablelist_childview,
							null);
			holder = new ChildView();
			holder.deviceLogo = (ImageView) convertView
					.findViewById(R.id.deviceLogo);
			holder.deviceMenu = (ImageView) convertView
					.findViewById(R.id.deviceMenu);
			holder.deviceName = (MyTextViw) convertView
					.findViewById(R.id.deviceName);
			holder.deviceStatus = (MyTextViw) convertView
					.findViewById(R.id.deviceStatus);
			convertView.setTag(holder);
		} else {
			holder = (ChildView) convertView.getTag();
		}
		try {
			holder.deviceName.setText(list.get(groupPosition).Items.get(
					childPosition).DeviceName);
			// Status 1 and 2 get the online icon with black text, while 0, 3 and 4 get the offline
			// icon with gray text, each with its own label.
			if (list.get(groupPosition).Items.get(childPosition).Status == 1) {
				holder.deviceStatus.setText(context.getResources().getString(
						R.string.DeviceList_Status1));
				holder.deviceLogo.setBackgroundResource(R.drawable.online);
				holder.deviceName.setTextColor(context.getResources().getColor(
						R.color.Color_Black));
				holder.deviceStatus.setTextColor(context.getResources().getColor(
						R.color.Color_Black));
			} else if (list.get(groupPosition).Items.get(childPosition).Status == 2) {
				holder.deviceStatus.setText(context.getResources().getString(
						R.string.DeviceList_Status2));
				holder.deviceLogo.setBackgroundResource(R.drawable.online);
				holder.deviceName.setTextColor(context.getResources().getColor(
						R.color.Color_Black));
				holder.deviceStatus.setTextColor(context.getResources().getColor(
						R.color.Color_Black));
			} else if (list.get(groupPosition).Items.get(childPosition).Status == 0) {
				holder.deviceStatus.setText(context.getResources().getString(
						R.string.DeviceList_Status0));
				holder.deviceLogo.setBackgroundResource(R.drawable.offline);
				holder.deviceName.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
				holder.deviceStatus.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
			} else if (list.get(groupPosition).Items.get(childPosition).Status == 3) {
				holder.deviceStatus.setText(context.getResources().getString(
						R.string.DeviceList_Status3));
				holder.deviceLogo.setBackgroundResource(R.drawable.offline);
				holder.deviceName.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
				holder.deviceStatus.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
			} else if (list.get(groupPosition).Items.get(childPosition).Status == 4) {
				holder.deviceStatus.setText(context.getResources().getString(
						R.string.DeviceList_Status4));
				holder.deviceLogo.setBackgroundResource(R.drawable.offline);
				holder.deviceName.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
				holder.deviceStatus.setTextColor(context.getResources().getColor(
						R.color.Color_Gray_Best));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The listener is replaced on every bind so that a recycled row acts on its current group
		// and child positions, not on the ones it was first created for.
		holder.deviceMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the values are stored before the popup below
				// reads DeviceName back as its title.
				globalVariablesp
						.edit()
						.putInt(
								"DeviceID",
								list.get(groupPosition).Items.get(childPosition).Id)
						.putInt(
								"Status",
								list.get(groupPosition).Items.get(childPosition).Status)
						.putString(
								"DeviceName",
								list.get(groupPosition).Items.get(childPosition).DeviceName)
						.putString(
								"SerialNumber",
								list.get(groupPosition).Items.get(childPosition).Serialnumber)
						.commit();
				// The model item is passed as well because the settings action needs its Model,
				// which is not stored in the preferences.
				ShowPopupWindow(list.get(groupPosition).Items
						.get(childPosition));
			}
		});

		return convertView;
	}

	/**
	 * 子项可选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 功能弹出菜单
	 * 
	 * @param deviceInfo
	 */
	public void ShowPopupWindow(final DeviceListForGroupListModel deviceInfo) {
		// A fresh view and popup are built on every call; nothing is reused from a previous popup.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.select_function_popview, null, true);
		RelativeLayout PopuWindow_RelativeLayout = (RelativeLayout) view
				.findViewById(R.id.PopuWindow_RelativeLayout);
		TextView Function_DeviceName = (TextView) view
				.findViewById(R.id.Function_DeviceName);
		LinearLayout Info_LinearLayout = (LinearLayout) view
				.findViewById(R.id.Info_LinearLayout);
		LinearLayout Tracking_LinearLayout = (LinearLayout) view
				.findViewById(R.id.Tracking_LinearLayout);
		LinearLayout History_LinearLayout = (LinearLayout) view
				.findViewById(R.id.History_LinearLayout);
		LinearLayout Fence_LinearLayout = (LinearLayout) view
				.findViewById(R.id.Fence_LinearLayout);
		LinearLayout Alarm_LinearLayout = (LinearLayout) view
				.findViewById(R.id.Alarm_LinearLayout);
		LinearLayout Setting_LinearLayout = (LinearLayout) view
				.findViewById(R.id.Setting_LinearLayout);
		// The title comes from the preferences written by the row's menu click, not from
		// deviceInfo.
		Function_DeviceName.setText(globalVariablesp.getString("DeviceName",
				""));
		PopuWindow_RelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the outer layout closes the popup; the action rows below launch screens
				// without dismissing it.
				FunctionPopupWindow.dismiss();
			}
		});

		Info_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context,
						DeviceDetailsActivity.class);
			}
		});

		Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});

		History_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});

		Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});

		Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records where the alarm list was opened from before launching it.
				globalVariablesp.edit()
						.putString("AlarmListFromMark", "DeviceMessage")
						.commit();
				ToolsClass.startNewAcyivity(context,
						ExcdeptionListActivity.class);
			}
		});

		Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores this device's model number before opening the command list.
				globalVariablesp.edit().putInt("DeviceModel", deviceInfo.Model)
						.commit();
				ToolsClass.startNewAcyivity(context,
						HtmlCommandListActivity.class);
			}
		});

		// 创建一个PopuWidow对象
		FunctionPopupWindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 使其聚集
		FunctionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable and outside-touchable, together with the background drawable set just above,
		// let a tap outside the content close the window.
		FunctionPopupWindow.setFocusable(true);
		FunctionPopupWindow.setTouchable(true);
		FunctionPopupWindow.setOutsideTouchable(true);
		// Shown at the bottom of the window that holds myTextViw, spanning the full width.
		FunctionPopupWindow.showAtLocation(myTextViw, Gravity.BOTTOM, 0, 0);
		FunctionPopupWindow.update();
	}

	/**
	 * Row holders cached in each view's tag by getGroupView and getChildView.
	 */
	static class GroupView {
		MyTextViw groupName;
	}

	static class ChildView {
		ImageView deviceLogo;
		ImageView deviceMenu;
		MyTextViw deviceName;
		MyTextViw deviceStatus;
	}
}
