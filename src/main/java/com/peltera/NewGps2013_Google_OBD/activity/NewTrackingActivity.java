/*
 * Shows a tracked vehicle's latest position on a Google map and keeps it current while the screen
 * is in front. onCreate builds the map, the popup and the buttons, and starts a service by action
 * intent. onResume starts that service again, asks for the phone's own location updates and
 * registers TrackingReceiver for the same action string. Each broadcast stores a state code and a
 * TrackingModel in shared fields, starts a background address lookup and posts a message to
 * UIChangedHandler, which redraws the marker, popup and path, and saves the record through
 * AsyncSQL. onPause undoes the registrations and stops the service.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.TrackingSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.CustomItemizedOverlay;
import com.peltera.NewGps2013_Google_OBD.util.MyOverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewTrackingActivity extends MapActivity {
	private MapView mapView;
	private Resources res;
	private TextView trackingTitleTxt;
	private ImageView trackingBackBtn;
	private LocationManager locationManager;
	private LocationListener locationListener;
	private String provider;
	/**
	 * overlay holds the vehicle marker and myoverlay the phone's own position; each redraw builds
	 * a new instance rather than reusing the old one.
	 */
	private CustomItemizedOverlay overlay, myoverlay;
	/**
	 * geoPoint is only a temporary for one redraw: it is null on entry, set, used for popup,
	 * marker and path, then reset to null so the next redraw passes its null check again.
	 */
	private GeoPoint geoPoint, mylocationgeoPoint, myLocationPoint;
	/**
	 * Vehicle coordinates in microdegrees, as GeoPoint expects, parsed from the model's text
	 * fields.
	 */
	private int latitude, longitude;
	/**
	 * state is the code from the last broadcast, where 0 means a position can be drawn; size is
	 * the length of geoPointList at the last redraw.
	 */
	private int state, size;
	private Location mylastknowlocation;
	/**
	 * userStr keys this device's row in the local tracking table; LanguageStr is the language tag
	 * passed to the address lookup.
	 */
	private String userStr, LanguageStr, timeZoneStr;
	/**
	 * getManLocation is true while the location button shows the phone's position; changeMaptype
	 * and setSatellite flip together on each map-type press.
	 */
	private boolean getManLocation = false, setSatellite = false,
			changeMaptype = false;
	private TrackingReceiver trackingReceiver;
	private Intent timerService;
	private Bundle bundle;
	private MapController mapController;
	private List<Overlay> overlays;
	/**
	 * Grows by one point per successful redraw and is not cleared in this class, so the path drawn
	 * from it covers every position received since the screen was created.
	 */
	private List<GeoPoint> geoPointList;
	private View mPopupW;
	private TextView popLocationTime, popSpeed, popDeviceName,
			trackingLocationAddressTxt;
	private ImageView carDetailsBtn, MylocationBtn, CarlocationBtn,
			locationBtn, changeMapTypeBtn;
	/**
	 * Taken once from the map view and read by every LineOverlay to turn points into screen
	 * pixels.
	 */
	private Projection projection;
	private Context context;
	private ImageView detailsOrderLiLa;
	private ImageView historyOrderLiLa;
	private ImageView trackingOrderLiLa;
	private ImageView warningOrderLiLa;
	private CaseData caseData;
	private int IconId;
	private Drawable marker;
	private AppData appData;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private GetAddressDAL getAddress;
	private Handler UIChangedHandler;
	private SharedPreferences globalvariablesp;

	/**
	 * addressStr is written by the background address task and read by setView; toastStr holds the
	 * message for a nonzero state.
	 */
	private String addressStr, toastStr;
	private ProgressDialog mProgressDialogDownload;
	/**
	 * Starts as an empty model and is replaced by each broadcast's serialized model before any
	 * redraw reads it.
	 */
	private TrackingModel trackingMod;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newtracking);
		globalvariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);

		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		context = NewTrackingActivity.this;
		geoPointList = new ArrayList<GeoPoint>();
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		getAddress = new GetAddressDAL();
		// The popup must be inflated before getView runs, because getView looks up the name, time,
		// speed and details views inside it.
		mPopupW = (View) LayoutInflater.from(this).inflate(
				R.layout.popwindowlayout_basic, null);

		// The two values are joined as text with no separator, so a device ID of 35 and a login
		// type of 1 give "351".
		userStr = String.valueOf(appData.getDeviceID()) + appData.getLoginType();

		res = getResources();
		LanguageStr = Locale.getDefault().getLanguage();
		// Only zh and en are widened to region tags; any other language, for example "fr", is
		// passed on as the bare code.
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}
		getView();

		mapView = (MapView) this.findViewById(R.id.trackingMapview_google);
		//定位数据刷新
		UIChangedHandler = new UIChangedHandler();
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		overlays = mapView.getOverlays();
		// LineOverlay relies on this field, so it has to be set before the first redraw adds any
		// line.
		projection = mapView.getProjection();
		mapController.setZoom(15);

		// Must run before the last-known lookup below, since it sets both locationManager and
		// provider.
		getLocation();
		// The chosen provider may have no last fix (it may be off); the network provider's last
		// fix is the fallback.
		mylastknowlocation = locationManager.getLastKnownLocation(provider);
		if (mylastknowlocation != null) {
			// Degrees become microdegrees, for example 31.2304 times 1E6 gives 31230400.
			GeoPoint point = new GeoPoint(
					(int) (mylastknowlocation.getLatitude() * 1E6),
					(int) (mylastknowlocation.getLongitude() * 1E6));
			mylocationgeoPoint = point;
			Log.i("maplovation",
					"最后的定位坐标为：" + mylastknowlocation.getLatitude() + "  "
							+ mylastknowlocation.getLongitude());
		} else {
			mylastknowlocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (mylastknowlocation != null) {
				GeoPoint point = new GeoPoint(
						(int) (mylastknowlocation.getLatitude() * 1E6),
						(int) (mylastknowlocation.getLongitude() * 1E6));
				mylocationgeoPoint = point;
			}
		}

		// The listener is only registered in onResume; each fix replaces both mylastknowlocation
		// and mylocationgeoPoint, so the location button moves to the newest one.
		locationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					mylastknowlocation = location;
					Log.i("maplovation",
							"最新的定位坐标为：" + location.getLatitude() + "  "
									+ location.getLongitude());
					GeoPoint point = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					mylocationgeoPoint = point;
				}
			}
		};
		// The popup is a child of the map, anchored bottom-centre on a map point; it stays hidden
		// until the first redraw gives it a point.
		mapView.addView(mPopupW, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);
		// The spinner stays up until UIChangedHandler handles its first message, which dismisses
		// it on every path; being cancelable lets the user close it earlier.
		mProgressDialogDownload = new ProgressDialog(this);
		mProgressDialogDownload.setMessage((String) res
				.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogDownload.setCancelable(true);
		mProgressDialogDownload.show();
		
		// onResume, which follows onCreate, calls startTimeService again, so the service is asked
		// to start twice on first launch.
		startTimeService();
		carDetailsBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the details screen reads the device from the pref DeviceID
				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
				Intent intent = new Intent(NewTrackingActivity.this,
						com.SylaLia.DeviceDetailsActivity.class);
				startActivity(intent);
			}
		});

		trackingBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NewTrackingActivity.this.finish();
			}
		});
		changeMapTypeBtn = (ImageView) this
				.findViewById(R.id.tracking_changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image and the mode change together: the first press turns satellite on and
				// shows the maptype image, the second turns it off and shows the satellitemaptype
				// image.
				if (changeMaptype) {
					changeMapTypeBtn
							.setImageResource(R.drawable.satellitemaptype);
				} else {
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype = !changeMaptype;
				if (!setSatellite) {
					setSatellite = true;
				} else {
					setSatellite = false;
				}
				mapView.setSatellite(setSatellite);
			}
		});

		// 点击开始实时跟踪
		trackingOrderLiLa = (ImageView) this.findViewById(R.id.trickingOrder);
		trackingOrderLiLa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewTrackingActivity.this,
						NewNowLocationActivity.class);
				startActivity(intent);

			}
		});
		// 点击跳转至历史轨迹界面
		historyOrderLiLa = (ImageView) this.findViewById(R.id.historyOrder);
		historyOrderLiLa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewTrackingActivity.this,
						DeviceHistoryTimePickerActivity.class);

				startActivity(intent);
			}
		});

		// 点击跳转到设备详情界面
		detailsOrderLiLa = (ImageView) this.findViewById(R.id.detailesOrder);
		detailsOrderLiLa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// the details screen reads the device from the pref DeviceID
				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
				Intent intent = new Intent(NewTrackingActivity.this,
						com.SylaLia.DeviceDetailsActivity.class);
				startActivity(intent);
			}
		});
		// 点击跳转的报警页面
		warningOrderLiLa = (ImageView) this.findViewById(R.id.warningOrder);
		warningOrderLiLa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewTrackingActivity.this,
						WarmActivity.class);
				// The warning screen receives Type 1 as an intent extra.
				intent.putExtra("Type", 1);
				startActivity(intent);
			}
		});
		MylocationBtn = (ImageView) this
				.findViewById(R.id.tracking_getMyLocation);
		// Hidden at start; the visible location button below covers both the phone and the
		// vehicle.
		MylocationBtn.setVisibility(View.GONE);
		MylocationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whenever mylastknowlocation is non-null, mylocationgeoPoint was set from the
				// same fix, so the point used below is never null here.
				if (mylastknowlocation != null) {
					Log.i("maplovation", "进入个人定位");
					Log.i("maplovation",
							"经度："
									+ mylocationgeoPoint.getLatitudeE6()
									+ "   纬度："
									+ mylocationgeoPoint.getLongitudeE6());
					mapController.animateTo(mylocationgeoPoint);
					marker = getResources().getDrawable(R.drawable.mylocation);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight());
					myoverlay = new CustomItemizedOverlay(context, marker);
					myoverlay.removeAll();
					Bitmap mMap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.mylocation);
					MyOverlayItem overlayitem = new MyOverlayItem(
							mylocationgeoPoint, "", "", mMap);
					myoverlay.addOverlay(overlayitem);
					overlays.add(myoverlay);
					// Unregistering stops new vehicle broadcasts from clearing the overlays and
					// moving the map away from the phone's position; the catch covers a receiver
					// that is already unregistered.
					try {
						unregisterReceiver(trackingReceiver);
					} catch (Exception e) {

					}
				} else
					Toast.makeText(NewTrackingActivity.this,
							R.string.warming_location, 3 * 1000).show();
			}
		});
		CarlocationBtn = (ImageView) this
				.findViewById(R.id.tracking_getCarLocation);
		CarlocationBtn.setVisibility(View.GONE);
		CarlocationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All overlays are dropped first, so the path below is rebuilt whole from
				// geoPointList.
				mapView.getOverlays().clear();
				try {
					// The icon resource is chosen by CaseData from the model's icon value with
					// status 1.
					IconId =
					caseData.returnTrackingIconInt(NewTrackingActivity.this,
							"icon", "status", trackingMod.icon,
							1);
					marker = getResources().getDrawable(IconId);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(),
							marker.getIntrinsicHeight());
					overlay = new CustomItemizedOverlay(
							NewTrackingActivity.this, marker);
					Bitmap mMap = BitmapFactory.decodeResource(getResources(),
							IconId);
					// Same drawing steps as UIChangedHandler, run at once on the model from the
					// last broadcast.
					if (state == 0) {
						latitude = (int) (Double
								.parseDouble(trackingMod.latitude) * 1E6);
						longitude = (int) (Double
								.parseDouble(trackingMod.longitude) * 1E6);
						if (geoPoint == null) {
							overlays.clear();
							geoPoint = new GeoPoint(latitude, longitude);
							if (mPopupW != null)
								mPopupW.setVisibility(View.GONE);
							MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopupW
									.getLayoutParams();
							geoLP.x = 0;
							geoLP.y = 0;
							geoLP.point = geoPoint;
							// The popup sits on the point, centred by x 0 and lifted by y -25, so
							// it stands above the marker.
							geoLP.y -= 25;
							// setView fills the popup texts and starts AsyncSQL, so each redraw
							// also saves the record.
							setView();
							mapView.updateViewLayout(mPopupW, geoLP);
							mPopupW.setVisibility(View.VISIBLE);
							mapController.animateTo(geoPoint);
							MyOverlayItem overlayitem = new MyOverlayItem(
									geoPoint, "", "", mMap);
							overlay.addOverlay(overlayitem);
							overlays.add(overlay);
							geoPointList.add(geoPoint);
							geoPoint = null;
						}
						
						{
							size = geoPointList.size();
							if (size >= 2) {
								for (int i = 1; i < size; i++) {
									overlays.add(new LineOverlay(geoPointList
											.get(i - 1), geoPointList.get(i)));
								}

							}

						}
					} else {
						toastStr = caseData.returnStr(NewTrackingActivity.this,
								"state", state);
						Toast toast = Toast.makeText(NewTrackingActivity.this,
								toastStr, 5 * 1000);
						toast.show();
						// A nonzero state stops the service, so no further broadcasts come until
						// onResume starts it again.
						stopService(timerService);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The receiver registered before, by onResume or an earlier press, goes first, and a
				// new one is registered, so tracking broadcasts start again.
				try {
					unregisterReceiver(trackingReceiver);
				} catch (Exception e) {
				}
				trackingReceiver = new TrackingReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
				registerReceiver(trackingReceiver, filter);
			}
		});
		locationBtn = (ImageView) this.findViewById(R.id.tracking_getLocation);
		locationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The image is set from the old value, then the flag flips; the true branch below
				// shows the phone, the false branch the vehicle.
				if (getManLocation) {
					locationBtn.setImageResource(R.drawable.manlocation);
				} else {
					locationBtn.setImageResource(R.drawable.carlocation);
				}
				getManLocation = !getManLocation;
				if (getManLocation == true) {
					if (mylastknowlocation != null) {
						Log.i("maplovation", "进入个人定位");
						Log.i("maplovation",
								"经度："
										+ mylocationgeoPoint.getLatitudeE6()
										+ "   纬度："
										+ mylocationgeoPoint.getLongitudeE6());
						mapController.animateTo(mylocationgeoPoint);
						marker = getResources().getDrawable(
								R.drawable.manlocation);
						marker.setBounds(0, 0, marker.getIntrinsicWidth(),
								marker.getIntrinsicHeight());
						myoverlay = new CustomItemizedOverlay(context, marker);
						// The overlay is new, so removeAll runs on an empty overlay; the old phone
						// overlay stays in the map list alongside this one.
						myoverlay.removeAll();
						Bitmap mMap = BitmapFactory.decodeResource(
								context.getResources(), R.drawable.manlocation);
						MyOverlayItem overlayitem = new MyOverlayItem(
								mylocationgeoPoint, "", "", mMap);
						myoverlay.addOverlay(overlayitem);
						overlays.add(myoverlay);
						try {
							unregisterReceiver(trackingReceiver);
						} catch (Exception e) {

						}
					} else
						Toast.makeText(NewTrackingActivity.this,
								R.string.warming_location, 3 * 1000).show();
				} else {
					// Back to the vehicle: the overlays are cleared and redrawn from the last
					// model, then the receiver is registered again.
					mapView.getOverlays().clear();
					try {
						// Uses returnIconInt here, while the hidden car button and
						// UIChangedHandler use returnTrackingIconInt.
						IconId =
						caseData
								.returnIconInt(NewTrackingActivity.this,
										"icon", "status", trackingMod.icon,
										1);
						marker = getResources().getDrawable(IconId);
						marker.setBounds(0, 0, marker.getIntrinsicWidth(),
								marker.getIntrinsicHeight());
						overlay = new CustomItemizedOverlay(
								NewTrackingActivity.this, marker);
						Bitmap mMap = BitmapFactory.decodeResource(
								getResources(), IconId);
						if (state == 0) {
							latitude = (int) (Double
									.parseDouble(trackingMod.latitude) * 1E6);
							longitude = (int) (Double
									.parseDouble(trackingMod.longitude) * 1E6);
							if (geoPoint == null) {
								overlays.clear();
								geoPoint = new GeoPoint(latitude, longitude);
								if (mPopupW != null)
									mPopupW.setVisibility(View.GONE);
								MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopupW
										.getLayoutParams();
								geoLP.x = 0;
								geoLP.y = 0;
								geoLP.point = geoPoint;
								geoLP.y -= 25;
								setView();
								mapView.updateViewLayout(mPopupW, geoLP);
								mPopupW.setVisibility(View.VISIBLE);
								mapController.animateTo(geoPoint);
								MyOverlayItem overlayitem = new MyOverlayItem(
										geoPoint, "", "", mMap);
								overlay.addOverlay(overlayitem);
								overlays.add(overlay);
								geoPointList.add(geoPoint);
								geoPoint = null;
							}
							// When the stored Model value is 112 the marker is drawn but no path
							// lines are.
							if (globalvariablesp.getInt("Model", 0) != 112) {
								size = geoPointList.size();
								if (size >= 2) {
									for (int i = 1; i < size; i++) {
										overlays.add(new LineOverlay(
												geoPointList.get(i - 1),
												geoPointList.get(i)));
									}
								}
							}
						} else {
							toastStr = caseData.returnStr(
									NewTrackingActivity.this, "state", state);
							Toast toast = Toast.makeText(
									NewTrackingActivity.this, toastStr,
									5 * 1000);
							toast.show();
							stopService(timerService);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// the receiver registered before goes first
					try {
						unregisterReceiver(trackingReceiver);
					} catch (Exception e) {
					}
					trackingReceiver = new TrackingReceiver();
					IntentFilter filter = new IntentFilter();
					filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
					registerReceiver(trackingReceiver, filter);
				}
			}

		});

	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; no route is shown on this map.
		return false;
	}

	/**
	 * Finds the title, address and popup views; it has to run after mPopupW is inflated.
	 */
	private void getView() {
		trackingLocationAddressTxt = (TextView) findViewById(R.id.trackingLocationAddress);
		trackingTitleTxt = (TextView) findViewById(R.id.main_title_textview_center);

		trackingTitleTxt.setText(R.string.app_tracking);
		trackingTitleTxt.setVisibility(View.VISIBLE);

		popDeviceName = (TextView) mPopupW.findViewById(R.id.popcarstatus_name);
		// The device name is set once here from AppData; later broadcasts only change time, speed
		// and address.
		popDeviceName.setText(appData.getDeviceName());
		popLocationTime = (TextView) mPopupW.findViewById(R.id.popcarstatus_time);
		popSpeed = (TextView) mPopupW.findViewById(R.id.popcarstatus_speed);
		carDetailsBtn = (ImageView) mPopupW.findViewById(R.id.maploc_popcarstatus_btn);
		trackingBackBtn = (ImageView) this.findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);
		MylocationBtn = (ImageView) this.findViewById(R.id.tracking_getMyLocation);
		CarlocationBtn = (ImageView) this.findViewById(R.id.tracking_getCarLocation);
	}

	private void setView() {
		// addressStr holds whatever the lookup has stored so far; the lookup's onPostExecute
		// writes the same text again when it finishes.
		trackingLocationAddressTxt.setText(addressStr);
		// A null date makes trim throw; every caller runs setView inside a try block whose catch
		// logs it.
		popLocationTime.setText(trackingMod.deviceUtcDate.trim());
		// Speed is placed between two string resources, for example label, then 60, then unit.
		popSpeed.setText(res.getString(R.string.popcarstatus_speed) + trackingMod.speed + res.getString(R.string.app_unit));
		// Each call starts a new save task for the current trackingMod.
		new AsyncSQL().execute();

	}
	
	/**
	 * Sets locationManager and provider for onCreate and onResume; the criteria ask for fine
	 * accuracy at low power without altitude or bearing.
	 */
	private void getLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With true only enabled providers are considered, so this is null when every provider is
		// off.
		provider = locationManager.getBestProvider(criteria, true);
		// with every provider off the best of all is taken, whose updates come once it is on
		if (provider == null) provider = locationManager.getBestProvider(criteria, false);
	}
	private void updateToNewLocation(Location location) {
		if (location != null) {
			GeoPoint point = new GeoPoint((int) location.getLatitude() * 1000000, (int) location.getLongitude() * 1000000);
			myLocationPoint = point;
			Log.i("LocationPoint", location.getLatitude() + "<=====>" + location.getLongitude());
		}
	}
	/**
	 * Looks up a street address off the main thread and shows it when done.
	 */
	class AsyncGetTrackingAdress  extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The plain latitude and longitude are used only when Olat and Olng are both
				// empty; if either has text, the O pair is looked up instead.
				if (trackingMod.Olat.equals("") && trackingMod.Olng.equals("")) {
					getAddress.getAddressData(NewTrackingActivity.this, trackingMod.latitude,
							trackingMod.longitude, LanguageStr);
					addressStr = getAddress.returnAddress();
				} else {
					getAddress.getAddressData(NewTrackingActivity.this, trackingMod.Olat,
							trackingMod.Olng, LanguageStr);
					addressStr = getAddress.returnAddress();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// the last position's address is not this one's
				addressStr = "";
			}
			// The address travels through the shared addressStr field, not through the task's
			// result.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, so the text view can be set here.
			trackingLocationAddressTxt.setText(addressStr);
			
			super.onPostExecute(result);
		}
		

	}

	/**
	 * Draws one green 6-pixel segment between two map points; each draw converts the points with
	 * the shared projection, so the line follows pans and zooms.
	 */
	class LineOverlay extends Overlay {
		private GeoPoint Begin, End;

		public LineOverlay() {

		}

		public LineOverlay(GeoPoint begin, GeoPoint end) {
			Begin = begin;
			End = end;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(6);
			Point startP = new Point();
			Point endP = new Point();
			Path path = new Path();
			projection.toPixels(Begin, startP);
			projection.toPixels(End, endP);
			// The path goes from End to Start; for a stroked line the direction makes no
			// difference.
			path.moveTo(endP.x, endP.y);
			path.lineTo(startP.x, startP.y);
			canvas.drawPath(path, paint);
		}


	}
	/**
	 * The action string equals the one TrackingReceiver listens for; setPackage makes the service
	 * intent explicit to this app, as Android requires for service intents.
	 */
	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		timerService = new Intent("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking").setPackage(getPackageName());
		startService(timerService);
	}
	/**
	 * Each resume makes a new receiver, so onPause and the buttons must unregister the one
	 * currently held in trackingReceiver.
	 */
	@Override
	protected void onResume() {
		startTimeService();
		// Updates come at most every 3000 ms and only after a move of at least 1 metre.
		locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
		trackingReceiver = new TrackingReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		registerReceiver(trackingReceiver, filter);
		System.out.println("TrackingActivity --->onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The catch covers a receiver already unregistered by a location button press.
		try{
		unregisterReceiver(trackingReceiver);
		}catch(Exception e){
		}
		locationManager.removeUpdates(locationListener);
		if (null != timerService)
			stopService(timerService);
		System.out.println("TrackingActivity --->onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("TrackingActivity.onDestroy", "In");
		if (null != timerService)
			stopService(timerService);
		super.onDestroy();
	}

	/**
	 * Takes each tracking broadcast, stores its data in the activity's fields and starts the
	 * address lookup and the redraw.
	 */
	public class TrackingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking")) {
				// A missing state extra gives 2002, which is nonzero, so the handler takes the
				// message-and-stop branch.
				state = intent.getIntExtra("state", 2002);

				bundle = intent.getExtras();
				// The whole model is replaced; a broadcast without extras makes bundle null and
				// this line throws.
				trackingMod = (TrackingModel) bundle
						.getSerializable("TrackingMod");
				Log.e("trackingMod", "" +trackingMod);

				
				
				// The address lookup starts before the redraw message is sent, and the two can
				// finish in either order.
				new AsyncGetTrackingAdress().execute();
				
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * The main redraw path for each broadcast; the progress dialog is dismissed on success, on a
	 * nonzero state and on any exception, so it never stays up after the first message.
	 */
	class UIChangedHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			try {
				IconId = caseData.returnTrackingIconInt(NewTrackingActivity.this, "icon",
						"status", trackingMod.icon, 1);
				marker = getResources().getDrawable(IconId);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(),
						marker.getIntrinsicHeight());
				overlay = new CustomItemizedOverlay(NewTrackingActivity.this, marker);
				Bitmap mMap = BitmapFactory.decodeResource(getResources(), IconId);
				if (state == 0) {
					// A non-numeric coordinate makes parseDouble throw; the catch below then logs
					// it and skips the drawing.
					latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
					longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);
					if (geoPoint == null) {
						overlays.clear();
						geoPoint = new GeoPoint(latitude, longitude);
						if (mPopupW != null)
							mPopupW.setVisibility(View.GONE);
						MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopupW
								.getLayoutParams();
						geoLP.x = 0;
						geoLP.y = 0;
						geoLP.point = geoPoint;
						geoLP.y -= 25;
						setView();
						mapView.updateViewLayout(mPopupW, geoLP);
						mPopupW.setVisibility(View.VISIBLE);
						mapController.animateTo(geoPoint);
						MyOverlayItem overlayitem = new MyOverlayItem(geoPoint, "", "",
								mMap);
						overlay.addOverlay(overlayitem);
						overlays.add(overlay);
						geoPointList.add(geoPoint);
						geoPoint = null;
					}
					
					// Same rule as the location button: Model 112 means marker only, no path
					// lines.
					if (globalvariablesp.getInt("Model", 0) != 112) {
						size = geoPointList.size();
						if (size >= 2) {
							for (int i = 1; i < size; i++) {
								overlays.add(new LineOverlay(geoPointList.get(i - 1),
										geoPointList.get(i)));
							}
						}
					}
					mProgressDialogDownload.dismiss();
				} else{
					// CaseData maps the state code to the message text shown to the user.
					toastStr = caseData.returnStr(NewTrackingActivity.this, "state",
							state);
					Toast toast = Toast.makeText(NewTrackingActivity.this, toastStr,
							5 * 1000);
					toast.show();
					stopService(timerService);
					mProgressDialogDownload.dismiss();
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				mProgressDialogDownload.dismiss();
				
			}
			
			
		}
	}
	
	/**
	 * Saves the current model for this device and user as a single row: it adds the row when none
	 * exists, otherwise it updates it.
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// This local state shadows the activity's broadcast state and only holds the lookup
			// result.
			int state = 0;
			try {

				// A result of 0 leads to an insert and any other value to an update, so a repeat
				// save does not add a second row.
				state = trackingSQLiteDAL.selTrackingByIDRInt(NewTrackingActivity.this,
						userStr, appData.getDeviceID());
				if (state == 0) {
					trackingSQLiteDAL.addTracking(NewTrackingActivity.this, trackingMod,
							appData.getDeviceID(), userStr);
				} else {
					trackingSQLiteDAL.updateTrackingByID(NewTrackingActivity.this,
							trackingMod, userStr, appData.getDeviceID());
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;

		}

	}

}
