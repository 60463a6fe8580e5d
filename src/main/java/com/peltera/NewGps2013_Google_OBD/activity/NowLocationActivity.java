/*
 * Shows the tracked device's latest position on a Google map, with a popup for its time and speed
 * and a text line for its address. onResume starts a polling service and registers
 * NowLocationService for the same action, and onPause undoes both. Each broadcast stores state,
 * TrackingModel and address in fields, then posts an empty message so UIChangedHandler redraws on
 * the main thread. On state 0 the handler places the marker and popup and calls setView, which
 * fills the texts and starts AsyncSQL to save the record to SQLite. Any other state shows a toast
 * and stops the service.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.TrackingSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.CustomItemizedOverlay;
import com.peltera.NewGps2013_Google_OBD.util.MyOverlayItem;

import java.util.ArrayList;
import java.util.List;

public class NowLocationActivity extends MapActivity {

	/*------------------------------------------*/
	private MapView mapView;// Map Show
	private MapController mapController;// Map Controller
	/**
	 * This is the MapView's own overlay list, so clearing or adding here changes what the map
	 * draws.
	 */
	private List<Overlay> overlays; // OverlayList
	private CustomItemizedOverlay overlay; // Ballon

	private List<GeoPoint> geoPointList; // GeoPointList
	private GeoPoint geoPoint; // GeoPoint
	private PopupWindow popupWindow; // Filter Menu PopupWindows
	private View mPopupW; // MapViewPopupWindows
	private Resources res; // get String
	private int IconId; // GPSIcon ID
	/**
	 * Latitude and longitude are held in microdegrees, the integer unit GeoPoint takes.
	 */
	private int latitude; // latitude
	private int longitude; // longitude
	private Bundle bundle; // BundleExtra

	private AppData appData; // AppData

	private CaseData caseData; // CaseData
	private Intent timerService; // TimerService
	private NowLocationService nowLocationService; // nowLocationService
	private Handler UIChangedHandler; // post UI Changed

	private TrackingModel trackingMod; // TrackingModel
	private TrackingSQLiteDAL trackingSQLiteDAL; // TrackingSQLiteDAL
	/**
	 * 0 takes the drawing path in UIChangedHandler, and any other value the toast path; it is set
	 * by each broadcast.
	 */
	private int state; // errorCode
	private String addressStr; // addressStr
	private String toastStr; // Alert
	/**
	 * This is the user key for SQLite rows together with the device ID, for example device 17
	 * gives "17" followed by the login type.
	 */
	private String userStr; // DeviceID+LoginType

	/*------------------------------------------*/

	private TextView nowLocationTitleTxt; // nowLocationTitleTxt

	private TextView nowLocationTrackingTxt; // nowLocationTrackingTxt ->
												// TrackingActivity
	private TextView nowLocationShowWarmingTxt; // nowLocationShowWarmingTxt ->
												// WarmActivity
	private TextView nowLocationShowDeviceDetailTxt; // nowLocationShowDeviceDetailTxt ->
														// DeviceDetail
	private TextView nowLocationShowDeviceHistoryTxt; // nowLocationShowDeviceHistoryTxt ->
														// DeviceHistoryTimePickerActivity

	private TextView nowLocationAddressTxt;

	private TextView popDeviceName; // DeviceName
	private TextView popLocationTime; // LocationTime_Change
	private TextView popSpeed; // SpeedValue_Change

	private ImageView trackingMenuBtn; // trackingMenuBtn
	private ImageView trackingBackBtn; // trackingBackBtn

	MyLocationOverlay mLocationOverlay = null;
	LocationListener mLocationListener = null;

	/*------------------------------------------*/

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout must be set before getView and the findViewById calls below, or they return
		// null.
		setContentView(R.layout.nowlocationlayout);

		appData = (AppData) getApplicationContext();

		caseData = new CaseData();

		geoPointList = new ArrayList<GeoPoint>();
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();

		// The popup is inflated once here and reused; getView looks up its text fields, so it must
		// exist before getView runs.
		mPopupW = LayoutInflater.from(this).inflate(
				R.layout.popwindowlayout_basic, null);

		// This uses String.valueOf, so the ID is written as decimal text before the login type is
		// appended rather than being added as a number.
		userStr = String.valueOf(appData.getDeviceID()) + appData.getLoginType();

		res = getResources();
		getView();

		mapView = (MapView) findViewById(R.id.nowLocationMapview_google);
		UIChangedHandler = new UIChangedHandler();

		mapView.setBuiltInZoomControls(true); // DefaultZoomControl
		mapView.setClickable(true); // setMapViewClick
		mapView.setEnabled(true); // MapViewValueChange

		mapController = mapView.getController(); // GetMapController
		overlays = mapView.getOverlays(); // Add OverlayList
		mapController.setZoom(15); // setMapDefaultZoom
		// The popup is anchored at its bottom centre to a map point, which the handler sets later
		// through its layout params.
		mapView.addView(mPopupW, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		// The popup stays hidden until the first broadcast with state 0 gives it a point.
		mPopupW.setVisibility(View.GONE);

		// ///////////////////////////////////////////////////////////////////////

		trackingBackBtn.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				finish();
			}

		});

		// Each tap builds and shows a new menu popup.
		trackingMenuBtn.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				popoFilterMenu();
			}

		});

	}

	/*
	 * @see com.google.android.maps.MapActivity#isRouteDisplayed()
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * This caches the title-bar and popup views and sets their fixed text and icons; onCreate
	 * calls it before it attaches the button listeners, which need these fields.
	 */
	private void getView() {

		nowLocationAddressTxt = (TextView) findViewById(R.id.nowLocationAddress);

		nowLocationTitleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		nowLocationTitleTxt.setText(R.string.app_nowlocation);
		nowLocationTitleTxt.setVisibility(View.VISIBLE);

		popDeviceName = ((TextView) mPopupW
				.findViewById(R.id.popcarstatus_name));
		popDeviceName.setText(appData.getDeviceName());

		popLocationTime = (TextView) mPopupW
				.findViewById(R.id.popcarstatus_time);
		popSpeed = (TextView) mPopupW.findViewById(R.id.popcarstatus_speed);

		trackingBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);

		trackingMenuBtn = (ImageView) findViewById(R.id.main_title_button_right);
		trackingMenuBtn.setImageResource(R.drawable.menu_btn);
		trackingMenuBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * This is called only from the handler after a state 0 broadcast, so trackingMod and
	 * addressStr hold the data just received.
	 */
	private void setView() {
		nowLocationAddressTxt.setText(addressStr);
		popLocationTime.setText(trackingMod.deviceUtcDate);
		popSpeed.setText(res.getString(R.string.popcarstatus_speed)
				+ trackingMod.speed + res.getString(R.string.app_unit));
		// The database write runs off the main thread; the 0 argument is not read by
		// doInBackground.
		new AsyncSQL().execute(0);
	}

	/**
	 * Filter Menu
	 */
	@SuppressWarnings("deprecation")
	private void popoFilterMenu() {

		// The menu view is inflated anew on each call, and each item starts its screen and then
		// dismisses the popup held in the field.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.nowlocation_menu_layout, null,
				true);
		nowLocationTrackingTxt = (TextView) view
				.findViewById(R.id.nowlocation_popup_tracking);
		nowLocationTrackingTxt.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				Intent intent = new Intent(NowLocationActivity.this,
						TrackingActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}

		});
		nowLocationShowDeviceHistoryTxt = (TextView) view
				.findViewById(R.id.nowlocation_popup_devicehistory);
		nowLocationShowDeviceHistoryTxt.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				Intent intent = new Intent(NowLocationActivity.this,
						DeviceHistoryTimePickerActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}

		});
		nowLocationShowWarmingTxt = (TextView) view
				.findViewById(R.id.nowlocation_popup_warming);
		nowLocationShowWarmingTxt.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				Intent intent = new Intent(NowLocationActivity.this,
						WarmActivity.class);
				// WarmActivity receives Type 1 as an extra.
				intent.putExtra("Type", 1);
				startActivity(intent);
				popupWindow.dismiss();
			}

		});

		nowLocationShowDeviceDetailTxt = (TextView) view
				.findViewById(R.id.nowlocation_popup_devicedetail);
		nowLocationShowDeviceDetailTxt.setOnClickListener(new OnClickListener() {

			@Override
				public void onClick(View v) {
				// the details screen reads the device from the pref DeviceID
				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
				Intent intent = new Intent(NowLocationActivity.this,
						com.SylaLia.DeviceDetailsActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}

		});

		// menu
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_style_alert_dialog_background));
		popupWindow.showAtLocation(
				(View) findViewById(R.id.nowLocationBasicLayout),
				Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		popupWindow.update();
	}

	/**
	 * Start Service
	 */
	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		// setPackage makes the intent explicit to this app, which newer Android versions require
		// for startService.
		timerService = new Intent(
				"com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation").setPackage(getPackageName());
		startService(timerService);
	}

	/**
	 * KeyDown Event
	 */
	@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press acts, because repeats from a held key are ignored; the service
		// is stopped before the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (timerService != null) {
				stopService(timerService);
			}

			this.finish();
		}

		return false;
	}

	/**
	 * onResume Event
	 */
	@Override
		protected void onResume() {
		// The service is started and the receiver registered on every resume, and onPause stops
		// and unregisters them, so the two calls stay paired.
		startTimeService();
		nowLocationService = new NowLocationService();
		IntentFilter intentFilter_nowlocation = new IntentFilter();
		intentFilter_nowlocation
				.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation");
		registerReceiver(nowLocationService, intentFilter_nowlocation);
		System.out.println("TrackingActivity --->onResume");
		super.onResume();
	}

	/**
	 * onPause Event
	 */
	@Override
		protected void onPause() {
		// This must match the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(nowLocationService);
		if (timerService != null) {
			stopService(timerService);
		}
		System.out.println("TrackingActivity --->onPause");
		super.onPause();
	}

	@Override
		protected void onDestroy() {
		Log.i("TrackingActivity.onDestroy", "In");
		if (timerService != null) {
			stopService(timerService);
		}
		super.onDestroy();
	}

	/**
	 * Location LocalSQLite Update
	 * 
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				// A result of 0 means no saved row exists, so the record is added; otherwise the
				// existing row is updated with the new trackingMod.
				if (trackingSQLiteDAL.selTrackingByIDRInt(
						NowLocationActivity.this, userStr,
						appData.getDeviceID()) == 0) {
					trackingSQLiteDAL.addTracking(NowLocationActivity.this,
							trackingMod, appData.getDeviceID(), userStr);
				} else {
					trackingSQLiteDAL.updateTrackingByID(
							NowLocationActivity.this, trackingMod, userStr,
							appData.getDeviceID());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * Registered only while the activity is resumed, it copies the broadcast extras into the
	 * activity fields and hands drawing to UIChangedHandler.
	 */
	public class NowLocationService extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation")) {

				// If the intent has no state extra, 2002 is used, which leads to the toast path in
				// the handler.
				state = intent.getIntExtra("state", 2002);

				bundle = intent.getExtras();
				trackingMod = (TrackingModel) bundle
						.getSerializable("TrackingMod");
				Log.e("trackingMod", "" + String.valueOf(trackingMod));
				addressStr = bundle.getString("Address");
				// The message carries no data; the handler reads the fields set just above.
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);

			}
		}
	}

	/**
	 * Created in onCreate, it is bound to the main looper, so handleMessage can touch views; any
	 * exception while drawing is printed and ignored.
	 */
	class UIChangedHandler extends Handler {

		@Override
			public void handleMessage(Message msg) {
			try {
				// The drawable resource ID is chosen from trackingMod.icon, and the same ID feeds
				// both the marker drawable and the bitmap below.
				IconId = caseData.returnIconInt(NowLocationActivity.this,
						"icon", "status", trackingMod.icon, 1);
				Drawable marker = getResources().getDrawable(IconId);
				// Bounds are set to the drawable's natural size so the itemized overlay can draw
				// it.
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				overlay = new CustomItemizedOverlay(NowLocationActivity.this,
						marker);
				Bitmap src = BitmapFactory.decodeResource(getResources(),
						IconId);
				if (state == 0) {

					// Text coordinates become microdegrees: "22.543210" times 1E6 gives 22543210,
					// and the int cast truncates toward zero. A null or non-numeric value throws
					// here and ends in the catch.
					latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
					longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);
					// geoPoint is reset to null at the end of this block, so each state 0 message
					// goes through it.
					if (geoPoint == null) {

						// Old overlays are cleared first, so only the newest marker stays on the
						// map.
						overlays.clear();
						geoPoint = new GeoPoint(latitude, longitude);
						if (mPopupW != null) {
							mPopupW.setVisibility(View.GONE);
						}

						// The offsets are reset and then y is reduced by 25 pixels, which places
						// the popup that far above the point on every update.
						MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW
								.getLayoutParams();
						geoLp.x = 0;
						geoLp.y = 0;
						geoLp.point = geoPoint;
						geoLp.y -= 25;

						setView();

						mapView.updateViewLayout(mPopupW, geoLp);
						mPopupW.setVisibility(View.VISIBLE);

						mapController.animateTo(geoPoint);
						MyOverlayItem overlayitem = new MyOverlayItem(geoPoint,
								"", "", src);
						overlay.addOverlay(overlayitem);
						// The fresh overlay holds only this one item before it is added to the
						// map.
						overlays.add(overlay);

						geoPointList.add(geoPoint);
						geoPoint = null;
					}

				} else {
					// The toast text is looked up from the state code, and polling stops; onPause
					// later stops the service again without harm.
					toastStr = caseData.returnStr(NowLocationActivity.this,
							"state", state);
					Toast.makeText(NowLocationActivity.this, toastStr, Toast.LENGTH_LONG)
							.show();
					stopService(timerService);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}
}
