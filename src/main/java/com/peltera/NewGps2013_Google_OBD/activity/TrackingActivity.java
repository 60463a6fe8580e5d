/*
 * Shows a tracked vehicle's latest position on a Google map and draws its route as new fixes
 * arrive. A service started with the tracking action sends broadcasts. TrackingReceiver stores
 * each broadcast's state code and TrackingModel, starts a background address lookup, then posts to
 * UIChangedHandler. On state 0 the handler places the vehicle icon and popup, appends the point to
 * geoPointList and draws green LineOverlay segments between consecutive points; any other state
 * shows a message and stops the service. Each placed fix is also saved to SQLite through AsyncSQL,
 * and LocationManager updates track the phone's own position for the my-location button.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Fields are shared between the click listeners, the receiver and the handler; trackingMod and
 * state are replaced by every broadcast and read later on the UI thread.
 */
public class TrackingActivity extends MapActivity {
	private MapView mapView;
	private MapController mapController;
	private ImageView trackingBackBtn,changeMapTypeBtn,MylocationBtn,CarlocationBtn;
	private Intent timerService;
	/**
	 * geoPoint is non-null only while one update places the vehicle and is reset to null
	 * afterwards; mylocationgeoPoint is the phone's last known position in microdegrees.
	 */
	private GeoPoint geoPoint,mylocationgeoPoint;
	private TrackingModel trackingMod;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private GetAddressDAL getAddress;
	private Handler UIChangedHandler ;
	private Resources res;
	/**
	 * userStr keys the SQLite rows; LanguageStr is passed to the address lookup.
	 */
	private String LanguageStr,userStr,addressStr,toastStr,timeZoneStr;
	private AppData appData;
	/**
	 * setSatellite and changeMaptype flip together on each tap of the map-type button.
	 */
	private boolean setSatellite=false,changeMaptype=false,getManLocation=false;
	private CaseData caseData;
	private Drawable marker;
	/**
	 * state holds the status code of the last broadcast, where 0 means a usable position.
	 */
	private int size,longitude,latitude,IconId,state;
	private View mPopupW ;
	private TextView trackingTitleTxt,trackingLocationAddressTxt,popDeviceName,popLocationTime,popSpeed;
	private ImageView carDetailsBtn;
	private TrackingReceiver trackingReceiver;
	private Bundle bundle;
	private List<Overlay> overlays;
	private Projection projection;
	/**
	 * Only appended to in this class, so the drawn route covers every placed fix since the
	 * activity was created.
	 */
	private List<GeoPoint> geoPointList;
	private ProgressDialog mProgressDialogDownload;
	/**
	 * overlay carries the vehicle marker and myoverlay the phone's marker.
	 */
	private CustomItemizedOverlay overlay,myoverlay;
	
	private LocationManager locationManager;
	private GeoPoint myLocationPoint;
	private String provider;
	private Location mylastknowlocation;
	private LocationListener locationListener;
	private Context context;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tracking);
		// The application object must be an AppData, or this cast throws.
		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		context=this;
		geoPointList = new ArrayList<GeoPoint>();
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		getAddress = new GetAddressDAL();
		// Inflated before getView, because getView looks up the popup's child views.
		mPopupW = LayoutInflater.from(this).inflate(R.layout.popwindowlayout_basic, null);
		// Device ID and login type are concatenated as text, e.g. device 12 with login type 1
		// gives "121".
		userStr = String.valueOf(appData.getDeviceID()) + appData.getLoginType();
		res = getResources();
		// Only "zh" and "en" are mapped to regional tags; any other language code is passed on
		// unchanged.
		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}
		getView();
		mapView = (MapView) findViewById(R.id.trackingMapview_google);
		UIChangedHandler = new UIChangedHandler();
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		// This is the map's live overlay list, so adding to it or clearing it changes what the map
		// draws.
		overlays = mapView.getOverlays();
		// Captured once and reused by every LineOverlay to turn GeoPoints into screen pixels.
		projection = mapView.getProjection();
		mapController.setZoom(15);// 设置地图zoomLevel

		
		//定位
		getLocation();
		
		//获取最初的位置
		mylastknowlocation=locationManager.getLastKnownLocation(provider);
		// Falls back to the network provider's cached fix; if both are null, mylocationgeoPoint
		// stays null and the my-location button only shows a warning until a fix arrives.
		if(mylastknowlocation!=null){
			// Coordinates are stored as microdegrees, e.g. latitude 31.2304 becomes 31230400; the
			// int cast truncates any remaining fraction.
			mylocationgeoPoint= new GeoPoint((int) (mylastknowlocation.getLatitude() * 1E6),
					(int) (mylastknowlocation.getLongitude() * 1E6));
			 Log.i("maplovation","最后的定位坐标为："+mylastknowlocation.getLatitude()+"  "+mylastknowlocation.getLongitude());
		}else{
			mylastknowlocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(mylastknowlocation!=null){
				mylocationgeoPoint= new GeoPoint((int) (mylastknowlocation.getLatitude() * 1E6),
						(int) (mylastknowlocation.getLongitude() * 1E6));
			}
		}
		
		//移动点
		locationListener=new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {				
			}
			@Override
			public void onProviderEnabled(String provider) {				
			}
			@Override
			public void onProviderDisabled(String provider) {
			}
			@Override
			public void onLocationChanged(Location location) {
				if(location!=null){
					// Setting mylastknowlocation here lets the my-location button's null check
					// pass after the first live fix.
					mylastknowlocation=location;
					Log.i("maplovation","最新的定位坐标为："+location.getLatitude()+"  "+location.getLongitude());
					mylocationgeoPoint= new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
				}				
			}
		};
		
		// The popup is added hidden and later anchored at the vehicle's GeoPoint through its
		// layout params, with BOTTOM_CENTER putting its bottom edge at that point.
		mapView.addView(mPopupW, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);
		//显示进度条
		mProgressDialogDownload = new ProgressDialog(getParent() != null ? getParent() : this);
		mProgressDialogDownload.setMessage((String) res.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogDownload.setCancelable(true);
		mProgressDialogDownload.show();
		
		
		// onResume, which follows onCreate, calls this again, so the first launch sends two start
		// requests.
		startTimeService();
		carDetailsBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// the details screen reads the device from the pref DeviceID
				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
				Intent intent = new Intent(TrackingActivity.this,
						com.SylaLia.DeviceDetailsActivity.class);
				startActivity(intent);
			}
		});
		
		// 返回按钮
		trackingBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TrackingActivity.this.finish();
			}
		});
		
		//切换地图模式
		changeMapTypeBtn=(ImageView) this.findViewById(R.id.tracking_changeMapTypeBtn);
		//模式切换按钮
		changeMapTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows the mode the next tap returns to: the first tap turns satellite
				// on and shows the map-type icon.
				if(changeMaptype){
					changeMapTypeBtn.setImageResource(R.drawable.satellitemaptype);
				}else{
					changeMapTypeBtn.setImageResource(R.drawable.maptype);	
				}
				changeMaptype=!changeMaptype;
				if(!setSatellite){
					setSatellite=true;
				}else{
					setSatellite=false;
				}
				mapView.setSatellite(setSatellite);
			}
		});
		
		//获取个人定位按钮
		MylocationBtn=(ImageView) this.findViewById(R.id.tracking_getMyLocation);
		MylocationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//开始获取个人定位
				if(mylastknowlocation!=null){
				      Log.i("maplovation", "进入个人定位");
				      Log.i("maplovation", "经度："+mylocationgeoPoint.getLatitudeE6()+"   纬度："+mylocationgeoPoint.getLongitudeE6());
				      // Only the phone marker is added here; earlier vehicle overlays stay on the
				      // map.
				      mapController.animateTo(mylocationgeoPoint);
				      Drawable drawable = getResources().getDrawable(com.peltera.NewGps2013_Google_OBD.R.drawable.mylocation);
				      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				      myoverlay = new CustomItemizedOverlay(context, drawable);
				      myoverlay.removeAll();
				      Bitmap bmOverlay = BitmapFactory.decodeResource(context.getResources(),
				    		  com.peltera.NewGps2013_Google_OBD.R.drawable.mylocation);
				      MyOverlayItem MyOverlayItem = new MyOverlayItem(mylocationgeoPoint, "",
							"", bmOverlay);
				      myoverlay.addOverlay(MyOverlayItem);
				      overlays.add(myoverlay);
				      //停止汽车定位刷新
				      try {
				    	  // Stops vehicle broadcasts from pulling the map back to the car;
				    	  // unregisterReceiver throws IllegalArgumentException when the receiver
				    	  // is not registered, hence the empty catch.
				    	  unregisterReceiver(trackingReceiver);
				      } catch (Exception E) {
					
				      }
				      
				}else{
					Toast.makeText(TrackingActivity.this, R.string.warming_location, Toast.LENGTH_LONG).show();
				}
			
				
			}
		});

		
		//获取汽车定位按钮
		CarlocationBtn=(ImageView) this.findViewById(R.id.tracking_getCarLocation);
		CarlocationBtn.setOnClickListener(new View.OnClickListener() {  
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
					// Removes every overlay, including the phone marker and route lines, before
					// the latest vehicle fix is redrawn.
					mapView.getOverlays().clear();// 清除所有标志物
				// Mirrors UIChangedHandler but leaves the progress dialog alone; before any
				// broadcast trackingMod is the model built in onCreate, and any exception from its
				// fields is caught below.
				try {
					/*** 显示状态图标 **/
					IconId = caseData.returnTrackingIconInt(TrackingActivity.this, "icon", "status",
							trackingMod.icon, 1);
					Drawable drawable = getResources().getDrawable(IconId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					overlay = new CustomItemizedOverlay(TrackingActivity.this,
							drawable);
					Bitmap bmOverlay = BitmapFactory.decodeResource(
							getResources(), IconId);
					if (state == 0) {
						latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
						longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);
						if (geoPoint == null) {
							overlays.clear();
							geoPoint = new GeoPoint(latitude, longitude);
							if(mPopupW !=null){
								mPopupW.setVisibility(View.GONE);
							}
							// The popup is anchored at the vehicle point with a 25-pixel upward
							// offset: y starts at 0 and ends at -25.
							MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW.getLayoutParams();
							geoLp.x=0;
							geoLp.y=0;
							geoLp.point=geoPoint;
							geoLp.y -=25;
							// setView fills the popup texts and also starts the SQLite save of
							// trackingMod.
							setView();
							mapView.updateViewLayout(mPopupW, geoLp);
							mPopupW.setVisibility(View.VISIBLE);
							mapController.animateTo(geoPoint);
							MyOverlayItem MyOverlayItem = new MyOverlayItem(geoPoint, "",
									"", bmOverlay);
							overlay.addOverlay(MyOverlayItem);
							overlays.add(overlay);
							geoPointList.add(geoPoint);
							geoPoint = null;
						}
						size = geoPointList.size();
						if (size >= 2) {
							for (int i = 1; i < size; i++) {
								overlays.add(new LineOverlay(geoPointList.get(i - 1),
										geoPointList.get(i)));
							}
						}
					} else {
						// The state code is turned into a message, and the service is stopped so
						// no further broadcasts arrive.
						toastStr = caseData.returnStr(TrackingActivity.this,"state", state);
						Toast.makeText(TrackingActivity.this, toastStr, 5000).show();
						stopService(timerService);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// the receiver registered before, by onResume or an earlier tap, goes first
				try {
					unregisterReceiver(trackingReceiver);
				} catch (Exception e) {
				}
				// 广播 BroadcastReceiver实例化
				trackingReceiver = new TrackingReceiver();
				IntentFilter intentfilter = new IntentFilter();
				intentfilter
						.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
				registerReceiver(trackingReceiver, intentfilter);
			
			}
		});
		
	}
	

	/**
	 * Required by MapActivity; false reports that no route information is shown.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Must run after setContentView and after mPopupW is inflated, because it reads views from
	 * both.
	 */
	private void getView() {
		trackingLocationAddressTxt = (TextView) findViewById(R.id.trackingLocationAddress);
		trackingTitleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		trackingTitleTxt.setText(R.string.app_tracking);
		trackingTitleTxt.setVisibility(View.VISIBLE);
		popDeviceName = (TextView) mPopupW.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());
		popLocationTime = (TextView) mPopupW.findViewById(R.id.popcarstatus_time);
		popSpeed = (TextView) mPopupW.findViewById(R.id.popcarstatus_speed);
		carDetailsBtn = (ImageView) mPopupW.findViewById(R.id.maploc_popcarstatus_btn);
		trackingBackBtn =(ImageView)findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);
		
		//找到这两个按钮
		MylocationBtn=(ImageView) this.findViewById(R.id.tracking_getMyLocation);
		CarlocationBtn=(ImageView) this.findViewById(R.id.tracking_getCarLocation);
	}

	/**
	 * 单击每辆车图标后的弹出窗口数值
	 */
	private void setView() {
		// addressStr comes from AsyncGetTrackingAdress, which may still be running, so this may
		// show the previous address until its onPostExecute sets the new one.
		trackingLocationAddressTxt.setText(addressStr);
		popLocationTime.setText(trackingMod.deviceUtcDate.trim());
				popSpeed.setText(res.getString(R.string.popcarstatus_speed)
						+ trackingMod.speed + res.getString(R.string.app_unit));

		// Saves the fix in the background each time a vehicle point is placed.
		new AsyncSQL().execute(0);
	}
	
	
	//***************定位
	private void getLocation(){
		// Sets locationManager and provider, which onCreate and onResume use right after.
		locationManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		//*******设置定位的方式
		Criteria criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		
		//根据条件，获取最好的定位方式
		provider=locationManager.getBestProvider(criteria, true);
		// with every provider off the best of all is taken, whose updates come once it is on
		if (provider == null) provider=locationManager.getBestProvider(criteria, false);

	}
	
	
	//更新位置
		private void updateToNewLocation(Location location){
			// Converts to microdegrees like the rest of the class and stores the result in
			// myLocationPoint, which the map handlers do not read.
			if(location!=null){
				myLocationPoint=new GeoPoint((int)(location.getLatitude()*1000000),(int)(location.getLongitude()*1000000));
				Log.i("LocationPoint",location.getLatitude()+"<=====>"+location.getLongitude());
			}		
		}
		
		
	
	/**
	 * The result travels through the addressStr field, not the return value; on an exception
	 * addressStr keeps its previous text.
	 */
	class AsyncGetTrackingAdress extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
					getAddress.getAddressData(TrackingActivity.this,
							trackingMod.latitude,
							trackingMod.longitude, LanguageStr);
					addressStr = getAddress.returnAddress();
			 	} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the view can be updated here.
			trackingLocationAddressTxt.setText(addressStr);
			super.onPostExecute(result);
		}
	}

	/**
	 * Insert-or-update: a count of 0 for this user string and device ID inserts a row, otherwise
	 * that row is updated, keeping one row per user and device.
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				if (trackingSQLiteDAL.selTrackingByIDRInt(
						TrackingActivity.this, userStr, appData.getDeviceID()) == 0) {
					trackingSQLiteDAL.addTracking(TrackingActivity.this,
							trackingMod, appData.getDeviceID(), userStr);
				} else {
					trackingSQLiteDAL.updateTrackingByID(
							TrackingActivity.this, trackingMod, userStr,
							appData.getDeviceID());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	
	// 路线的录线
		class LineOverlay extends Overlay {
			private GeoPoint Begin;
			private GeoPoint End;
			// 构造函数
			public LineOverlay() {
			}
			public LineOverlay(GeoPoint _Begin, GeoPoint _End) {
				super();
				this.Begin = _Begin;
				this.End = _End;
			}
			// 这个函数，每当有东西被draw，就会被调用
			public void draw(Canvas canvas, MapView mapview, boolean shadow) {
				super.draw(canvas, mapview, shadow);

				// Paint画笔的意思
				Paint mPaint = new Paint();
				mPaint.setColor(Color.GREEN);// 定义了画笔的颜色
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Stroke width is in pixels, so the line stays 6 pixels wide at any zoom.
				mPaint.setStrokeWidth(6);

				Point BeginPoint = new Point();
				Point EndPoint = new Point();
				Path path = new Path();// 路线
				// 将制定点的坐标转化成屏幕上的坐标。
				projection.toPixels(this.Begin, BeginPoint);
				projection.toPixels(this.End, EndPoint);
				// 然后就是路线的绘制
				path.moveTo(EndPoint.x, EndPoint.y);// 路线开始移动
				path.lineTo(BeginPoint.x, BeginPoint.y);// 移动到什么坐标

				// 画出来
				canvas.drawPath(path, mPaint);
			}
		}
	
	public class TrackingReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the tracking action is handled, and it must match the action the filters
			// register.
			if (intent
					.getAction()
					.equals("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking")) {
				// Defaults to 2002 when the broadcast carries no state, which sends the handler
				// down the message path.
				state = intent.getIntExtra("state", 2002);
				bundle = intent.getExtras();
				trackingMod = (TrackingModel) bundle.getSerializable("TrackingMod");
				Log.e("trackingMod",trackingMod+"");
				// The address lookup runs in parallel with the handler, so setView may see the
				// older address.
				new AsyncGetTrackingAdress().execute(0);
				// The UI work is posted to the handler created in onCreate on the main thread,
				// where handleMessage runs.
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
			}
		}

	}

	class UIChangedHandler extends Handler {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			try {
				/*** 显示状态图标 **/
				IconId = caseData.returnTrackingIconInt(TrackingActivity.this, "icon", "status",
						trackingMod.icon, 1);
				Drawable drawable = getResources().getDrawable(IconId);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				overlay = new CustomItemizedOverlay(TrackingActivity.this,
						drawable);
				Bitmap bmOverlay = BitmapFactory.decodeResource(
						getResources(), IconId);
				if (state == 0) {
					latitude = (int) (Double.parseDouble(trackingMod.latitude) * 1E6);
					longitude = (int) (Double.parseDouble(trackingMod.longitude) * 1E6);
					if (geoPoint == null) {
						// Clearing first means each update shows only the latest marker plus the
						// full route rebuilt from geoPointList.
						overlays.clear();
						geoPoint = new GeoPoint(latitude, longitude);
						if(mPopupW !=null){
							mPopupW.setVisibility(View.GONE);
						}
						MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW.getLayoutParams();
						geoLp.x=0;
						geoLp.y=0;
						geoLp.point=geoPoint;
						geoLp.y -=25;
						setView();
						mapView.updateViewLayout(mPopupW, geoLp);
						mPopupW.setVisibility(View.VISIBLE);
						mapController.animateTo(geoPoint);
						MyOverlayItem MyOverlayItem = new MyOverlayItem(geoPoint, "",
								"", bmOverlay);
						overlay.addOverlay(MyOverlayItem);
						overlays.add(overlay);
						geoPointList.add(geoPoint);
						geoPoint = null;
					}
					size = geoPointList.size();
					if (size >= 2) {
						for (int i = 1; i < size; i++) {
							overlays.add(new LineOverlay(geoPointList.get(i - 1),
									geoPointList.get(i)));
						}
					}
					// The dialog is dismissed after the first successful placement; later dismiss
					// calls do nothing visible.
					mProgressDialogDownload.dismiss();
				} else {
					toastStr = caseData.returnStr(TrackingActivity.this,"state", state);
					Toast.makeText(TrackingActivity.this, toastStr, 5000).show();
					stopService(timerService);
					mProgressDialogDownload.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Dismissing here too keeps the spinner from staying up when a field fails to
				// parse.
				mProgressDialogDownload.dismiss();
			}
		}
	}

	
	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		// setPackage limits the action intent to services in this app, which newer Android
		// versions require when starting a service from an action.
		timerService = new Intent(
				"com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking").setPackage(getPackageName());
		startService(timerService);
	}
	
	
	
	@Override
	protected void onResume() {
		startTimeService();
		
		// Requests updates at most every 3000 ms or every 1 m of movement, paired with
		// removeUpdates in onPause.
		locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
		
		// 广播 BroadcastReceiver实例化
		trackingReceiver = new TrackingReceiver();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		registerReceiver(trackingReceiver, intentfilter);
		
		System.out.println("TrackingActivity --->onResume");
		super.onResume();
	}


	
	@Override
	protected void onPause() {
		// 停止汽车定位刷新
		try {
			// The my-location button may already have unregistered it, so the exception is
			// ignored.
			unregisterReceiver(trackingReceiver);
		} catch (Exception E) {
				
		}//停止个人定位刷新
		locationManager.removeUpdates(locationListener);
		
		
		// Stopping the service on pause keeps tracking broadcasts limited to the time the screen
		// is in front.
		if (timerService != null) {
			stopService(timerService);
		}
		System.out.println("TrackingActivity --->onPause");
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		Log.i("TrackingActivity.onDestroy", "In");
		// A second stop request is harmless if onPause already stopped the service.
		if (timerService != null) {
			stopService(timerService);
		}
		super.onDestroy();
	}
	
}
