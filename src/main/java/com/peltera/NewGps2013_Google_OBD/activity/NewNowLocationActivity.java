/*
 * Shows a tracked device's latest position on a Google map, with an address line, a popup of time
 * and speed, and a green trail of past positions. A background service is started with the
 * tracking action, and its broadcasts reach TrackingReceiver. The receiver stores the state and
 * TrackingModel in fields, starts an address lookup and posts to UIChangedHandler on the UI
 * thread. The handler redraws the marker, popup and trail from geoPointList and, through setView,
 * saves the model to SQLite. The service, the receiver and phone location updates run between
 * onResume and onPause, and a toggle button swaps the device view for the phone's own position.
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
import android.graphics.Paint.Style;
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

public class NewNowLocationActivity extends MapActivity
{	
	
	private Context context;
	private MapView mapView;
	private GeoPoint geoPoint;
	private MapController mapController;
	private GeoPoint myLocationPoint;
	private Projection projection;	
	
	private ImageView locationBtn;//单车定位	
	private ImageView CarlocationBtn;//车辆定位
	private ImageView MylocationBtn;//个人定位
	private ImageView carDetailsBtn,changeMapTypeBtn;
	
	private View mPopupW;
	private TextView popDeviceName,popLocationTime,popSpeed;
	
	/**
	 * Latest model from a tracking broadcast, replaced on each one. The handler, the address task,
	 * setView, the SQLite task and the location buttons all read whichever broadcast came last.
	 */
	private TrackingModel trackingMod;
	private TrackingReceiver trackingReceiver;
	private TrackingSQLiteDAL trackingSQLiteDAL;
	private GetAddressDAL getAddress;//获取数据工具类

	private CaseData caseData;
	private Resources res;//string.xml的对像
	private AppData appData;//全局变量
	private Bundle bundle;
	private ProgressDialog mProgressDialogDownload;
	private Handler UIChangedHandler;//UI改变事务工具变量
	/**
	 * state comes from each broadcast: 0 means a usable position, and any other value becomes a
	 * message text and stops the service. IconId holds the drawable resource chosen for the
	 * device.
	 */
	private int state,IconId;//activity数据变量
	private String toastStr,userStr;//activity数据变量
	private String LanguageStr;
	/**
	 * Every position accepted while state was 0, in arrival order. Each redraw links neighbours
	 * with LineOverlay, so n points give n-1 segments.
	 */
	private List<GeoPoint> geoPointList;
	private int size;
	private int latitude,longitude;
	
	private LocationManager locationManager;
	private String provider;
	private Location mylastknowlocation;
	private LocationListener locationListener;
	/**
	 * Phone position in microdegrees, set from the last known fix in onCreate and refreshed by
	 * locationListener. It stays null while no provider has a fix.
	 */
	private GeoPoint mylocationgeoPoint;
	private List<Overlay> overlays;
	private Drawable marker;
	private TextView trackingLocationAddressTxt;//车辆地址
	private String addressStr;
	
	private ImageView trackingBackBtn;//返回按钮
	private TextView trackingTitleTxt;//标题
	
	private Intent timerService;
	private CustomItemizedOverlay overlay,myoverlay;
	
	private  SharedPreferences globalvariablesp;
	
	/**
	 * getManLocation is true while the phone's own position is shown instead of the device.
	 */
	private boolean setSatellite=false,changeMaptype=false,getManLocation=false;
	private String timeZoneStr;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newnowlocation);
		
		globalvariablesp=getSharedPreferences("globalvariable", MODE_PRIVATE);
		appData = (AppData) getApplicationContext();
		caseData = new CaseData();
		context=NewNowLocationActivity.this;
		geoPointList = new ArrayList<GeoPoint>();
		trackingMod = new TrackingModel();
		trackingSQLiteDAL = new TrackingSQLiteDAL();
		getAddress = new GetAddressDAL();
		// mPopupW must be inflated before getView runs below, because getView looks up the popup's
		// name, time, speed and details-button views inside it.
		mPopupW = LayoutInflater.from(this).inflate(R.layout.popwindowlayout_basic, null);
		
		// Key for the SQLite tracking row: the device ID as text followed by the login type.
		userStr=String.valueOf(appData.getDeviceID())+appData.getLoginType();
		//resources对像获取
		res=getResources();
		//获取系统语言类型
		LanguageStr=Locale.getDefault().getLanguage();
		// Only Chinese and English are widened to a region tag for the address lookup; any other
		// code, such as fr, is passed on unchanged.
		if(LanguageStr.equals("zh"))
		{
			LanguageStr="zh-CN";
		}else if(LanguageStr.equals("en"))
		{
			LanguageStr="en-US";
		}
		//获取控件
		getView();
		//获取地图视图
		mapView=(MapView) findViewById(R.id.trackingMapview_google);
		//获取UI修改事务对像
		UIChangedHandler=new UIChangedHandler();
		//启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		//获取控制器
		mapController=mapView.getController();
		//获取图层
		overlays=mapView.getOverlays();
		//获取Projection
		projection=mapView.getProjection();		
		//设置初始显示级别
		mapController.setZoom(15);
		//获取位置提供器
		getLocation();
		//利用provider坐标
		mylastknowlocation=locationManager.getLastKnownLocation(provider);
		// Tries the best provider's cached fix first and falls back to the network provider's.
		// When both are null, the phone position stays unset until onLocationChanged fires.
		if(mylastknowlocation!=null)
		{

			// GeoPoint takes microdegrees, so a latitude of 31.2304 becomes 31230400; the int cast
			// drops anything past six decimals.
			mylocationgeoPoint=new GeoPoint((int)(mylastknowlocation.getLatitude()*1E6), 
					                        (int)(mylastknowlocation.getLongitude()*1E6));
			Log.i("maplovation", "最后的定位坐标为："+mylastknowlocation.getLatitude()+"  "+mylastknowlocation.getLongitude());
		}else{
			//利用NETWORK_PROVIDET获定位坐标
			mylastknowlocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    if(mylastknowlocation!=null)
		    {mylocationgeoPoint=new GeoPoint((int)(mylastknowlocation.getLatitude()*1E6), 
				                         (int)(mylastknowlocation.getLongitude()*1E6));
		    }
		}
		
		//重新定位坐标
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
			//当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
			@Override
			public void onLocationChanged(Location location) {
				// Registered in onResume with a 3 s and 1 m minimum and removed in onPause. It
				// only stores the point; the map moves to it when the location button is pressed.
				if(location!=null)
				{   mylastknowlocation=location;
					Log.i("maplovation", "最新的定位坐标为："+location.getLatitude()+"  "+location.getLongitude());
					mylocationgeoPoint=new GeoPoint((int)(location.getLatitude()*1E6), 
					                                (int)(location.getLongitude()*1E6));
				}
			}
		};		

		// The popup is attached once, with no map point, and kept hidden. The handler gives it a
		// point and shows it on the first valid position.
		mapView.addView(mPopupW, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);
		
		// Stays up until the handler's first message; every branch of handleMessage, the catch
		// included, dismisses it.
		mProgressDialogDownload = new ProgressDialog(this);  
		mProgressDialogDownload.setMessage((String) res.getText(R.string.app_dialog_downloading));
		mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		mProgressDialogDownload.setCancelable(true); 
       mProgressDialogDownload.show();

		startTimeService();

		// The button lives inside the popup, so it can be pressed only after a valid position has
		// made the popup visible.
		carDetailsBtn.setOnClickListener(new OnClickListener() {			
 			public void onClick(View v) {				
 				// the details screen reads the device from the pref DeviceID
 				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
 				Intent intent = new Intent(NewNowLocationActivity.this,
 						com.SylaLia.DeviceDetailsActivity.class);
				startActivity(intent);				
			}
		});
		
		trackingBackBtn.setOnClickListener(new OnClickListener() {
			
			//响应返回按钮事务
			public void onClick(View v) {
				 finish();
			}
		});


		
		//地图类型更新
		changeMapTypeBtn=(ImageView)findViewById(R.id.tracking_changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The icon is set from the old value before the flip. On the first press
				// changeMaptype is false, so the maptype icon appears while the map turns to
				// satellite; the next press reverses both.
				if(changeMaptype)
				{changeMapTypeBtn.setImageResource(R.drawable.satellitemaptype);
				}
				else{changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype=!changeMaptype;
				
				if(!setSatellite)
				{
				setSatellite=true;
				}else
				{
				setSatellite=false;
				}
				mapView.setSatellite(setSatellite);
			}
		});
		
		//自己	
		MylocationBtn=(ImageView)findViewById(R.id.tracking_getMyLocation);
		// This button and the car button are hidden here; the visible locationBtn toggle repeats
		// their two actions.
		MylocationBtn.setVisibility(View.GONE);
		MylocationBtn.setOnClickListener(
				new OnClickListener(){
										
				public void onClick(View v){
					// The marker is added on top of whatever overlays are already on the map,
					// without clearing them.
					if(mylastknowlocation!=null)
						{
						  Log.i("maplovation", "进入个人定位");
						  Log.i("maplovation", "经度："+mylocationgeoPoint.getLatitudeE6()+"   纬度："+mylocationgeoPoint.getLongitudeE6());
						  mapController.animateTo(mylocationgeoPoint);
						  
						  Drawable myDrawable = getResources().getDrawable(R.drawable.mylocation); 
						  //确定图标显示边界
						  myDrawable.setBounds(0, 
								               0, 
								               myDrawable.getIntrinsicWidth(), 
								               myDrawable.getIntrinsicHeight());
						  
						  myoverlay=new CustomItemizedOverlay(context, myDrawable);
						  
						  myoverlay.removeAll();
						  Bitmap bitMap;
						  // 获取个人定位图片
						   bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation);
						   MyOverlayItem myoverlayItem=new MyOverlayItem(mylocationgeoPoint, "", "", bitMap);
						   myoverlay.addOverlay(myoverlayItem);
						   overlays.add(myoverlay);
						   // Stops tracking broadcasts so incoming device positions do not clear
						   // the map and drop the phone marker. unregisterReceiver throws when
						   // nothing is registered, and the empty catch absorbs that.
						   try
						   {unregisterReceiver(trackingReceiver);
							}
						   catch(Exception e)
						   { 	}
						   
						}else
						{
						Toast.makeText(NewNowLocationActivity.this, R.string.warming_location, 3000).show();	
						}
				
				}
				});
		
		//车辆
		CarlocationBtn=(ImageView)findViewById(R.id.tracking_getCarLocation);
		CarlocationBtn.setVisibility(View.GONE);
		CarlocationBtn.setOnClickListener(new OnClickListener()
		{	
 				// Redraws the device from the last stored trackingMod without waiting for a
 				// broadcast, then registers a fresh receiver so live updates resume.
 				public void onClick(View v) {
 					//移除所有图层					
 					mapView.getOverlays().clear();
					try {
						IconId = caseData.returnTrackingIconInt(
								NewNowLocationActivity.this, "icon", "status",
								trackingMod.icon, 1);// 取设备图标ICON

					Drawable marker = getResources().getDrawable(IconId);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
							.getIntrinsicHeight());// 确定图标显示边界

					// 带图标的图层类初始化
					overlay = new CustomItemizedOverlay(NewNowLocationActivity.this,
							marker);
					// Bitmap类初始化图片参数
					Bitmap bitMap;
					// 获取设备图片ID
					bitMap = BitmapFactory.decodeResource(getResources(),
							IconId);

					if (state == 0) {

						latitude = (int) (Double
								.parseDouble(trackingMod.latitude) * 1E6);
						longitude = (int) (Double
								.parseDouble(trackingMod.longitude) * 1E6);

						// geoPoint is set back to null at the end of this block, so the block runs
						// on every call.
						if (geoPoint == null) {
							// 移除所有图层
							overlays.clear();

							geoPoint = new GeoPoint(latitude, longitude);
							// 当前窗口状态隐藏

							if (mPopupW != null) {
								mPopupW.setVisibility(View.GONE);
							}

							MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopupW
									.getLayoutParams();
							geoLP.x = 0;
							geoLP.y = 0;
							geoLP.point = geoPoint;
							// A y offset of -25 pixels lifts the popup above its anchor point so
							// it does not cover the marker.
							geoLP.y -= 25;
							setView();
							mapView.updateViewLayout(mPopupW, geoLP);
							mPopupW.setVisibility(View.VISIBLE);
							mapController.animateTo(geoPoint);

							// 跳转到设备当前的位置
							MyOverlayItem overlayItem = new MyOverlayItem(
									geoPoint, "", "", bitMap);
							// MyOverlayItem自定的ITEMS图像替换原图层的图片
							overlay.addOverlay(overlayItem);

							overlays.add(overlay);

							geoPointList.add(geoPoint);
							geoPoint = null;
						}

						// Overlays were cleared above, so the whole trail is rebuilt each time;
						// with three stored points this adds segments 0-1 and 1-2.
						size = geoPointList.size();
						if (size >= 2) {
							for (int i = 1; i < size; i++) {
								// 划线
								overlays.add(new LineOverlay(geoPointList
										.get(i - 1), geoPointList.get(i)));
								
							}
						}

					} else {
						toastStr = caseData.returnStr(NewNowLocationActivity.this,
								"state", state);
						Toast.makeText(NewNowLocationActivity.this, toastStr, 5000)
								.show();
						stopService(timerService);			
					}
					
 					} catch (Exception e) {
 						e.printStackTrace();

 					}
				// the receiver registered before, by onResume or an earlier press, goes first
				try
				{unregisterReceiver(trackingReceiver);
				}
				catch(Exception e)
				{ }
				// A new receiver object is made each time, so the field always names the one
				// registered last, which onPause unregisters.
				trackingReceiver=new TrackingReceiver();
 				
 				//新建一个IntentFilter
 				IntentFilter filter=new IntentFilter();
 				filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
 				//注册Receiver到系统
 				registerReceiver(trackingReceiver,filter);
 				
 			}
 		});
		
		
		locationBtn=(ImageView)findViewById(R.id.tracking_getLocation);
		
		locationBtn.setOnClickListener(new OnClickListener() {
			
			//切换个人定位与车辆定位
			public void onClick(View v) {
				
				// The icon is chosen before the flip, so it shows the mode the next press leads
				// to. Entering phone mode sets the car icon, and entering device mode sets the man
				// icon.
				if(getManLocation)
				{locationBtn.setImageResource(R.drawable.manlocation);
				}
				else{locationBtn.setImageResource(R.drawable.carlocation);
				}
				getManLocation=!getManLocation;
				
				// Phone mode: centre on the phone, add its marker and stop device broadcasts until
				// the next toggle or onResume.
				if(getManLocation)
				{
				if(mylastknowlocation!=null)
				{
				  Log.i("maplovation", "进入个人定位");
				  Log.i("maplovation", "经度："+mylocationgeoPoint.getLatitudeE6()+"   纬度："+mylocationgeoPoint.getLongitudeE6());
				  mapController.animateTo(mylocationgeoPoint);					  
				  Drawable myDrawable = getResources().getDrawable(R.drawable.manlocation); 
				  //确定图标显示边界
				  myDrawable.setBounds(0, 
						               0, 
						               myDrawable.getIntrinsicWidth(), 
						               myDrawable.getIntrinsicHeight());					  
				  myoverlay=new CustomItemizedOverlay(context, myDrawable);					  
				  myoverlay.removeAll();
				  Bitmap bitMap;
				  // 获取个人定位图片
				   bitMap = BitmapFactory.decodeResource(context.getResources(), R.drawable.manlocation);
				   MyOverlayItem myoverlayItem=new MyOverlayItem(mylocationgeoPoint, "", "", bitMap);
				   myoverlay.addOverlay(myoverlayItem);
				   overlays.add(myoverlay);
				   try
				   {unregisterReceiver(trackingReceiver);
					}
				   catch(Exception e)
				   { }
				   
				}else
				{
				Toast.makeText(NewNowLocationActivity.this, R.string.warming_location, 3000).show();	
				}
				}
				
				else{
					// Device mode: clear every overlay, the phone marker included, then redraw the
					// last device position and trail from stored fields.
					mapView.getOverlays().clear();
					try {
						// This path asks CaseData.returnIconInt for the icon, where the broadcast
						// handler asks returnTrackingIconInt.
						IconId = caseData.returnIconInt(
								NewNowLocationActivity.this, "icon", "status",
								trackingMod.icon, 1);// 取设备图标ICON

					Drawable marker = getResources().getDrawable(IconId);
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
							.getIntrinsicHeight());// 确定图标显示边界

					// 带图标的图层类初始化
					overlay = new CustomItemizedOverlay(NewNowLocationActivity.this,
							marker);
					// Bitmap类初始化图片参数
					Bitmap bitMap;
					// 获取设备图片ID
					bitMap = BitmapFactory.decodeResource(getResources(),
							IconId);

					if (state == 0) {

						latitude = (int) (Double
								.parseDouble(trackingMod.latitude) * 1E6);
						longitude = (int) (Double
								.parseDouble(trackingMod.longitude) * 1E6);

						if (geoPoint == null) {
							// 移除所有图层
							overlays.clear();

							geoPoint = new GeoPoint(latitude, longitude);
							// 当前窗口状态隐藏

							if (mPopupW != null) {
								mPopupW.setVisibility(View.GONE);
							}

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

							// 跳转到设备当前的位置
							MyOverlayItem overlayItem = new MyOverlayItem(
									geoPoint, "", "", bitMap);
							// MyOverlayItem自定的ITEMS图像替换原图层的图片
							overlay.addOverlay(overlayItem);

							overlays.add(overlay);

							geoPointList.add(geoPoint);
							geoPoint = null;
						}
						
						size = geoPointList.size();
						if (size >= 2) {
							for (int i = 1; i < size; i++) {
								// 划线
								overlays.add(new LineOverlay(geoPointList
										.get(i - 1), geoPointList.get(i)));
																
							}
						}
					}
					else{
						toastStr = caseData.returnStr(NewNowLocationActivity.this,
								"state", state);
						Toast.makeText(NewNowLocationActivity.this, toastStr, 5000)
								.show();
						stopService(timerService);			
					}
					
						}catch (Exception e) {
	 						e.printStackTrace();	 					
	 					}// try end					
					
					/* 设备定位*/ 				
			 				// the receiver registered before goes first
			 				try
			 				{unregisterReceiver(trackingReceiver);
			 				}
			 				catch(Exception e)
			 				{ }
			 				//新建一个BroadcastReceiver对象
			 				trackingReceiver=new TrackingReceiver();
			 				
			 				//新建一个IntentFilter
			 				IntentFilter filter=new IntentFilter();
			 				filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
			 				//注册Receiver到系统
			 				registerReceiver(trackingReceiver,filter);				 		
					
				}
			}
		});
		
		
	}
	
	/**
	 * Draws one green segment, 6 pixels wide, between two stored positions. Each draw converts
	 * them to screen pixels through the activity's projection field.
	 */
	class LineOverlay extends Overlay
	{
		private GeoPoint Begin, End;

		public LineOverlay() {
			super();
		}

		public LineOverlay(GeoPoint start, GeoPoint end) {
			super();
			this.Begin = start;
			this.End = end;
		}

		@Override
		public void draw(Canvas canvas, MapView map, boolean shadow) {
			// 画线
			super.draw(canvas, map, shadow);
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);// 画笔颜色
			paint.setStyle(Style.FILL_AND_STROKE);// 画笔风格,空心或实心
			paint.setStrokeWidth(6.0F);// 画笔粗细

			Point start = new Point();
			Point end = new Point();

			// 路径
			Path path = new Path();

			// 将坐标转换成屏幕像素点
			projection.toPixels(Begin, start);
			projection.toPixels(End, end);
			path.moveTo(end.x, end.y);// 设置起始位置
			path.lineTo(start.x, start.y);// 设置结束位置
			canvas.drawPath(path, paint);
		}

	}
	
	//不断更新设备位置
	public class TrackingReceiver extends BroadcastReceiver
	{
		/**
		 * Runs on the main thread for each tracking broadcast while registered. It only stores
		 * data and hands off: the address lookup goes to a background task and the drawing to
		 * UIChangedHandler.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{				
			if(intent.getAction().equals("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking"))
			{
				// A missing state extra reads as 2002, which is non-zero, so the handler takes its
				// error branch.
				state=intent.getIntExtra("state", 2002);
				bundle=intent.getExtras();
				trackingMod=(TrackingModel) bundle.getSerializable("TrackingMod");
				Log.e("trackingMod", ""+trackingMod);
				// The lookup runs alongside the handler. setView first shows the address left from
				// the previous lookup, and onPostExecute replaces it when this one finishes.
				new AsyncGetTrackingAdress().execute(0);
				//发从消息给hander
				Message msg=UIChangedHandler.obtainMessage();
				// An empty message is enough, because the handler reads state and trackingMod from
				// the activity's fields.
				UIChangedHandler.sendMessage(msg);
			}
		}
	}
	
	class AsyncGetTrackingAdress extends AsyncTask<Integer, Integer, String>
	{

		//异步多线程加载地址
		@Override
		protected String doInBackground(Integer... params) {
			// Olat and Olng are used whenever either is non-empty; latitude and longitude are used
			// only when both are empty strings. The result comes back through the shared
			// getAddress helper into addressStr.
			try
			{			  
				//Olat、Olng为空时使用latitude、longitude
				if(trackingMod.Olat.equals("") && trackingMod.Olng.equals(""))
				{
					//执行获取位置工具类
					getAddress.getAddressData(NewNowLocationActivity.this, trackingMod.latitude, trackingMod.longitude, LanguageStr);
					addressStr=getAddress.returnAddress();					
					
				}else
				{
					//使用Olat、Olng
					getAddress.getAddressData(NewNowLocationActivity.this, trackingMod.Olat, trackingMod.Olng, LanguageStr);
					addressStr=getAddress.returnAddress();
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
				// the last position's address is not this one's
				addressStr="";
			}
			return null;
		}
		/**
		 * Runs on the UI thread, so it may set the text view. The address travels in addressStr,
		 * not in result, which doInBackground returns as null.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			//改变UI地址信息
			trackingLocationAddressTxt.setText(addressStr);
			
			super.onPostExecute(result);
		}
		
	}
	
	//UI修改事务工具
	class UIChangedHandler extends Handler
	{
		/**
		 * Created in onCreate on the main thread, so each message is handled there and may touch
		 * views. It rebuilds the device marker, popup and trail from the latest trackingMod.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The icon, marker and bitmap are built before state is checked, so a failure here
				// lands in the catch, which still dismisses the dialog.
				IconId=	caseData.returnTrackingIconInt(NewNowLocationActivity.this, "icon", "status", trackingMod.icon, 1);//取设备图标ICON
				
				Drawable marker=getResources().getDrawable(IconId);//取图标资源
				 marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());//确定图标显示边界
				 
				 //带图标的图层类初始化
				 overlay=new CustomItemizedOverlay(NewNowLocationActivity.this, marker);
				 //Bitmap类初始化图片参数
				 Bitmap bitMap;
				 //获取设备图片ID
				 bitMap=BitmapFactory.decodeResource(getResources(), IconId);
				 
				
				if(state==0)//状态
				{
					
					// Coordinates arrive as decimal strings. A non-numeric value throws
					// NumberFormatException and skips straight to the catch.
					latitude=(int) (Double.parseDouble(trackingMod.latitude)*1E6);//纬度
					longitude=(int) (Double.parseDouble(trackingMod.longitude)*1E6);//经度
					
					if(geoPoint==null)
					{
						//移除所有图层
						overlays.clear();
						
						geoPoint=new GeoPoint(latitude, longitude);
						//当前窗口状态隐藏

						
						if(mPopupW!=null)
						{
							mPopupW.setVisibility(View.GONE);
						}
						
						MapView.LayoutParams geoLP=(MapView.LayoutParams) mPopupW.getLayoutParams();
						geoLP.x=0;
						geoLP.y=0;
						geoLP.point=geoPoint;
						geoLP.y -=25;
						// Fills the popup and the address text, and starts the SQLite save for
						// this position.
						setView();
						mapView.updateViewLayout(mPopupW, geoLP);
						mPopupW.setVisibility(View.VISIBLE);						
						mapController.animateTo(geoPoint);
						
						//跳转到设备当前的位置
						MyOverlayItem overlayItem = new MyOverlayItem(geoPoint, "","" , bitMap);
						//MyOverlayItem自定的ITEMS图像替换原图层的图片
						overlay.addOverlay(overlayItem);
						
						overlays.add(overlay);
						
						geoPointList.add(geoPoint);
						geoPoint=null;
					}
					
					// When the saved Model preference is 112, no trail is drawn; overlays were
					// cleared above, so only the current marker stays.
					if(globalvariablesp.getInt("Model", 0)!=112)
					{
					size = geoPointList.size();
					if (size >= 2) {
						for (int i = 1; i < size; i++) {
							// 划线
							overlays.add(new LineOverlay(geoPointList.get(i - 1), geoPointList.get(i)));
						}
					}
					}
					//关闭对话框
					NewNowLocationActivity.this.mProgressDialogDownload.dismiss();
				}
				else//终止后台服务
				{
					toastStr=caseData.returnStr(NewNowLocationActivity.this, "state", state);
					Toast.makeText(NewNowLocationActivity.this, toastStr, 5000).show();
					// Stopping the service ends broadcasts until onResume starts it again.
					stopService(timerService);
					
					//关闭对话框
					NewNowLocationActivity.this.mProgressDialogDownload.dismiss();			
				}
							
			}catch (Exception e) {
				// Any failure, such as a null trackingMod or bad coordinates, still closes the
				// dialog.
				e.printStackTrace();
				
				//关闭对话框
				NewNowLocationActivity.this.mProgressDialogDownload.dismiss();
			}	
		}
		
	}
	
	/**
	 * Saves trackingMod for this user key and device off the UI thread. It inserts a row when the
	 * count lookup returns 0 and otherwise updates the existing one; failures are only printed.
	 */
	class AsyncSQL extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Integer... params) {
			try
			{
				if(trackingSQLiteDAL.selTrackingByIDRInt(NewNowLocationActivity.this, userStr,appData.getDeviceID())==0)
				{	
					trackingSQLiteDAL.addTracking(NewNowLocationActivity.this, trackingMod, appData.getDeviceID(),userStr);
				}else
				{
					trackingSQLiteDAL.updateTrackingByID(NewNowLocationActivity.this, trackingMod, userStr,appData.getDeviceID());
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			return null;
		}
		
	}
	
	/**
	 * Reads addressStr and trackingMod as they stand, trims the device time, and builds the speed
	 * text as label, then speed, then unit.
	 */
	private void setView()
	{
	//显示地址
	trackingLocationAddressTxt.setText(addressStr);
	//显示GPS时间
	popLocationTime.setText(trackingMod.deviceUtcDate.trim());
	//显示速度
	popSpeed.setText(res.getString(R.string.popcarstatus_speed)+trackingMod.speed+res.getString(R.string.app_unit));
	//执行SQLite同步
	new AsyncSQL().execute(0);	
	}
	
	/**
	 * Binds the title bar, the address view and the popup views. The device name is set once here
	 * from AppData, and later broadcasts do not refresh it.
	 */
	private void getView()
	{
		trackingLocationAddressTxt=(TextView)findViewById(R.id.trackingLocationAddress);
		//显示页面中央标题
		trackingTitleTxt=(TextView)findViewById(R.id.main_title_textview_center);
		trackingTitleTxt.setText(R.string.app_tracking);
		trackingTitleTxt.setVisibility(View.VISIBLE);
		
		//popupWindow提示内容初始化
		popDeviceName=(TextView)mPopupW.findViewById(R.id.popcarstatus_name);
		popDeviceName.setText(appData.getDeviceName());
		popLocationTime=(TextView)mPopupW.findViewById(R.id.popcarstatus_time);
		popSpeed=(TextView)mPopupW.findViewById(R.id.popcarstatus_speed);
		carDetailsBtn=(ImageView)mPopupW.findViewById(R.id.maploc_popcarstatus_btn);
		
		trackingBackBtn=(ImageView)findViewById(R.id.main_title_button_left);
		trackingBackBtn.setImageResource(R.drawable.back_btn);
		trackingBackBtn.setVisibility(View.VISIBLE);
		
		MylocationBtn=(ImageView)findViewById(R.id.tracking_getMyLocation);
		CarlocationBtn=(ImageView)findViewById(R.id.tracking_getCarLocation);
		
	}
	
	/**
	 * Required by MapActivity; no route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Picks a provider for fine accuracy at low power, without altitude or bearing. onCreate uses
	 * it for the last known fix and onResume for updates.
	 */
	private void getLocation()
	{   //获取定位管理实例
		locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		//定位模式参数类,用以说明定位的各项要求
		Criteria criteria=new Criteria();
		//设置定位的精度
		criteria.setAccuracy(Criteria.ACCURACY_FINE);//ACCURACY_COASE模糊定位--定位精度要求不是很高
		                                             //ACCURACY_FINE准确定位--定位精度要求比较高		
		criteria.setAltitudeRequired(false);//设置是否获取海拔数据,不获取
		criteria.setBearingRequired(false);//是否获取方向信息,不需要
		criteria.setCostAllowed(true);//是否接受服务商收费,如果设置为true表示接收		
		criteria.setPowerRequirement(Criteria.POWER_LOW);//设置电源需求——POWER_LOW表示应使用小量的电源
		//使用定位模式参数类来获取最佳的定位模式定位提供者
		provider=locationManager.getBestProvider(criteria, true);		
		// with every provider off the best of all is taken, whose updates come once it is on
		if (provider == null) provider=locationManager.getBestProvider(criteria, false);

		}
	//获取GPS坐标信息
    private void updateToNewLocation(Location location)
	{   if(location!=null)
		{
		   // Same microdegree conversion as elsewhere; it fills myLocationPoint and logs.
		   myLocationPoint=new GeoPoint((int)(location.getLatitude()*1000000), 
				               (int)(location.getLongitude()*1000000));
		   
		   Log.i("LocationPoint", location.getLatitude()+"<=====>"+location.getLongitude());
		}
	  }

	//启动service
	private void startTimeService()
	{
		 Log.i("MainActivity.startTimeService", "In");
		 // The same action string names the service and the broadcasts TrackingReceiver listens
		 // for. setPackage makes the service intent explicit, which newer Android versions require
		 // for startService.
		 timerService = new Intent("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking").setPackage(getPackageName());
		 startService(timerService);
	}

	/**
	 * Each return to the screen restarts the service, resumes location updates every 3000 ms or 1
	 * m, and registers a new receiver; onPause undoes all three.
	 */
	@Override
	protected void onResume() {
		startTimeService();
		locationManager.requestLocationUpdates(provider, 3000, 1, locationListener);
		//新建一个BroadcastReceiver对象
		trackingReceiver=new TrackingReceiver();
		
		//新建一个IntentFilter
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		//注册Receiver到系统
		registerReceiver(trackingReceiver,filter);
		
		System.out.println("TrackingActivity --->onResume");
		super.onResume();
	}
	/**
	 * The try covers a receiver that the location toggle has already unregistered.
	 */
	@Override
	protected void onPause()
	{
		try
		{unregisterReceiver(trackingReceiver);
		}
		catch(Exception e)
		{	
		}
		
		//重新定位坐标取消
		locationManager.removeUpdates(locationListener);
		
		if (timerService != null) {
			stopService(timerService);
		}
		
		System.out.println("TrackingActivity --->onPause");
		super.onPause();
	}
	
	
	/**
	 * Stops the service again; stopService on a service that is not running returns false and does
	 * nothing else.
	 */
	@Override
	protected void onDestroy() {
		Log.i("TrackingActivity.onDestroy", "In");
		// 当前关闭窗口 定位服务终止
		if (timerService != null) {
			stopService(timerService);
		}

		super.onDestroy();
	}
	
}
