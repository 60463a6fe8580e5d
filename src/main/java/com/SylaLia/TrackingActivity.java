/*
 * Shows one tracked vehicle on a Google Map and keeps it current from broadcasts sent by
 * TrackingService. onResume starts that service together with its broadcast receiver, and onPause
 * stops both. Each accepted broadcast replaces trackingReturnModel, asks AddressDAL for a point
 * that showAddress reverse-geocodes into the address bar, and calls DrawableCarInformation, which
 * clears the map, redraws the car marker and fills the shared info-window view through
 * setInfoWindow. A separate LocationListener keeps myLocationLatLng, the phone's position, which
 * feeds the distance text, the connecting line and navigation. Check boxes switch map type,
 * traffic, the line and a my-location mode that pauses car updates.
 */
package com.SylaLia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.AddressDAL;
import com.Peltera_Car_Machine_Model.GetAddressByLatLngRequestModel;
import com.Peltera_Car_Machine_Model.TrackingReturnModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;
import com.RalveTra.ToolsClass;
import com.RalveTra.TrackingService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.peltera.NewGps2013_Google_OBD.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The views exist from getView onward, but car data only after the first broadcast, so
 * DrawableCarInformation, DrawLine and the button handlers return early until the positions they
 * need are set.
 */
public class TrackingActivity extends Activity {

	private Context context;
	private ToolsClass toolClass;
	private GoogleMap googleMap;
	private ImageView main_title_button_left, Tracking_Navigation_Bnt,
			Tracking_StreetView_Bnt;
	private MyTextViw main_title_textview_left, Tracking_Address;
	private MapFragment mapFragment;
	private TextView Tracking_DeviceName, Tracking_Status, Tracking_Speed,
			Tracking_CarRanging, Tracking_LocaiontTime,
			Tracking_stopTimeMinute, Tracking_Battery, Tracking_Oilstatus,
			Tracking_Dismantlestatus, Tracking_Fortificationstatus,
			Tracking_Acc;
	/**
	 * Inflated once in getView and returned by getInfoContents for the car marker; setInfoWindow
	 * writes its TextViews, so the info window shows whatever they held when showInfoWindow was
	 * last called.
	 */
	private ViewGroup CarInformationPopupWindow;
	private TextView Tracking_DeviceDetails, Tracking_OfflineTime,Tracking_CommunicationTime;
	private CheckBox Tracking_MapType_CheckBox, Tracking_Traffic_CheckBox,
			Tracking_Ranging_CheckBox, Tracking_LocationType_CheckBox;
	/**
	 * Car position from the latest broadcast, set in DrawableCarInformation, where a coordinate
	 * that fails to parse becomes 0. The location listener reuses it to redraw the car after
	 * clearing the map.
	 */
	private LatLng carLatLng;
	/**
	 * Phone position, set by each location fix and by checking the my-location box; it stays null
	 * until one of those happens, which blocks navigation, the line and the distance text.
	 */
	private LatLng myLocationLatLng;

	/**
	 * Holds the "IsFullScreen", "DeviceName" and "Access_Token" values read in this activity.
	 */
	private SharedPreferences globalVariablesp;// 全局变量
	/**
	 * Shown from getView and dismissed on the first location callback.
	 */
	private Dialog progressDialog;
	private TrackingReceiver trackingReceiver;// 接收广播
	private Intent TrackingIntent;// 服务启动声明
	private Marker carMarker;
	private List<LatLng> latLngList;
	/**
	 * DrawLine appends the car coordinate and then the phone coordinate on every call, so each
	 * list grows by two entries per line drawn; getMin and getMax read them.
	 */
	private List<Double> latList;
	private List<Double> lonList;
	private LocationManager locationManager;
	private String provider;
	/**
	 * Latest parsed tracking reply; null until the first successful broadcast, so every path that
	 * reads Item checks it first.
	 */
	private TrackingReturnModel trackingReturnModel;
	/**
	 * Drawable chosen for the car marker in DrawableCarInformation, kept so the location listener
	 * can redraw the same icon after clearing the map.
	 */
	private int IconId;
	private IntentFilter intentFilter;
	public MyLocationListener myListener;
	private View Title_layout;
	boolean isFirstLoc = true; // 是否首次定位
	private String LocationAddress = "";
	/**
	 * True while the title bar is visible in full-screen mode; each full-screen long press flips
	 * it.
	 */
	private boolean isFirstLongTouch = true;
	protected float zoonLive = 15;// 默认缩放比例
	/**
	 * Lets the first car drawing jump the camera with moveCamera; later drawings animate instead.
	 */
	private boolean isFirst = true;

	/**
	 * Builds the receiver, filter and service intent before getView and getLocation, because the
	 * check-box handlers wired in getView call startTrackingService and stopTrackingService, which
	 * use them. The filter's action must match the one tested in TrackingReceiver.onReceive; both
	 * are the package name plus "TrackingService_Action".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_view);
		context = this;
		globalVariablesp = this.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		toolClass = new ToolsClass();
		intentFilter = new IntentFilter();
		intentFilter.addAction(toolClass.GetPackageName(context)
				+ "TrackingService_Action");
		trackingReceiver = new TrackingReceiver();
		TrackingIntent = new Intent(context, TrackingService.class);
		latLngList = new ArrayList<LatLng>();
		latList = new ArrayList<Double>();
		lonList = new ArrayList<Double>();
		getView();// 设置View数据
		getLocation();// 获取位置信息
		// In full-screen mode the title starts hidden, so isFirstLongTouch is cleared to make the
		// next long press show it again.
		if (globalVariablesp.getBoolean("IsFullScreen", false)) {
			isFirstLongTouch = false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context,
					context.getResources().getString(R.string.app_LongTouch),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 获取位置信息
	private void getLocation() {
		// 获取定位管理类
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Asks for fine accuracy at low power with cost allowed; getBestProvider with true
		// considers only enabled providers. The listener is created here but registered only in
		// onResume.
		Criteria criteria = new Criteria();
		// 查找服务信息
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		// 获取定位提供者:
		provider = locationManager.getBestProvider(criteria, true);
		myListener = new MyLocationListener();
	}

	/**
	 * Shows the loading dialog, binds the title, map and controls, and attaches all map and
	 * check-box listeners. The info-window TextViews are looked up last, from
	 * CarInformationPopupWindow rather than the activity layout, because they live in that
	 * inflated view.
	 */
	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.Login_Loding));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		progressDialog.show();

		Title_layout = findViewById(R.id.Title_layout);
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.Tracking_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		Tracking_Address = (MyTextViw) findViewById(R.id.Tracking_Address);
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(
				R.id.tracking_GoogleMap);
		googleMap = mapFragment.getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false); // 设置地图上的图例缩放是否可用
		// 实例化自定义的MyInfoWindow
		CarInformationPopupWindow = (ViewGroup) getLayoutInflater().inflate(
				R.layout.tracking_car_information_popuwindow_view, null);
		// 通过setInfoWindowAdapter()方法为Google Map添加一个InfoWindowAdapter，
		googleMap
				.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					// Returning null keeps the map's default info-window frame and lets
					// getInfoContents supply only the inner view.
					@Override
					public View getInfoWindow(Marker arg0) {
						return null;
					}

					// 通过setInfoWindowAdapter()方法为Google Map添加一个InfoWindowAdapter，
					// 覆盖getInfoContents()方法，指定自定义的View
					@Override
					public View getInfoContents(Marker arg0) {
						// Looked up again on every render from the same inflated view, so the
						// listener is set on the same TextView each time.
						Tracking_DeviceDetails = (TextView) CarInformationPopupWindow
								.findViewById(R.id.Tracking_DeviceDetails);
						Tracking_DeviceDetails
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ToolsClass.startNewAcyivity(context,
												DeviceDetailsActivity.class);
									}
								});
						return CarInformationPopupWindow;
					}
				});

		// 点击window监听 详情
		googleMap
				.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker arg0) {
						// Tapping the info window opens DeviceDetailsActivity, the same target as
						// the details text inside it.
						ToolsClass.startNewAcyivity(context,
								DeviceDetailsActivity.class);
					}
				});

		// 地图类型
		Tracking_MapType_CheckBox = (CheckBox) findViewById(R.id.Tracking_MapType_CheckBox);
		Tracking_MapType_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE); // 切换为卫星地图
						} else {
							googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // 切换为标准地图
						}
					}
				});

		// 交通拥挤图层
		Tracking_Traffic_CheckBox = (CheckBox) findViewById(R.id.Tracking_Traffic_CheckBox);
		Tracking_Traffic_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							googleMap.setTrafficEnabled(true);
						} else {
							googleMap.setTrafficEnabled(false);
						}
					}
				});

		// 导航
		Tracking_Navigation_Bnt = (ImageView) findViewById(R.id.Tracking_Navigation_Bnt);
		Tracking_Navigation_Bnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Navigation uses OLat/OLng, while the marker and street view use
				// Latitude/Longitude.
				// the car's position is needed as well, and it arrives with the first broadcast
				if(myLocationLatLng!=null && trackingReturnModel!=null){
					LatLng endLatLng = new LatLng(
							Double.parseDouble(trackingReturnModel.Item.OLat),
							Double.parseDouble(trackingReturnModel.Item.OLng));
					startGoogleMapNavigation(myLocationLatLng, endLatLng);
				}else{
					Toast.makeText(context,
							context.getString(R.string.app_get_locationing),
							Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
		// 距离
		Tracking_Ranging_CheckBox = (CheckBox) findViewById(R.id.Tracking_Ranging_CheckBox);
		Tracking_Ranging_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Checking draws the line over what is already on the map; unchecking
						// calls DrawableCarInformation, which clears the map and redraws without
						// the line because the box now reads unchecked.
						if (isChecked) {
							DrawLine();
						} else {
							DrawableCarInformation();
						}
					}
				});

		// 我的位置
		Tracking_LocationType_CheckBox = (CheckBox) findViewById(R.id.Tracking_LocationType_CheckBox);
		Tracking_LocationType_CheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LatLng latLng;
						if (isChecked) {// 我的所在地
							isFirstLoc = true;
							// Uses the last known fix instead of waiting for a new one; if there
							// is none, nothing changes and the car service keeps running.
							Location mylastknowlocation = locationManager
									.getLastKnownLocation(provider);
							if (mylastknowlocation != null) {
								// Stopping the service and receiver keeps new car broadcasts from
								// redrawing the map and moving the camera away from the phone
								// position.
								stopTrackingService();
								myLocationLatLng = new LatLng(mylastknowlocation
										.getLatitude(), mylastknowlocation
										.getLongitude());
								googleMap.clear();
								// Runs while the box already reads checked, so
								// DrawableCarInformation redraws the car without moving the
								// camera, leaving the animation below to center on the phone.
								DrawableCarInformation();
								// 移动地图到目标经纬度点
								CameraPosition cameraPosition = new CameraPosition.Builder()
										.target(myLocationLatLng)
										.zoom(zoonLive).build();
								googleMap.animateCamera(CameraUpdateFactory
										.newCameraPosition(cameraPosition));
							}
						} else {
							// Restarts broadcasts, then recenters on the last known car position
							// if one has arrived.
							startTrackingService();
							if (trackingReturnModel == null) {
								return;
							}
							latLng = new LatLng(Double
									.parseDouble(trackingReturnModel.Item.Latitude),
									Double.parseDouble(trackingReturnModel.Item.Longitude));
							DrawableCarInformation();
							CameraPosition cameraPosition = new CameraPosition.Builder()
									.target(latLng)
									.zoom(zoonLive).build();
							googleMap.animateCamera(CameraUpdateFactory
									.newCameraPosition(cameraPosition));
						}
					}
				});

		Tracking_StreetView_Bnt = (ImageView) findViewById(R.id.Tracking_StreetView_Bnt);
		Tracking_StreetView_Bnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// there is no position to show before the first broadcast
				if (trackingReturnModel == null) {
					return;
				}
				// Passes the car's Latitude and Longitude, parsed to doubles, as extras.
				Intent intent = new Intent(context, StreetViewActivity.class);
				intent.putExtra("Latitude",
						Double.parseDouble(trackingReturnModel.Item.Latitude));
				intent.putExtra(
						"Longitude",
						Double.parseDouble(trackingReturnModel.Item.Longitude));
				startActivity(intent);
			}
		});

		googleMap
				.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(LatLng arg0) {
						// This applies only in full-screen mode. isFirstLongTouch true means the
						// title is currently visible, so a long press hides it, and the next long
						// press shows it again.
						if (globalVariablesp.getBoolean("IsFullScreen", false)) {
							if (isFirstLongTouch) {
								isFirstLongTouch = false;
								Title_layout.setVisibility(View.GONE);
							} else {
								isFirstLongTouch = true;
								Title_layout.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// A plain tap reopens the car's info window, which the map closes on taps.
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if (carMarker != null) {
					carMarker.showInfoWindow();
				}
			}
		});

		// 获取每个控件的实例化
		Tracking_DeviceName = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_DeviceName);
		Tracking_Acc = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Acc);
		Tracking_Status = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Status);
		Tracking_Speed = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Speed);
		Tracking_CarRanging = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_CarRanging);
		Tracking_LocaiontTime = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_LocaiontTime);
		Tracking_stopTimeMinute = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_stopTimeMinute);
		Tracking_Oilstatus = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Oilstatus);
		Tracking_Dismantlestatus = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Dismantlestatus);
		Tracking_Fortificationstatus = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Fortificationstatus);
		Tracking_Battery = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_Battery);
		Tracking_OfflineTime = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_OfflineTime);
		Tracking_CommunicationTime = (TextView) CarInformationPopupWindow
				.findViewById(R.id.Tracking_CommunicationTime);

	}

	/**
	 * 方法必须重写
	 */
	public class MyLocationListener implements LocationListener {
		/**
		 * Records every non-null fix as the phone position, but redraws only in my-location mode.
		 * It clears the map, adds the line if the distance box is checked, then the car marker and
		 * a centered phone marker, and moves the camera to the phone. The loading dialog is
		 * dismissed on any callback, with or without a location.
		 */
		@Override
		public void onLocationChanged(final Location location) {
			if (location != null) {
				myLocationLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				if(Tracking_LocationType_CheckBox.isChecked()){
					googleMap.clear(); // 清理所有定位信息
					if (Tracking_Ranging_CheckBox.isChecked()) {// 判断距离是否进行勾选
						DrawLine();
					}
					// This reuses carLatLng and IconId from the last DrawableCarInformation, so the
					// car is drawn once a tracking broadcast has been.
					if (carLatLng != null) {
						carMarker = googleMap.addMarker(new MarkerOptions()
								.position(carLatLng).icon(
										BitmapDescriptorFactory
												.fromResource(IconId)));
					}
					// Anchor 0.5,0.5 puts the icon's center on the phone position instead of its
					// bottom middle.
					googleMap.addMarker(new MarkerOptions().position(
							new LatLng(myLocationLatLng.latitude,
									myLocationLatLng.longitude)).icon(
									BitmapDescriptorFactory
											.fromResource(R.drawable.mylocation_image))
							.anchor(0.5f, 0.5f));
					// 移动地图到目标经纬度点
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(myLocationLatLng).zoom(zoonLive).build();
					googleMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * Opens a maps directions address with ACTION_VIEW. It passes the start as saddr and the end
	 * as daddr in latitude,longitude form, and the app language as hl. For example, a start of
	 * (22.5, 114.0) becomes saddr=22.5,114.0. Whatever app handles that address does the routing.
	 */
	private void startGoogleMapNavigation(LatLng startll, LatLng endll) {

		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://ditu.google.cn/maps?" + "f=d&" + "source=s_d&"
						+ "saddr=" + startll.latitude + "," + startll.longitude
						+ "&daddr=" + endll.latitude + "," + endll.longitude
						+ "&" + "hl=" + new ToolsClass().GetLanguage()));
		startActivity(i);
	}

	/**
	 * Reverse-geocodes a point on a worker thread with the Google Geocoding API and shows the
	 * first result's formatted_address in Tracking_Address. Network and JSON errors are printed
	 * and dropped, and a non-200 status or an empty results array leaves the previous address in
	 * place.
	 */
	protected void showAddress(final LatLng result) {

		Log.e("WebServiceObject", "实时跟踪");
		new Thread() {
			public void run() {

				try {
					StringBuffer url = new StringBuffer();
					url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
					url.append(result.latitude).append(",")
							.append(result.longitude);
					url.append("&key=YOUR_API_KEY");
					HttpClient httpClient = new DefaultHttpClient();

					HttpGet httpGet = new HttpGet(url.toString());
					// Accept-Language asks the service for the address in the app's language.
					httpGet.addHeader("Accept-Language",
							new ToolsClass().GetLanguage());
					HttpResponse httpResponse = httpClient.execute(httpGet);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String response = EntityUtils.toString(
								httpResponse.getEntity(), "utf-8");

						// From here on, result names the parsed JSON and shadows the LatLng
						// parameter; the URL above was built earlier, from the coordinates.
						JSONObject result = new JSONObject(response);

						JSONArray jsonArray = result.getJSONArray("results");

						if (jsonArray.length() > 0) {
							JSONObject item = jsonArray.getJSONObject(0);
							LocationAddress = item
									.getString("formatted_address");
							// Views may only be changed on the main thread, so the text is posted
							// there; LocationAddress carries the string across.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Tracking_Address.setText(LocationAddress);
								}
							});

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * Redraws the car from trackingReturnModel on a cleared map. With the distance box checked it
	 * draws the line and leaves the camera alone. Otherwise, unless my-location mode is on, it
	 * moves the camera to the car, instantly the first time and animated after that. setInfoWindow
	 * runs last so that carMarker exists for showInfoWindow.
	 */
	public void DrawableCarInformation() {
		// there is no car to draw before the first tracking broadcast
		if (trackingReturnModel == null) {
			return;
		}
		googleMap.clear();
		double latitude = 0, longitude = 0;
		try {
			latitude = Double.parseDouble(trackingReturnModel.Item.Latitude); // 纬度
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			longitude = Double.parseDouble(trackingReturnModel.Item.Longitude); // 经度
		} catch (Exception e) {
			e.printStackTrace();
		}
		carLatLng = new LatLng(latitude, longitude);
		Log.e("hhhhh", "latitude:" + latitude + "   ," + "longitude:"
				+ longitude);
		IconId = -1;
		// For example, Status 2 with DataType 0 gives location_lbs, Status 1 with DataType 1 gives
		// location_gps, and Status 3 gives location_offline whatever the DataType.
		if (trackingReturnModel.Item.Status == 1
				|| trackingReturnModel.Item.Status == 2) {// 行驶/停止
			if (trackingReturnModel.Item.DataType == 1) {// 1.GPS
				IconId = R.drawable.location_gps;
			} else {
				IconId = R.drawable.location_lbs;
			}
		} else {
			IconId = R.drawable.location_offline;// 离线
		}
		carMarker = googleMap.addMarker(new MarkerOptions().position(carLatLng)
				.icon(BitmapDescriptorFactory.fromResource(IconId)));
		if (Tracking_Ranging_CheckBox.isChecked()) {// 判断距离是否进行勾选
			DrawLine();
		} else {
			if (!Tracking_LocationType_CheckBox.isChecked()) {// 我的所在地
				if (isFirst) {
					// 移动地图到目标经纬度点
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							carLatLng, zoonLive));
					isFirst = false;
				} else {
					// 移动地图到目标经纬度点
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							carLatLng, zoonLive));
				}
			}

		}
		setInfoWindow();
	}

	/**
	 * Fills the info-window TextViews from trackingReturnModel.Item, then calls showInfoWindow,
	 * which renders the view with those values, so the texts must be set first. Each optional row
	 * is made visible only when its Show flag is 1. An exception from any field stops the rest of
	 * the pass and is printed.
	 */
	public void setInfoWindow() {
		try {

			// The device name comes from preferences, not from the tracking reply.
			Tracking_DeviceName.setText(globalVariablesp.getString(
					"DeviceName", ""));
			Log.e("yoyo", "实时跟踪" + trackingReturnModel.Item);
			if (trackingReturnModel.Item.ShowAcc == 1) {
				Tracking_Acc.setVisibility(View.VISIBLE);
				if (trackingReturnModel.Item.Acc == 1) {
					Tracking_Acc.setText(context.getResources().getString(
							R.string.Tracking_Acc)
							+ context.getResources().getString(
									R.string.Tracking_Acc1));
				} else {
					Tracking_Acc.setText(context.getResources().getString(
							R.string.Tracking_Acc)
							+ context.getResources().getString(
									R.string.Tracking_Acc0));
				}
			}

			if (trackingReturnModel.Item.ShowOil == 1) {
				Tracking_Oilstatus.setVisibility(View.VISIBLE);
				if (trackingReturnModel.Item.Oilstatus == 1) {
					Tracking_Oilstatus.setText(context.getResources()
							.getString(R.string.Tracking_Oilstatus)
							+ context.getResources().getString(
									R.string.Tracking_Oilstatus_1));
				} else {
					Tracking_Oilstatus.setText(context.getResources()
							.getString(R.string.Tracking_Oilstatus)
							+ context.getResources().getString(
									R.string.Tracking_Oilstatus_other));
				}
			}

			if (trackingReturnModel.Item.ShowDismantle == 1) {
				Tracking_Dismantlestatus.setVisibility(View.VISIBLE);
				if (trackingReturnModel.Item.Dismantlestatus == 2) {
					Tracking_Dismantlestatus.setText(context.getResources()
							.getString(R.string.Tracking_Dismantlestatus)
							+ context.getResources().getString(
									R.string.Tracking_Dismantlestatus_2));
				} else {
					Tracking_Dismantlestatus.setText(context.getResources()
							.getString(R.string.Tracking_Dismantlestatus)
							+ context
									.getResources()
									.getString(
											R.string.Tracking_Dismantlestatus_other));
				}
			}

			if (trackingReturnModel.Item.ShowFortification == 1) {
				Tracking_Fortificationstatus.setVisibility(View.VISIBLE);
				if (trackingReturnModel.Item.Fortificationstatus == 1) {
					Tracking_Fortificationstatus.setText(context.getResources()
							.getString(R.string.Tracking_Fortificationstatus)
							+ context
									.getResources()
									.getString(
											R.string.Tracking_Fortificationstatus_1));
				} else {
					Tracking_Fortificationstatus.setText(context.getResources()
							.getString(R.string.Tracking_Fortificationstatus)
							+ context
									.getResources()
									.getString(
											R.string.Tracking_Fortificationstatus_0));
				}
			}

			if (trackingReturnModel.Item.ShowBattery == 1) {
				Tracking_Battery.setVisibility(View.VISIBLE);
				Tracking_Battery.setText(context.getResources().getString(
						R.string.Tracking_Battery)
						+ trackingReturnModel.Item.Battery
						+ context.getResources().getString(
								R.string.Tracking_Battery_1));
			}

			// Status decides which of speed, stop time and offline time is shown. 1 shows speed, 2
			// shows stop minutes when ShowStopTime is 1, and 3 shows the offline duration. 0, 4
			// and any other value hide all three, and 0 and unknown values share the
			// Tracking_Status0 text.
			if (trackingReturnModel.Item.Status == 1) {// 正常
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status1));
				Tracking_Speed.setVisibility(View.VISIBLE);
				Tracking_Speed
						.setText(trackingReturnModel.Item.Speed
								+ context.getResources().getString(
										R.string.app_Speed));
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			} else if (trackingReturnModel.Item.Status == 2) {// 停车
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status2));
				if (trackingReturnModel.Item.ShowStopTime == 1) {
					Tracking_stopTimeMinute.setVisibility(View.VISIBLE);
					Tracking_stopTimeMinute.setText(trackingReturnModel.Item.stopTimeMinute + context.getResources().getString(R.string.Tracking_stopTimeMinute_min));
				}
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			} else if (trackingReturnModel.Item.Status == 3) {// 离线
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status3));
				Tracking_OfflineTime.setVisibility(View.VISIBLE);
				Tracking_OfflineTime.setText(getDataStr(trackingReturnModel.Item.OfflineTime));
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
			} else if (trackingReturnModel.Item.Status == 0) {// 未启用
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status0));
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			}else if (trackingReturnModel.Item.Status == 4) {// 到期
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status4));
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			} else {
				Tracking_Status.setText(context.getResources().getString(
						R.string.Tracking_Status)
						+ context.getResources().getString(
								R.string.Tracking_Status0));
				Tracking_Speed.setVisibility(View.GONE);
				Tracking_stopTimeMinute.setVisibility(View.GONE);
				Tracking_OfflineTime.setVisibility(View.GONE);
			}

			Tracking_LocaiontTime.setText(context.getResources().getString(
					R.string.Tracking_LocaiontTime)
					+ new ToolsClass().getStringToCal(trackingReturnModel.Item.DeviceUtcDate));
			Tracking_CommunicationTime.setText(context.getResources().getString(
					R.string.Tracking_CommunicationTime)
					+ trackingReturnModel.Item.LastCommunication);
			try {
				// Distance in metres from getDistance is divided by 1000 and printed with two
				// decimals, so 111195 m shows as 111.19 plus the km string. While myLocationLatLng
				// is still null, getDistance throws and the text is blanked.
				DecimalFormat df = new DecimalFormat("0.00");
				Tracking_CarRanging.setText(context.getResources().getString(
						R.string.Tracking_Ranging)
						+ df.format(getDistance(myLocationLatLng, carLatLng)
								/ 1000)
						+ context.getResources().getString(R.string.app_KM));// 当前位置与车辆定位之间的距离
			} catch (Exception e) {
				Tracking_CarRanging.setText("");
				e.printStackTrace();
			}

			// The map draws the info window from the views at this moment, so later changes to the
			// TextViews appear only after another showInfoWindow.
			carMarker.showInfoWindow();
			// 绘制当前用户的位置
			googleMap.addMarker(new MarkerOptions().position(myLocationLatLng)
					.icon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.mylocation_image)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a count of minutes, given as a string, into day, hour and minute parts with the
	 * localized unit strings; seconds are dropped. For "1530", 91,800,000 ms gives 1 day, the
	 * remaining 5,400,000 ms gives 1 hour, and the rest gives 30 minutes. Zero parts are skipped,
	 * so "0" yields an empty string. 60 days or more yields only Tracking_greater_than, and a
	 * non-numeric string throws NumberFormatException.
	 */
	public String getDataStr(String time) {
		double offline = Double.parseDouble(time);
		long Time = (long) (offline * 60.0 * 1000); // 毫秒
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		long day = Time / dd;
		long hour = (Time - day * dd) / hh;
		long minute = (Time - day * dd - hour * hh) / mi;

		StringBuffer buffer = new StringBuffer();
		if (day < 60) {
			if (day > 0) {
				buffer.append(day
						+ context.getResources().getString(R.string.Tracking_day));
			}
			if (hour > 0) {
				buffer.append(hour
						+ context.getResources().getString(R.string.Tracking_hour));
			}
			if (minute > 0) {
				buffer.append(minute
						+ context.getResources().getString(R.string.Tracking_minute));

			}
		} else {
			buffer.append(context.getResources().getString(R.string.Tracking_greater_than));// 60天以上
		}
		return buffer.toString();
	}

	// 绘制连线
	private void DrawLine() {
		// the line needs both ends: the car's first position and the phone's
		if (carLatLng == null || myLocationLatLng == null) {
			return;
		}
		// Draws a two-point polyline from car to phone, 10 wide in a partly transparent color
		// (alpha 0xaa), and records both ends in latList and lonList.
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(carLatLng);
		points.add(myLocationLatLng);
		Log.e("yoyo", "我的位置  " + myLocationLatLng + "...." + carLatLng);
		googleMap.addPolyline(new PolylineOptions().width(10)
				.color(0xaaF24D49).addAll(points));
		latList.add(carLatLng.latitude);
		lonList.add(carLatLng.longitude);

		latList.add(myLocationLatLng.latitude);
		lonList.add(myLocationLatLng.longitude);

	}

	/**
	 * 获得最小值
	 */
	public double getMin(List<Double> list) {

		// Collections.min throws NoSuchElementException on an empty list, so at least one DrawLine
		// call must come first.
		double min = Collections.min(list);
		return min;
	}

	/**
	 * 获得最大值
	 */
	public double getMax(List<Double> list) {
		// Same empty-list rule as getMin, with Collections.max.
		double max = Collections.max(list);
		return max;
	}

	// 根据经纬度获取两点之间的距离（米）
	public double getDistance(LatLng start, LatLng end) {

		// lat1, lng1 为start的经纬度坐标，lat2, lng2 为end的经纬度坐标(弧度形式，用于计算)
		double lat1, lng1, lat2, lng2, s;

		// The trig functions below need radians, so each degree value is multiplied by pi/180.
		lat1 = Math.PI / 180.0 * start.latitude;
		lat2 = Math.PI / 180.0 * end.latitude;
		lng1 = Math.PI / 180.0 * start.longitude;
		lng2 = Math.PI / 180.0 * end.longitude;

		double EARTH_RADIUS = 6371;
		// Spherical law of cosines: the central angle times a 6371 km radius gives kilometres, and
		// the return multiplies by 1000 for metres. Two equator points one degree apart give
		// acos(cos 1°) ≈ 0.017453 rad, about 111.19 km, so roughly 111195 m.
		s = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(lng2 - lng1))
				* EARTH_RADIUS;

		return s * 1000;
	}

	/**
	 * Handles TrackingService broadcasts. A "NetworkError" payload shows a toast; any other reply
	 * is used only when ResolveData.returnState equals Constant.State_0. In that case it stores
	 * the parsed model, starts the address lookup from OLat and OLng, and redraws the car.
	 * showAddress later sets the address text from its own thread.
	 */
	public class TrackingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(toolClass.GetPackageName(context)
					+ "TrackingService_Action")) {// 跟踪广播
				String TrackingString = intent
						.getStringExtra("TrackingString");
				Log.i("TrackingString", "TrackingString=" + TrackingString);
				if (!TrackingString.equals("NetworkError")) {// 有网络
					if (new ResolveData().returnState(TrackingString) == (Constant.State_0)) {// 判断是否请求成功
						trackingReturnModel = new ResolveData()
								.returnTrackingReturnModel(TrackingString);
						// Errors while building the request or redrawing are printed and dropped,
						// leaving the newly stored model in place.
						try {
							
							AddressDAL addressDAL = new AddressDAL(context);
							GetAddressByLatLngRequestModel getAddressByLatLngRequestModel = new GetAddressByLatLngRequestModel();
							getAddressByLatLngRequestModel.Lat = trackingReturnModel.Item.OLat;
							getAddressByLatLngRequestModel.Lng = trackingReturnModel.Item.OLng;
							getAddressByLatLngRequestModel.Token = globalVariablesp.getString(
									"Access_Token", "");
							getAddressByLatLngRequestModel.Language = new ToolsClass()
									.GetLanguage();
							addressDAL
									.getAddress(
											getAddressByLatLngRequestModel,
											new AddressDAL.GetAddressListener() {
												@Override
												public void onGetAddressListener(
														LatLng result) {
													showAddress(result);
												}
											});

							DrawableCarInformation();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.app_NetworkError),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * 开始定位服务
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void startTrackingService() {
		// Registers the receiver before starting the service, so broadcasts sent once the service
		// runs are caught. On the newer branch the service is started with startForegroundService,
		// which obliges the service to call startForeground.
		registerReceiver(trackingReceiver, intentFilter);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
			startForegroundService(TrackingIntent);
		} else {
			startService(TrackingIntent);
		}
	}

	/**
	 * 关闭定位服务
	 */
	public void stopTrackingService() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// for example after the my-location box has already stopped it; onPause guards against
		// that.
		unregisterReceiver(trackingReceiver);
		stopService(TrackingIntent);
	}

	@Override
	protected void onResume() {
		// 注册监听
		startTrackingService();
		// Fixes are requested at most every 3000 ms and after 1 m of movement; removeUpdates in
		// onPause ends them.
		locationManager.requestLocationUpdates(provider, 3000, 1, myListener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 取消监听
		try {
			// The try covers the case where the my-location box already stopped the service and
			// unregistered the receiver.
			stopTrackingService();
		} catch (Exception e) {
		}
		locationManager.removeUpdates(myListener);
		super.onPause();
	}

}
