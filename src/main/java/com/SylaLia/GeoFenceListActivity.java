/*
 * Shows the current device's geofences in a pull-to-refresh list and opens the edit screen to add
 * or change one. onCreate builds one request from the saved DeviceID and Access_Token, which
 * LoginActivity writes, and each load runs a fresh AsyncTaskGetGeoFenceList with that request. A
 * load starts on every onResume and on every pull, and onPause cancels the running one. AsyncTask
 * skips onPostExecute once a task is cancelled, so a paused screen never has its list replaced.
 * Results go into the shared geoFenceModelList, which the adapter reads directly, so each update
 * clears and refills that list and then calls notifyDataSetChanged.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.SybeLia.GeoFenceListAdapter;
import com.Peltera_Car_Machine_Logic.GeofenceListDAL;
import com.Peltera_Car_Machine_Model.GeoFenceModel;
import com.Peltera_Car_Machine_Model.GeofenceListRequestModel;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class GeoFenceListActivity extends SwipeBackActivity {

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * The adapter holds this same list instance, so it must be changed in place and never
	 * reassigned, or the adapter would keep showing the old one.
	 */
	private ArrayList<GeoFenceModel> geoFenceModelList;
	private GeoFenceListAdapter geoFenceSwipeListAdapter;
	private GeofenceListDAL geofenceListDAL;
	/**
	 * Built once in onCreate: a missing DeviceID gives -1 and a missing token gives an empty
	 * string. A later login is not picked up until the activity is created again.
	 */
	private GeofenceListRequestModel geofenceListRequestModel;

	private ImageView BackImageView;
	private TextView TitleText;
	private ImageView RightImageView;

	private Dialog progressDialog;

	private Context context;

	private SharedPreferences globalVariablesp;
	/**
	 * Stays true until the first load that returns state 0 or 100, so the loading dialog appears
	 * on each resume until then.
	 */
	private boolean IsFirst = true;

	/**
	 * An AsyncTask runs only once, so every load replaces this field with a new instance, and
	 * onPause cancels whichever one is current.
	 */
	private AsyncTaskGetGeoFenceList asyncTaskGetGeoFenceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geofencelist_view);

		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);// 系統變數
		context = this;
		geoFenceModelList = new ArrayList<GeoFenceModel>();
		asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
		geofenceListDAL = new GeofenceListDAL();
		geofenceListRequestModel = new GeofenceListRequestModel();
		geofenceListRequestModel.DeviceId = globalVariablesp.getInt("DeviceID",
				-1);
		geofenceListRequestModel.MapType = Constant.MapType;
		geofenceListRequestModel.Token = globalVariablesp.getString(
				"Access_Token", "");
		getView();

	}

	public void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Inverts the list's current setting instead of setting a fixed value.
		mPullRefreshListView
				.setScrollingWhileRefreshingEnabled(!mPullRefreshListView
						.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		geoFenceSwipeListAdapter = new GeoFenceListAdapter(context,
				geoFenceModelList);
		mPullRefreshListView.setAdapter(geoFenceSwipeListAdapter);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						try {
							// Stops a load still in flight so that two replies cannot both refill
							// the list; any exception from cancel is ignored.
							asyncTaskGetGeoFenceList.cancel(true);
						} catch (Exception e) {
						}

						asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
						// Each load gets a new cached thread pool, so the task does not queue
						// behind other AsyncTasks on the default serial executor.
						asyncTaskGetGeoFenceList.executeOnExecutor(
								Executors.newCachedThreadPool(), new Integer[0]);

					}
				});
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = null;
						intent = new Intent(context, GeoFenceEditActivity.class);
						intent.putExtra("FromMark", "Edit");
						// 列表首行为下拉刷新头部，故位置减一
						intent.putExtra("GeoFenceModel",
								(Serializable) geoFenceModelList
										.get(position - 1));
						startActivity(intent);
					}
				});

		BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		TitleText = (TextView) findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(
				R.string.Geofence_Title));

		RightImageView = (ImageView) findViewById(R.id.main_title_button_right);
		RightImageView.setImageResource(R.drawable.app_add);
		RightImageView.setVisibility(View.VISIBLE);
		RightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = null;
				intent = new Intent(context, GeoFenceEditActivity.class);
				intent.putExtra("FromMark", "Add");
				// A blank model, together with the "Add" mark, tells the edit screen there is no
				// fence to preload.
				intent.putExtra("GeoFenceModel", new GeoFenceModel());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		asyncTaskGetGeoFenceList.cancel(true);
		super.onPause();
	}

	@Override
	protected void onResume() {
		asyncTaskGetGeoFenceList = new AsyncTaskGetGeoFenceList();
		asyncTaskGetGeoFenceList.executeOnExecutor(
				Executors.newCachedThreadPool(), new Integer[0]);
		// Shown after the load starts; that load's onPostExecute dismisses it.
		if (IsFirst) {
			progressDialog.show();
		}
		super.onResume();
	}

	/**
	 * Fetches the list off the main thread and applies it on the main thread.
	 */
	class AsyncTaskGetGeoFenceList extends
			AsyncTask<Integer, String, String> {
		// each load keeps its own DAL, so a cancelled one that still runs reads only its own reply
		private GeofenceListDAL geofenceListDAL;
		@Override
		protected String doInBackground(Integer... params) {

			try {
				// A short pause before the request. cancel(true) interrupts it, but the
				// interruption is swallowed, so the request may still be sent.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			geofenceListDAL = new GeofenceListDAL();
			return geofenceListDAL.PersonDeviceList(geofenceListRequestModel);

		}

		@Override
		protected void onPostExecute(String resultString) {
			if (!resultString.equals("NetworkError")) {
				// Only states 0 and 100 replace the list; any other state keeps the entries
				// already shown. For example, a reply with state 0 and three items clears the list
				// and refills it with those three.
				if (geofenceListDAL.returnState() == Constant.State_0
						|| geofenceListDAL.returnState() == Constant.State_100) {
					IsFirst = false;
					geoFenceModelList.clear();
					geoFenceModelList.addAll(geofenceListDAL
							.returnGeofenceListReturnModel().Items);
				}
				// Called in every case except a network error, even when the list was kept as it
				// was.
				geoFenceSwipeListAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError), Toast.LENGTH_SHORT)
						.show();
			}
			try {
				// Ends the pull animation whether the load came from a pull or from onResume; any
				// exception is ignored.
				mPullRefreshListView.onRefreshComplete();
			} catch (Exception e) {
			}
			progressDialog.dismiss();

		}

	}

}
