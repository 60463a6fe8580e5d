/*
 * Shows the signed-in user's devices, grouped, in an expandable list. Each time the view is
 * created, an AsyncTask posts DeviceListForGroup using the user id, language and token read from
 * the "globalvariable" preferences. On success it refills the shared list in place and expands
 * every group; on a network failure it shows a toast. Tapping a device writes its details into
 * those preferences and swaps the activity's content to HomeMainFragment. The title buttons toggle
 * the sliding menu or go back to the map.
 */
package com.QualeRo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.DeviceListForGroupDAL;
import com.Peltera_Car_Machine_Model.DeviceListForGroupListModel;
import com.Peltera_Car_Machine_Model.DeviceListForGroupModel;
import com.Peltera_Car_Machine_Model.DeviceListForGroupReturnModelListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ToolsClass;
import com.SybeLia.DeviceListForGroupExpandableListAdapter;
import com.SylaLia.MainSlidingMenuActivity;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 按分组的设备列表；选中设备后回到地图并选中它
 */
public class DeviceListHostFragment extends Fragment {

	private SharedPreferences globalVariablesp;
	/**
	 * This same list instance is handed to the adapter, so it must be changed in place (clear and
	 * addAll) and never reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<DeviceListForGroupReturnModelListModel> list = new ArrayList<DeviceListForGroupReturnModelListModel>();
	private DeviceListForGroupExpandableListAdapter adapter;
	private DeviceListForGroupModel deviceListForGroupModel;
	private DeviceListForGroupDAL deviceListForGroupDAL;
	private ExpandableListView DeviceList_ExpandableListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.devicelisthost_view, container, false);
		globalVariablesp = getActivity().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		deviceListForGroupModel = new DeviceListForGroupModel();
		// -1 is sent as the user id when no UserID has been stored.
		deviceListForGroupModel.UserId = globalVariablesp.getInt("UserID", -1);
		deviceListForGroupModel.Keyword = "";
		deviceListForGroupModel.Language = new ToolsClass().GetLanguage();
		// An empty token is sent when no Access_Token has been stored.
		deviceListForGroupModel.Token = globalVariablesp.getString("Access_Token", "");

		ImageView MenuImageView = (ImageView) view.findViewById(R.id.main_title_button_left);
		MenuImageView.setBackgroundResource(R.drawable.title_menu);
		MenuImageView.setVisibility(View.VISIBLE);
		MenuImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainSlidingMenuActivity) getActivity()).toggle();
			}
		});
		MyTextViw TitleText = (MyTextViw) view.findViewById(R.id.main_title_textview_left);
		TitleText.setText(R.string.DeviceList_Title);
		TitleText.setVisibility(View.VISIBLE);
		ImageView MapImageView = (ImageView) view.findViewById(R.id.main_title_button_right);
		MapImageView.setBackgroundResource(R.drawable.title_map);
		MapImageView.setVisibility(View.VISIBLE);
		MapImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainSlidingMenuActivity) getActivity()).switchContent(new HomeMainFragment(), "");
			}
		});

		// TitleText is passed to the adapter below, so it must be found before the adapter is
		// built.
		DeviceList_ExpandableListView = (ExpandableListView) view.findViewById(R.id.DeviceList_ExpandableListView);
		// 设备菜单弹框以标题文字为锚点
		adapter = new DeviceListForGroupExpandableListAdapter(getActivity(), list, TitleText);
		DeviceList_ExpandableListView.setAdapter(adapter);
		DeviceList_ExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group and child positions index straight into list, which matches what the
				// adapter shows, because both hold the same object.
				DeviceListForGroupListModel device = list.get(groupPosition).Items.get(childPosition);
				// 首页读 ExpandableListView 和 SelectId，在地图上选中这台设备
				globalVariablesp.edit().putInt("DeviceID", device.Id).putInt("Status", device.Status)
						.putString("DeviceName", device.DeviceName).putInt("DeviceModel", device.Model)
						.putString("SerialNumber", device.Serialnumber).putInt("SelectId", device.Id)
						.putBoolean("ExpandableListView", true).commit();
				((MainSlidingMenuActivity) getActivity()).switchContent(new HomeMainFragment(), "");
				// Returning true marks the click as handled.
				return true;
			}
		});
		// A new cached pool runs this task, so it does not wait behind other AsyncTasks on the
		// default serial executor.
		new AsyncDeviceListForGroup().executeOnExecutor(Executors.newCachedThreadPool());
		return view;
	}

	class AsyncDeviceListForGroup extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// The DAL is stored in a field so that onPostExecute reads the reply kept by this very
			// instance.
			deviceListForGroupDAL = new DeviceListForGroupDAL();
			return deviceListForGroupDAL.DeviceListForGroup(deviceListForGroupModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// The fragment may have been detached while the request ran. In that case there is no
			// activity for the toast or for the list update.
			if (getActivity() == null) {
				return;
			}
			// This string is the failure marker that BaseDAL.post returns.
			if ("NetworkError".equals(result)) {
				Toast.makeText(getActivity(), R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else if (deviceListForGroupDAL.returnState() == Constant.State_0) {
				list.clear();
				list.addAll(deviceListForGroupDAL.returnDeviceListForGroupReturnModel().Items);
				adapter.notifyDataSetChanged();
				// Every group is expanded after the refill, because the list starts collapsed.
				for (int i = 0; i < list.size(); i++) {
					DeviceList_ExpandableListView.expandGroup(i);
				}
			}
		}
	}
}
