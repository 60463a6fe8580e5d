/*
 * Shows the account's devices on a Google map, read from a local SQLite store, with a popup card
 * for one selected device. onCreate draws every device with a usable fix, and the forward and
 * backward buttons step a shared index (mCount) through the drawn devices. Two lists, geoPointList
 * and inLocationList, hold the same device at the same index. The popup's buttons launch the
 * details or tracking screen for that device, and another button switches between the device view
 * and the phone's own location. Location updates for the phone are registered in onResume and
 * removed in onPause.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceDAL;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.CustomItemizedOverlay;
import com.peltera.NewGps2013_Google_OBD.util.MyOverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen that also owns the phone-location listener and a background task that refreshes the
 * local device rows.
 */
public class MapLocationActivity extends MapActivity {

	/**
	 * Obtained in onCreate before any overlay or popup is added, since both are attached to this
	 * view.
	 */
	private MapView mapView = null;
	private MapController mapController = null;

	private CaseData caseData;
	/**
	 * Filled by drawPoint in step with inLocationList, so index i in both lists is the same
	 * device; mCount indexes into both.
	 */
	private List<GeoPoint> geoPointList;
	private AppData appData;

	private Resources res;
	private List<Overlay> overlays;
	private CustomItemizedOverlay overlay;// 用户
	private CustomItemizedOverlay myoverlay;// 本手机的位置
	/**
	 * Last drawn device coordinates in microdegrees (degrees times one million), as GeoPoint needs
	 * integers.
	 */
	private int latitude;
	private int longitude;


	private GeoPoint geoPoint;


	// 选择地图
	private ImageView changeMapTypeBtn;
	
	private boolean changeMaptype = false;
	
	private boolean setSatellite = false;
	
	// 定位
	private ImageView getNowLocationBtn;
	
	/**
	 * Drawable resource id of the icon for the device currently being drawn.
	 */
	private int IconId;
	private int typeIdInt;
	private int userIdInt;
	private String userStr;

	private TextView carsMonitor_titleTxt;

	private Context context;
	private boolean isAll = false;

	private DeviceDAL deviceDAL;
	private DeviceSQLiteDAL deviceSQLiteDAL;
	/**
	 * Rows read from the local store, before drawPoint drops the ones without a usable fix.
	 */
	private ArrayList<DeviceStatusModel> locationList;
	/**
	 * Only the devices that drawPoint actually placed on the map, in the same order as
	 * geoPointList.
	 */
	private ArrayList<DeviceStatusModel> inLocationList;
	private ArrayList<DeviceStatusSEModel> locationSEList;

	// 弹出窗口
	// 布局
	private View mPopupW;
	// 设备名称
	private TextView nameTxt;

	// ACC状态
	private TextView accTxt;
	
	// 设备状态
	private TextView statusTxt;
	
	/**
	 * Null until a last-known fix or a listener update arrives; mylocationgeoPoint is set every
	 * time this is, so a non-null value means the point exists too.
	 */
	private Location mylastknowlocation;
	// 定位服务
	private LocationManager locationManager;
	// 提供器
	private String provider;
	/**
	 * Created in onCreate but only registered in onResume, which runs after onCreate.
	 */
	private LocationListener locationListener;
	// 我的位置
	private GeoPoint mylocationgeoPoint;
	
	 // 我的位置覆盖物
    MyLocationOverlay mLocationOverlay = null;
    private ImageView forwardBtn;
    private ImageView backwardBtn;
    // 指明当前的位置
    private int mCount = 0;
    
    // 详细信息
  	private ImageView detailBtn;
  	private ImageView carDetailsBtn;
    
    /**
     * Shared prefs read by the details and tracking screens; this activity writes DeviceID and
     * Model into it before starting them.
     */
    private SharedPreferences globalvariablesp;
    
    private boolean getManLocation=false;//点击获取当前位置

	/**
	 * Order matters here: the popup must be inflated before getView looks up its children, and
	 * getView must run before the popup button listeners are set.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		
		//初始化参数
		globalvariablesp = getSharedPreferences("globalvariable", MODE_PRIVATE);
		context = this;
		caseData = new CaseData();
		geoPointList = new ArrayList<GeoPoint>();
		inLocationList = new ArrayList<DeviceStatusModel>();
		appData = (AppData) getApplication();
		res = getResources();
		
		typeIdInt = appData.getLoginType();  // 0 用户登录   1 设备登录
		
    	// 地图相关
		mapView = (MapView) findViewById(R.id.mapview_google);
    	mapView.setBuiltInZoomControls(true);  // 设置可以缩放
		mapController = mapView.getController();
		// 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		overlays = mapView.getOverlays();
		mapController.setZoom(15);
		
		// Added first, but drawPoint later clears every overlay, so this overlay only stays if
		// drawPoint is not reached.
		mLocationOverlay = new MyLocationOverlay(this, mapView);
        mapView.getOverlays().add(mLocationOverlay);
		
		// 弹出窗口
		mPopupW = LayoutInflater.from(context).inflate(R.layout.maplocation_popwindowlayout_basic, null);
		// A null point puts the popup nowhere on the map until showPopW gives it a GeoPoint.
		mapView.addView(mPopupW, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));// 相对于地图的中心y轴越大越靠近底部，关联到地图
		mPopupW.setVisibility(View.GONE);
		
		// 定位服务
		getLocation();
		// getLocation must already have set locationManager and provider. Coordinates become
		// microdegrees, e.g. 22.5432 degrees gives 22543200 (the cast truncates toward zero).
		if((mylastknowlocation = locationManager.getLastKnownLocation(provider)) != null)//先从最佳提供器获取位置，再从网络获取
		{  
			mylocationgeoPoint = new GeoPoint((int)(mylastknowlocation.getLatitude()*1E6),  
	                     (int)(mylastknowlocation.getLongitude()*1E6));  
			Log.i("maplovation", "最后的定位坐标为：" + mylastknowlocation.getLatitude()+"  "+mylastknowlocation.getLongitude() );
			
		}else if((mylastknowlocation = locationManager.getLastKnownLocation("network")) != null) {
			mylocationgeoPoint = new GeoPoint((int)(mylastknowlocation.getLatitude()*1E6),  
                    (int)(mylastknowlocation.getLongitude()*1E6));  
		}
    	
		
		// Keeps only the newest fix; the map is not moved here, and the point is shown the next
		// time the location button switches to the phone view.
		locationListener = new LocationListener() {  
	         @Override  
	         public void onStatusChanged(String arg0, int arg1, Bundle arg2) {  
	         }  

	         @Override  
	         public void onProviderEnabled(String arg0) {  
	         }  

	         @Override  
	         public void onProviderDisabled(String arg0) {  
	         }  

	         @Override  
	         public void onLocationChanged(Location location) {  
	                  if(location != null){  
	                      mylastknowlocation = location; 
	                      Log.i("maplovation", "最新的定位坐标为：" + location.getLatitude()+"  "+location.getLongitude() );
	                      mylocationgeoPoint = new GeoPoint((int)(location.getLatitude()*1E6),  
	                          (int)(location.getLongitude()*1E6)); 
	                  }  

	         }  
	    };  
		
		// Finds the title and popup child views, including the two popup buttons used below.
		getView();
		
		
		// 前进
		forwardBtn = (ImageView) findViewById(R.id.forwardBtn);
		forwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button steps toward index 0 and wraps around to the last entry. With no
				// devices drawn there is nothing to show.
				if(geoPointList.size() == 0) {
					return;
				}
				// Example with 3 drawn devices: mCount 0 wraps to 2, then 1, then 0 again.
				if(mCount != 0) {
					mCount --;
				} else if(geoPointList.size() > 1) {
					mCount = geoPointList.size() - 1;
				} else {
					mCount = 0;
				}
				showPopW(geoPointList.get(mCount));
				setView(mCount);
			}
		});
		
		// 返回 
		backwardBtn = (ImageView) findViewById(R.id.backwardBtn);
		// Steps toward the last entry and wraps to index 0.
		backwardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(geoPointList.size() == 0) {
					return;
				}
				// Example with 3 drawn devices: mCount 0 goes to 1, then 2, then back to 0; with a
				// single device it stays 0.
				if(geoPointList.size() > 1) {
					if(mCount == geoPointList.size() - 1) {
						mCount = 0;
					} else {
						mCount ++;
					}
				} else {
					mCount = 0;
				}
				showPopW(geoPointList.get(mCount));
				setView(mCount);
			}
		});
		
		// 车辆详情跳转
		carDetailsBtn.setOnClickListener(new View.OnClickListener() {
			
			// The popup only becomes visible through showPopW, which is only reached once at least
			// one device is drawn, so mCount points at a valid row here.
			@Override
			public void onClick(View v) {
	    		// With user login the selected device becomes the current one; with device login
	    		// appData already holds the logged-in device.
	    		if(typeIdInt == 0) {
	    			appData.setDeviceID(inLocationList.get(mCount).id);
	    			appData.setDeviceName(inLocationList.get(mCount).name);
	    		}
				// the details screen reads the device from the pref DeviceID
				getSharedPreferences("globalvariable", MODE_PRIVATE).edit().putInt("DeviceID", appData.getDeviceID()).commit();
				Intent mapIntent = new Intent(MapLocationActivity.this, com.SylaLia.DeviceDetailsActivity.class);
				startActivity(mapIntent);
			}
		});
		

		// 实时跟踪跳转
		detailBtn.setOnClickListener(new View.OnClickListener() {
			// Same device selection as the details button, then the device's model code is stored
			// for the tracking screen.
			public void onClick(View v) {
	    		if(typeIdInt == 0) {
	    			appData.setDeviceID(inLocationList.get(mCount).id);
	    			appData.setDeviceName(inLocationList.get(mCount).name);
	    		}
				globalvariablesp.edit().putInt("Model", inLocationList.get(mCount).model).commit();
				Intent mapIntent = new Intent(MapLocationActivity.this, NewTrackingActivity.class);
				startActivity(mapIntent);
			}
		});
		
		// 改变地图显示模式
		changeMapTypeBtn = (ImageView) findViewById(R.id.changeMapTypeBtn);
		changeMapTypeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// changeMaptype and setSatellite flip together, so the icon always shows the mode
				// the next click switches to. The first click turns satellite on and shows the
				// maptype icon.
				if(changeMaptype) {
					changeMapTypeBtn.setImageResource(R.drawable.satellitemaptype);
				} else {   
					changeMapTypeBtn.setImageResource(R.drawable.maptype);
				}
				changeMaptype = !changeMaptype;
				
				if(!setSatellite) {
					setSatellite = true;
				}else {
					setSatellite = false;
				}
				mapView.setSatellite(setSatellite);
			}
		});
		
		// 在本机位置与设备位置之间切换
		getNowLocationBtn = (ImageView) findViewById(R.id.getLocationBtn);
		// getManLocation is true while the phone's own position is shown; the icon is set to the
		// view the next click switches to.
		getNowLocationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(getManLocation) {
					getNowLocationBtn.setImageResource(R.drawable.manlocation);
				} else {   
					getNowLocationBtn.setImageResource(R.drawable.carlocation);
				}
				
				getManLocation = !getManLocation;
				if(getManLocation){
					// Needs a fix from the last-known lookup or the listener; otherwise only a
					// toast is shown.
					if(mylastknowlocation!=null){
                        Log.i("maplovation", "进入个人定位");
                        Log.i("maplovation", "经度："+mylocationgeoPoint.getLatitudeE6()+"   纬度："+mylocationgeoPoint.getLongitudeE6());
                        mapController.animateTo(mylocationgeoPoint);
						Drawable marker = getResources().getDrawable(R.drawable.manlocation);  //得到需要标在地图上的资源
						marker.setBounds(0, 0, marker.getIntrinsicWidth()+20, marker.getIntrinsicHeight()+20);   //为maker定义位置和边界
						
						//删除之前添加的myoverlay中的内容
						overlays.remove(myoverlay);
						// A fresh single-item overlay replaces the earlier one, so repeated clicks
						// leave just one phone marker.
						myoverlay = new CustomItemizedOverlay(context, marker);
						myoverlay.removeAll();
						Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.manlocation);  //得到需要标在地图上的资源
						MyOverlayItem myoverlayitem = new MyOverlayItem(mylocationgeoPoint, "", "", iconBitmap);
						myoverlay.addOverlay(myoverlayitem);  //添加标记到覆盖物
        			
						overlays.add(myoverlay);  //添加ItemizedOverlay实例到mMapView

					}else{
						Toast.makeText(MapLocationActivity.this, R.string.warming_location, 3000).show();
					}
        		} else if(geoPointList.size() > 0) {
			    	// Switching back to the device view reopens the popup on the currently
			    	// selected device, if one was drawn.
			    	showPopW(geoPointList.get(mCount));
					// With no devices drawn, switching back just leaves the map where it is.
					setView(mCount);
        		}
			}
		});
		
    	// 数据库相关
    	try {
    		// userStr joins the id and the login type, e.g. user id 57 with type 0 gives "570". It
    		// is the key for the local device queries. If no device is drawn, get(mCount) throws,
    		// the exception is printed and no popup is shown.
    		deviceSQLiteDAL = new DeviceSQLiteDAL();
    		if(typeIdInt == 0) {
    			userIdInt = appData.getUserID();
    		} else {
    			userIdInt = appData.getDeviceID();
    		}
    		userStr = String.valueOf(userIdInt) + typeIdInt;
    		drawPoint(getLocationList(userStr));
    		showPopW(geoPointList.get(mCount));
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
	
	

	// 获取定位服务
		private void getLocation() {
			// 获取系统服务
			String serviceName = Context.LOCATION_SERVICE;
			// 获取定位管理器对象
			locationManager = (LocationManager) getSystemService(serviceName);
			// 创建一个定位条件
			Criteria criteria = new Criteria();
			// 指定定位的准确度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			// 是否需要海拔
			criteria.setAltitudeRequired(false);
			// 是否需要方向
			criteria.setBearingRequired(false);
			// 是否允许花费
			criteria.setCostAllowed(true);
			// Fine accuracy at low power; getBestProvider with true first considers only providers
			// that are currently enabled.
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// 获取最佳的定位方式
			provider = locationManager.getBestProvider(criteria, true);
			// with every provider off the best of all is taken, whose updates come once it is on
			if (provider == null) provider = locationManager.getBestProvider(criteria, false);
		}
		
	
	// 查找所有设备的位置
    private ArrayList<DeviceStatusModel> getLocationList(String userStr)  {
		// If the DAL call throws, the fresh empty list is returned, so drawPoint draws nothing.
		try {
			locationList = new ArrayList<DeviceStatusModel>();
			locationList = deviceSQLiteDAL.getDeviceLocation(context, userStr);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return locationList;
	}
    
    // 指出设备位置
	private void drawPoint(ArrayList<DeviceStatusModel> drawPointList) {
		// Clears every overlay before the devices are added. geoPointList and inLocationList are
		// only appended to, so this relies on being called once.
		overlays.clear();
		int size = drawPointList.size();
		for (int i = 0; i < size; i++) {
			// Skips status 0 and 4 and coordinates that read exactly "0.0" or "-1.0". The check is
			// a text comparison, so only those exact strings are excluded.
			if (drawPointList.get(i).status != 0 && drawPointList.get(i).status != 4 
					&& !drawPointList.get(i).lat.equals("0.0") && !drawPointList.get(i).lng.equals("0.0")
					&& !drawPointList.get(i).lat.equals("-1.0") && !drawPointList.get(i).lng.equals("-1.0")) {
				// The icon name is the device icon code plus "_270", e.g. icon "3" gives "3_270",
				// which caseData resolves to a drawable id.
				String tempStr = drawPointList.get(i).icon + "_270";
				this.IconId = caseData.returnIconInt(context, "icon", "status", tempStr, 1);
				Drawable iconDrawable = getResources().getDrawable(this.IconId); // 得到需要标在地图上的资源
				// Marker bounds grow 20 px in width and height beyond the drawable's own size.
				iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth()+20, iconDrawable.getIntrinsicHeight()+20);   //为maker定义位置和边界

				// Each device gets its own overlay holding one item.
				overlay = new CustomItemizedOverlay(context, iconDrawable);
						

				Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), this.IconId);
				// 经纬度为负坐标表示该设备从未定位
				latitude = (int) (Double.parseDouble(drawPointList.get(i).lat) * 1E6);
				// Example: lng "113.9" gives 113900000 microdegrees.
				longitude = (int) (Double.parseDouble(drawPointList.get(i).lng) * 1E6);
				
				Log.i("status", drawPointList.get(i).status+"");
				geoPoint = new GeoPoint(this.latitude, this.longitude);
				// Both lists are appended together, which keeps their indexes aligned for mCount.
				geoPointList.add(geoPoint);
				inLocationList.add(drawPointList.get(i));
				MyOverlayItem overlayItem = new MyOverlayItem(geoPoint, "", "", iconBitmap);
				overlay.addOverlay(overlayItem); // 添加标记到覆盖物
				overlays.add(overlay);
			}
		}
	}
	
	// 弹出窗口
	private void showPopW(GeoPoint point) {
		// Hidden before being moved, then shown again after the layout update.
		if (mPopupW != null) {
			mPopupW.setVisibility(View.GONE);
		}
		
		// Zero offsets anchor the popup at the point itself, using the BOTTOM_CENTER alignment set
		// in onCreate.
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopupW.getLayoutParams();
		geoLP.x = 0;
		geoLP.y = 0;
		geoLP.point = point;
		// The text comes from mCount, not from the point passed in; callers pass
		// geoPointList.get(mCount), so both refer to the same device.
		setView(mCount);
		mapView.updateViewLayout(mPopupW, geoLP);
		mPopupW.setVisibility(View.VISIBLE);
		mapController.animateTo(point);
	}

	// 设置窗口信息
	private void setView(int owner) {
		// owner must be a valid index into inLocationList.
		nameTxt.setText(inLocationList.get(owner).name);

		// The numeric acc and status codes are turned into display text by caseData.
		accTxt.setText(res.getString(R.string.acc_statue) + 
				caseData.returnStr(context, "acc", inLocationList.get(owner).acc));
		
		String statusStr = caseData.returnStr(context, "status", inLocationList.get(owner).status);
		statusTxt.setText(statusStr);
	}
	
	// 获取窗口视图
	private void getView() {
		// The title view is in the activity layout; the remaining views are looked up inside the
		// inflated popup.
		carsMonitor_titleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		carsMonitor_titleTxt.setVisibility(View.VISIBLE);
		carsMonitor_titleTxt.setText(R.string.app_carsmonitorTittle);

		// 弹出窗口
		// 设备名称
		nameTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_name);
		// ACC状态
		accTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_acc);
		// 设备状态
		statusTxt = (TextView) mPopupW.findViewById(R.id.maploc_popcarstatus_status);
		// The two popup buttons are assigned here, so their listeners in onCreate can only be set
		// after this runs.
		detailBtn = (ImageView)mPopupW.findViewById(R.id.maploc_popcarstatus_btn);
		carDetailsBtn = (ImageView)mPopupW.findViewById(R.id.maploc_popcardetail_btn);
	}

	/**
	 * Required by MapActivity; reports that no route is being shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		try {
			// Stops the phone-location callbacks while the screen is not in the foreground; any
			// exception is printed and the pause continues.
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Asks for updates at least 30 ms apart with no minimum distance; if the request
			// throws, the map keeps working without live updates.
			locationManager.requestLocationUpdates(provider, 30, 0, locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	// 异步线程
		class AsyncSQL extends AsyncTask<String, Integer, Integer> {

			/**
			 * Runs off the main thread and returns 0 on success or 1 on any exception.
			 */
			@Override
			protected Integer doInBackground(String... arg0) {

				try {
					// Only the map-location action string triggers the refresh; any other string
					// returns 0 without work.
					if (arg0[0].equals("com.peltera.NewGps2013_android_Google_OBD.activity.action.MapLocation")) {
						deviceDAL.getDeviceData(context, userIdInt, typeIdInt, isAll);
						locationSEList = new ArrayList<DeviceStatusSEModel>();
						locationSEList = deviceDAL.returnDeviceSEList();
						// The remote rows are written into the local store only when their count
						// equals the local row count for userStr; otherwise nothing is updated.
						if (locationSEList.size() == deviceSQLiteDAL.selDeviceByDeviceNameRInt(context, userStr)) {
							for (int i = 0; i < locationSEList.size(); i++) {
								deviceSQLiteDAL.updateDevicesByDeviceIDAll(context, locationSEList.get(i), userStr);
							}
						}
					}

					return 0;
				} catch (Exception e) {
					e.printStackTrace();
					return 1;
				}

			}

			/**
			 * Adds nothing to the default handling, so the result code is not used to refresh the
			 * map.
			 */
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}

		}

}
