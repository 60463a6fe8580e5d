/*
 * Shows the logged-in account's devices in an expandable list, grouped by device group and filled
 * from a local SQLite cache that is refreshed from the network. compareOperateTime decides whether
 * to read the cache, do a full download or do a status-only refresh, using per-account timestamps
 * kept in shared preferences. A download runs on a pool thread and then posts to a main-thread
 * handler that starts AsyncLoader. Its background step writes the cache, and its onPostExecute
 * recounts devices, broadcasts the counts, redraws the list and records the refresh time. Tapping
 * a device stores it in AppData and opens NewTrackingActivity.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GroupDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GroupSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.model.UserGroupModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HomeActivity extends Activity {
	
	// 变量
	private int imageId;
	/**
	 * Result codes from deviceDAL and groupDAL. Only 0 lets a downloaded list be written to the
	 * cache, and a non-zero device code is turned into a toast message.
	 */
	private int stateDevice;
	private int stateGroup;
	/**
	 * Carries the toast text out of AsyncLoader's background thread, because the posted Runnable
	 * reads it later on the UI thread.
	 */
	private String toastStr;

	/**
	 * Counts of cached devices for statuses 0, 1 and 2, sent as extras of the title-refresh
	 * broadcast.
	 */
	private int all;
	private int online;
	private int outline;

	private int statusInt;// 用于判断当前显示状态：1：在线；2：离线，0所有设备
	private int typeIdInt;// 登录类型：0为用户ID，非0为设备ID
	private int userIdInt;
	/**
	 * Mode passed to AsyncLoader: 0 for the full-download path, 1 for the status path. It comes
	 * back as the task's result and picks the branch in onPostExecute.
	 */
	private int asyncTaskInt;
	/**
	 * Cache key for this account: the id followed by the login type. For example, user 12 with
	 * type 0 gives "120", and the preference keys use the same suffix.
	 */
	private String userStr;
	private static final int GETALLDATA = 0;
	private static final int GETSTATUSDATA = 1;

	// 对象
	private SharedPreferences sp;
	private static final String PREFS_NAME = "FIRSTUSE";
	/**
	 * Chooses what getDataListThread downloads and which handler it notifies: true for a full
	 * reload, false for a status-only refresh.
	 */
	private boolean isAll = true;

	private Resources res;
	private CaseData caseData;
	private DeviceDAL deviceDAL;
	private GroupDAL groupDAL;
	private AppData appData;
	private DeviceSQLiteDAL deviceSQLiteDAL;
	private GroupSQLiteDAL groupSQLiteDAL;

	/**
	 * Both handlers are created in onCreate on the main thread, so their messages are handled
	 * there and AsyncLoader is started from the UI thread.
	 */
	private Handler getDataListHandler, getStutsListHandler;
	private ExecutorService executorService;
	private ProgressDialog mProgressDialogDownload;

	/**
	 * Parallel lists: deviceData.get(i) holds the devices of groupData.get(i). The adapter and the
	 * child click handler index both with the same group position.
	 */
	private ArrayList<UserGroupModel> groupData;
	private ArrayList<ArrayList<DeviceStatusModel>> deviceData;

	private ExpandableListView deviceExpandableListView;
	private DeviceExpandableListAdapter deviceExpandableListAdapter;
	private RefreshReceiver refreshReceiver;// 广播
	private SharedPreferences globalvariablesp;// 记录Model
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		globalvariablesp = getSharedPreferences("globalvariable", 0);
		res = getResources();
		executorService = Executors.newCachedThreadPool();
		// A non-zero StatusType makes this screen only read the cache (see compareOperateTime); 0
		// lets it download.
		statusInt = getIntent().getIntExtra("StatusType", 0);
		caseData = new CaseData();
		appData = (AppData) getApplicationContext();
		refreshReceiver = new RefreshReceiver();

		typeIdInt = appData.getLoginType();
		// With a user login the list belongs to the user id; with a device login it belongs to
		// that device's id.
		if (typeIdInt == 0) {
			userIdInt = appData.getUserID();
		} else {
			userIdInt = appData.getDeviceID();
		}
		userStr = (new StringBuilder(String.valueOf(userIdInt))).append(
				typeIdInt).toString();

		deviceSQLiteDAL = new DeviceSQLiteDAL();
		groupSQLiteDAL = new GroupSQLiteDAL();
		deviceDAL = new DeviceDAL();
		groupDAL = new GroupDAL();
		groupData = new ArrayList<UserGroupModel>();
		getDataListHandler = new GetDataListHandler();
		getStutsListHandler = new GetStutsListHandler();
		deviceExpandableListAdapter = new DeviceExpandableListAdapter(this);
		deviceExpandableListView = (ExpandableListView) findViewById(R.id.deviceExList);
		deviceExpandableListView.setAdapter(deviceExpandableListAdapter);
		// The dialog is built on the hosting activity when there is one, else on this screen.
		mProgressDialogDownload = new ProgressDialog(getParent() != null ? getParent() : this);
		mProgressDialogDownload.setMessage((String) res
				.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(0);
		mProgressDialogDownload.setCancelable(true);

		// The first-use flag is kept per account, so each new user or device login starts once
		// with a full download.
		sp = getSharedPreferences(PREFS_NAME, 0);
		boolean firstUse = sp.getBoolean(
				(new StringBuilder("firstUse_")).append(userIdInt).append(
						typeIdInt).toString(), true);
		// Decides between cache, full download and status refresh before the list is shown. It
		// needs sp, the DAL objects and the dialog set up above.
		compareOperateTime(statusInt, firstUse);
		deviceExpandableListView.setGroupIndicator(null);
		deviceExpandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(
							ExpandableListView parent,
							View v,
							int groupPosition,
							int childPosition,
							long id) {
						// Only a user login has to record which device was picked; a device login
						// already has its own device id in AppData.
						if (typeIdInt == 0) {
							appData.setDeviceID(deviceData.get(groupPosition)
									.get(childPosition).id);
							appData.setDeviceName(deviceData.get(groupPosition)
									.get(childPosition).name);
						}
						appData.setIsGT08(deviceData.get(groupPosition)
								.get(childPosition).isGT08);
						appData.setIsShowAcc(deviceData.get(groupPosition)
								.get(childPosition).isShowAcc);
						
						// The chosen device's model is saved so that it can be read back from the
						// globalvariable preferences.
						globalvariablesp // 记录当前的Model
						.edit()
						.putInt(
								"Model",
								deviceData.get(groupPosition)
										.get(childPosition).model).commit();
						Log.v("Model", "Model="
								+ deviceData.get(groupPosition)
								.get(childPosition).model);
						
							Intent intent = new Intent(); 
							intent.setClass(HomeActivity.this, NewTrackingActivity.class); 
							startActivity(intent);
						// Returning false leaves the click event unconsumed after the tracking
						// screen is started.
						return false;
					}
				});

	}

	/**
	 * Rebuilds both lists from the cache, redraws the adapter and opens the first group.
	 * Exceptions are printed and not passed on, so startup, resume and the download paths continue
	 * past this call.
	 */
	private void getDataAndNotifid() {
		try {
			getDeviceData(getGroupData());
			deviceExpandableListAdapter.notifyDataSetChanged();
			deviceExpandableListView.expandGroup(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 检测是否有默认组，没有则添加
	private void checkGroupDefaultAdd() {
		try {
			// A default group is stored for this account only when the lookup returns 0.
			if (groupSQLiteDAL.selDefaultGroupByUserIdRInt(this, userStr) == 0) {
				groupSQLiteDAL.addGroupDefault(this, userStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 从网络上获取数据
	private void getDataFromNet() {
		// The dialog is shown here and dismissed in AsyncLoader.onPostExecute or its failure path,
		// so this has to run on the UI thread.
		mProgressDialogDownload.show();
		this.executorService.submit(new getDataListThread());
	}

	// 获取分组列表
	private ArrayList<UserGroupModel> getGroupData() {
		try {
			// If the query throws, the previous groupData is kept and returned.
			groupData = groupSQLiteDAL.selAllGroup(this, userStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupData;
	}

	// 获取设备列表
	private ArrayList<ArrayList<DeviceStatusModel>> getDeviceData(
			ArrayList<UserGroupModel> groupData) {
		try {
			// A fresh outer list is built on every call, with one inner list per group in
			// groupData order, each filtered by statusInt.
			deviceData = new ArrayList<ArrayList<DeviceStatusModel>>();
			deviceSQLiteDAL = new DeviceSQLiteDAL();
			for (int groupIndex = 0; groupIndex < groupData.size(); groupIndex++) {
				deviceData.add(deviceSQLiteDAL
						.selDeviceByGroupIDAndStatusInt(this,
								groupData.get(groupIndex).id, statusInt,
								userStr));
			}
			// The three totals cover the whole account regardless of statusInt, and they are
			// broadcast so the title can show them.
			all = deviceSQLiteDAL.selDeviceByDeviceStatus(this, userStr, 0);
			online = deviceSQLiteDAL.selDeviceByDeviceStatus(this, userStr, 1);
			outline = deviceSQLiteDAL.selDeviceByDeviceStatus(this, userStr, 2);

			Intent intent = new Intent();
			intent.setAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
			intent.putExtra("all", all);
			intent.putExtra("online", online);
			intent.putExtra("outline", outline);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceData;
	}

	/**
	 * Writes downloaded data into the SQLite cache off the UI thread and then refreshes the
	 * screen. The Integer parameter selects the mode and is returned as the result.
	 */
	class AsyncLoader extends AsyncTask<Integer, Integer, Integer> {// 异步任务执行
		@Override
		protected Integer doInBackground(Integer... params) {

			// Full mode replaces the account's cached devices with the downloaded list, then adds
			// the downloaded groups. The timed and fallback paths delete the groups before
			// starting this download.
			if (params[0] == 0) {
				try {
					stateDevice = deviceDAL.returnState();
					Log.i("AsyncLoader", "stateDevice=" + stateDevice);
					if (stateDevice == 0) {
						// The delete happens only after a device state of 0, so a failed download
						// leaves the old devices in the cache.
						deviceSQLiteDAL.delDeviceByUserStr(HomeActivity.this,
								userStr);
						ArrayList<DeviceStatusModel> devicelist = deviceDAL
								.returnDeviceList();
						Log.i("AsyncLoader",
								"devicelist.size()=" + devicelist.size());
						for (int i = 0; i < devicelist.size(); i++) {
							Log.i("AsyncLoader",
									devicelist.get(i).name
											+ "  "
											+ devicelist.get(i).lat
											+ " "
											+ devicelist.get(i).car);
							deviceSQLiteDAL.addDevices(HomeActivity.this,
									devicelist.get(i), userStr);
						}

					} else {
						toastStr = caseData.returnStr(HomeActivity.this,
								"state", stateDevice);
						// This task's thread has no looper, so the toast is shown from the UI
						// thread and the groups below are still stored.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HomeActivity.this, toastStr, 5000)
										.show();
							}
						});
					}
					// Groups are handled apart from devices, so a failed device download still
					// stores the groups.
					stateGroup = groupDAL.returnState();
					if (stateGroup == 0) {
						ArrayList<UserGroupModel> grouplist = groupDAL
								.returnGroupList();
						for (int i = 0; i < grouplist.size(); i++) {
							groupSQLiteDAL.addGroup(HomeActivity.this,
									grouplist.get(i), userStr);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (params[0] == 1) {
				// Status mode trusts the downloaded lists only when their sizes match the cache.
				try {
					stateDevice = deviceDAL.returnState();
					stateGroup = groupDAL.returnState();
					ArrayList<DeviceStatusSEModel> devicelist = new ArrayList<DeviceStatusSEModel>();
					ArrayList<UserGroupModel> grouplist = new ArrayList<UserGroupModel>();
					int devicelistNum = 0;
					int grouplistNum = 0;
					// A non-zero state leaves its count at 0, so if devices are cached the counts
					// differ and a full reload follows.
					if (stateDevice == 0) {
						devicelist = deviceDAL.returnDeviceSEList();
						devicelistNum = devicelist.size();
					}
					if (stateGroup == 0) {
						grouplist = groupDAL.returnGroupList();
						grouplistNum = grouplist.size();
					}

					int deviceNum = deviceSQLiteDAL
							.selDeviceByDeviceNameRInt(HomeActivity.this,
									userStr);
					int groupNum = groupSQLiteDAL.selGroupByUserIdRInt(
							HomeActivity.this, userStr);
					// The +1 accounts for the default group stored locally beside the downloaded
					// groups. Example: 5 devices downloaded and 5 cached, 2 groups downloaded and
					// 3 cached, so each device row is updated in place. With 6 downloaded devices
					// the cache is rebuilt instead.
					if ((devicelistNum == deviceNum)
							&& ((grouplistNum + 1) == groupNum)) {
						for (int i = 0; i < devicelist.size(); i++) {
							deviceSQLiteDAL.updateDevicesByDeviceIDAll(
									HomeActivity.this, devicelist.get(i),
									userStr);
						}
					} else {
						// Setting isAll to true before getDataFromNet makes the new download take
						// the full path and its handler.
						isAll = true;
						groupSQLiteDAL.delGroupByUserId(HomeActivity.this,
								userStr);
						checkGroupDefaultAdd();
						// the download's dialog is shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getDataFromNet();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the screen still redraws from whatever the cache holds, and the
					// dialog is closed, on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getDataAndNotifid();
							mProgressDialogDownload.dismiss();
						}
					});
				}
			}

			return params[0];
		}

		// 后台完成工作后，处理对应的数据
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. The counts are read again because doInBackground may have
			// changed the cache.
			try {
				all = deviceSQLiteDAL.selDeviceByDeviceStatus(HomeActivity.this,
						userStr, 0);
				Log.i("getDeviceData",
						(new StringBuilder(String.valueOf(all)))
								.append("AsyncLoader全部").toString());
				online = deviceSQLiteDAL.selDeviceByDeviceStatus(
						HomeActivity.this, userStr, 1);
				Log.i("getDeviceData",
						(new StringBuilder(String.valueOf(online)))
								.append("AsyncLoader在线").toString());
				outline = deviceSQLiteDAL.selDeviceByDeviceStatus(
						HomeActivity.this, userStr, 2);
				Log.i("getDeviceData", (new StringBuilder(String
						.valueOf(outline))).append("AsyncLoader离线")
						.toString());

				Intent intent = new Intent();
				intent.setAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHomeTitle");
				intent.putExtra("all", all);
				intent.putExtra("online", online);
				intent.putExtra("outline", outline);
				sendBroadcast(intent);

				// A full download stamps both times because it also carries current statuses. A
				// status refresh stamps only its own time, so the 60-minute full-download window
				// keeps running.
				if (result == 0) {
					mProgressDialogDownload.dismiss();
					getDataAndNotifid();
					sp.edit()
							.putString(
									(new StringBuilder("getAllDataLastTime_"))
											.append(userIdInt).append(typeIdInt)
											.toString(), getNowTimeStr())
							.commit();
					sp.edit()
							.putString(
									(new StringBuilder("getStatusDataLastTime_"))
											.append(userIdInt).append(typeIdInt)
											.toString(), getNowTimeStr())
							.commit();
				} else if (result == 1) {
					getDataAndNotifid();
					sp.edit()
							.putString(
									(new StringBuilder("getStatusDataLastTime_"))
											.append(userIdInt).append(typeIdInt)
											.toString(), getNowTimeStr())
							.commit();
					mProgressDialogDownload.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
			}
			super.onPostExecute(result);
		}

	}

	// 获取系统时间
	private String getNowTimeStr() {
		// Formats in the same pattern that compareTimeStr parses, to the second. The result serves
		// both as a stored timestamp and as "now" in comparisons.
		String currentTime = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());
			currentTime = formatter.format(curDate);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentTime;
	}

	// 计算两个时间相差的分钟数
	private int compareTimeStr(String lastTimeStr, String nowTimeStr) {
		// Returns the whole minutes from lastTimeStr to nowTimeStr, truncated toward zero.
		// Example: 10:00:00 to 11:05:30 on the same day is 3,930,000 ms, and dividing by 60,000
		// gives 65. If parsing throws, for example on a null last time, the exception is caught
		// and 0 is returned.
		int diffInt = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式

		try {
			Date d1 = df.parse(nowTimeStr);
			Date d2 = df.parse(lastTimeStr);
			diffInt = (int) ((d1.getTime() - d2.getTime()) / (60 * 1000));// 计算相差分钟
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diffInt;

	}

	/**
	 * Reacts to a finished full download by starting AsyncLoader in mode 0; the message content is
	 * not read.
	 */
	class GetDataListHandler extends Handler {
		public GetDataListHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity.this.asyncTaskInt = 0;
			new AsyncLoader().execute(new Integer[] { Integer
					.valueOf(HomeActivity.this.asyncTaskInt) });

		}
	}

	/**
	 * Same as GetDataListHandler, but it starts AsyncLoader in mode 1 after a status-only
	 * download.
	 */
	class GetStutsListHandler extends Handler {// 获取状态列表
		public GetStutsListHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity.this.asyncTaskInt = 1;
			new AsyncLoader().execute(new Integer[] { Integer
					.valueOf(HomeActivity.this.asyncTaskInt) });
		}
	}

	/**
	 * Runs the network calls on a pool thread. isAll is read here both to tell deviceDAL what to
	 * fetch and to pick the handler, so it must be set before getDataFromNet.
	 */
	class getDataListThread implements Runnable {

		@Override
		public void run() {
			// The pool thread gets its own Looper so that toasts created while it runs have a
			// queue. The queue quits once what was posted to it has run, so Looper.loop()
			// returns and the pool thread is free for the next download, which keeps the looper.
			if (Looper.myLooper() == null) Looper.prepare();
			try {
				deviceDAL.getDeviceData(HomeActivity.this, userIdInt,
						typeIdInt, isAll);
				groupDAL.getGroupData(HomeActivity.this, userIdInt);
				if (isAll) {
					Message msg = getDataListHandler.obtainMessage();
					getDataListHandler.sendMessage(msg);
				} else {
					Message msg = getStutsListHandler.obtainMessage();
					getStutsListHandler.sendMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	private void compareOperateTime(int statusInt, boolean firstUse) {// 根据上次刷新时间决定如何获取数据
		try {
			if (statusInt != 0) {// 通过是否0来判断是否为第一界面
				getDataAndNotifid();
			} else {
				// The first-use flag is cleared before the download starts, so later starts take
				// the timed path even if this download fails. That path then finds no
				// full-download time and downloads again.
				if (firstUse) {
					sp.edit()
							.putBoolean(
									(new StringBuilder("firstUse_"))
											.append(userIdInt).append(typeIdInt)
											.toString(), false).commit();
					checkGroupDefaultAdd();
					getDataFromNet();
				} else {
					String getAllDataLastTimeStr = sp.getString((new StringBuilder(
							"getAllDataLastTime_")).append(userIdInt).append(
							typeIdInt).toString(), null);
					// Example: a full download 40 minutes ago gives 40, which is below 60, so the
					// status time is checked next.
					int timeDiffInt = compareTimeStr(getAllDataLastTimeStr,
							getNowTimeStr());
					// with no full download on record (the first one failed) it is done now
					if (timeDiffInt >= 60 || getAllDataLastTimeStr == null) {
						isAll = true;
						groupSQLiteDAL.delGroupByUserId(this, userStr);
						checkGroupDefaultAdd();
						getDataFromNet();
					} else {
						String getStatusDataLastTimeStr = sp.getString((new StringBuilder(
								"getStatusDataLastTime_")).append(userIdInt)
								.append(typeIdInt).toString(), null);
						timeDiffInt = compareTimeStr(getStatusDataLastTimeStr,
								getNowTimeStr());
						// Status refreshes need more than 2 minutes between them. After 3 minutes
						// a status-only download starts; after 2 or fewer the too-fast toast is
						// shown.
						if (timeDiffInt > 2) {
							isAll = false;
							getDataFromNet();
						} else {
							Toast.makeText(this,
									R.string.warming_Refresh_too_fast, 5000)
									.show();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 组视图数据
	static class GroupView {
		TextView groupTextView;
		ImageView groupImageView;
	}

	/**
	 * Reads groupData and deviceData directly, so it shows whatever getDataAndNotifid last built,
	 * and notifyDataSetChanged there redraws it.
	 */
	class DeviceExpandableListAdapter extends BaseExpandableListAdapter {
		HomeActivity homeActivity;

		public DeviceExpandableListAdapter(HomeActivity homeActivity) {
			this.homeActivity = homeActivity;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return deviceData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			DevicesView devicesView;
			// Rows are inflated once and then recycled; the holder kept in the view's tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) HomeActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.devicelist_item, null);
				devicesView = new DevicesView();

				devicesView._deviceName = (TextView) convertView
						.findViewById(R.id.deviceStatus_Name);
				devicesView._deviceCar = (TextView) convertView
						.findViewById(R.id.deviceStatus_Car);
				devicesView._deviceStatus = (TextView) convertView
						.findViewById(R.id.deviceStatus_Status);
				devicesView._deviceImage = (ImageView) convertView
						.findViewById(R.id.deviceStatus_Image);
				convertView.setTag(devicesView);
			} else {
				devicesView = (DevicesView) convertView.getTag();
			}
			res = getResources();
			// Devices with model 0x70 get one of two person icons chosen by status alone: 0, 3 and
			// 4 give the offline one. All other devices get an icon from caseData based on their
			// icon and status values.
			if(deviceData.get(groupPosition).get(childPosition).model == 0x70){
				if (deviceData.get(groupPosition).get(childPosition).status != 0
						&& deviceData.get(groupPosition).get(childPosition).status != 3
						&& deviceData.get(groupPosition).get(childPosition).status != 4) {
					imageId = R.drawable.peopleonline;
				}else{
					imageId = R.drawable.peopleunonline;
				}
			}else{
				imageId = caseData.returnIconInt(
					HomeActivity.this,
					"icon",
					"status",
					deviceData.get(groupPosition).get(childPosition).icon,
					deviceData.get(groupPosition).get(childPosition).status);
			}
				String statusStr = caseData.returnStr(HomeActivity.this,
						"status",
						deviceData.get(groupPosition).get(childPosition).status);
				devicesView._deviceName.setText(deviceData.get(groupPosition).get(
						childPosition).name);
				String carStr = deviceData.get(groupPosition)
						.get(childPosition).car;
				// An empty car string is replaced by a placeholder text instead of leaving the
				// line empty.
				if (carStr.length() == 0) {
					carStr = res.getString(R.string.app_nocarnumber);
				}
				devicesView._deviceCar.setText(carStr);
				devicesView._deviceStatus.setText(statusStr);
				devicesView._deviceImage.setImageResource(imageId);
				return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return deviceData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupView groupView;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) HomeActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.grouplist_item, null);
				groupView = new GroupView();
				groupView.groupImageView = (ImageView) convertView
						.findViewById(R.id.group_Image);
				groupView.groupTextView = (TextView) convertView
						.findViewById(R.id.group_Name);
				convertView.setTag(groupView);
			} else {
				groupView = (GroupView) convertView.getTag();
			}
			// The default group is stored under a fixed Chinese name. A Chinese locale shows that
			// name and an English locale shows the localized default-group string, each followed
			// by the child count, e.g. "  [4]".
			if (groupData.get(groupPosition).name.equals("默认组")) {
				String LanguageStr = Locale.getDefault().getLanguage();
				if (LanguageStr.equals("zh")) {
					groupView.groupTextView
							.setText((new StringBuilder(String
									.valueOf(groupData.get(groupPosition).name)))
									.append("  [")
									.append(getChildrenCount(groupPosition))
									.append("]").toString());
				} else if (LanguageStr.equals("en")) {
					groupView.groupTextView.setText((new StringBuilder(String
							.valueOf(res.getString(R.string.app_defaultgroup))))
							.append("  [")
							.append(getChildrenCount(groupPosition)).append("]")
							.toString());
				}
			} else {
				groupView.groupTextView.setText((new StringBuilder(String
						.valueOf(groupData.get(groupPosition).name))).append(
						"  [").append(getChildrenCount(groupPosition))
						.append("]").toString());
			}
			// The arrow image follows the expanded state, because setGroupIndicator(null) in
			// onCreate removed the built-in indicator.
			if (isExpanded) {
				groupView.groupImageView.setImageResource(R.drawable.up_obd);
			} else {
				groupView.groupImageView.setImageResource(R.drawable.right_obd);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	// 列表设备视图数据
	static class DevicesView {
		TextView _deviceName;
		TextView _deviceCar;
		TextView _deviceStatus;
		ImageView _deviceImage;
	}

	@Override
	protected void onResume() {
		try {

			// The list is rebuilt from the cache each time the screen comes back, for example from
			// the tracking screen, before the refresh receiver is registered.
			getDataAndNotifid();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHome");
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so refresh broadcasts are handled only while
		// this screen is in front.
		unregisterReceiver(refreshReceiver);
		super.onPause();
	}

	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast reruns the same decision as startup, so the time limits also
			// apply to refreshes requested from elsewhere.
			if (intent.getAction().equals(
					"com.peltera.NewGps2013_android_Google_OBD.activity.action.RefresHome")) {
				boolean firstUse = sp.getBoolean(
						(new StringBuilder("firstUse_")).append(userIdInt)
								.append(typeIdInt).toString(), true);
				compareOperateTime(statusInt, firstUse);
			}
		}
	}

}
