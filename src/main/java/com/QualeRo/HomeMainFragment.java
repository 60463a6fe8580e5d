/*
 * Shows the user's tracked devices as markers on a Google map, with a bottom panel for one
 * selected device and buttons that open other screens. A device list is fetched on a background
 * AsyncTask when the view is created and again on each broadcast from TimeIntervalService, which
 * runs between onResume and onPause. Each non-empty reply replaces deviceList,
 * DrawableCarInformation redraws every marker, and selectCar fills the panel and moves the camera.
 * deviceList, markList and latLngList share indices, and selectorPosition indexes all three.
 * isMapZoom chooses between fitting all markers in view and centring on the selected car with its
 * info window, and every selection change also writes the chosen device's fields to the
 * "globalvariable" preferences.
 */
package com.QualeRo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.GeoFenceListActivity;
import com.SylaLia.HistoryActivity;
import com.SylaLia.HtmlCommandListActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.StrokeActivity;
import com.SylaLia.TrackingActivity;
import com.Peltera_Car_Machine_Logic.AddressDAL;
import com.Peltera_Car_Machine_Logic.DeviceListForMapDAL;
import com.Peltera_Car_Machine_Model.DeviceListForMapModel;
import com.Peltera_Car_Machine_Model.DeviceListModel;
import com.Peltera_Car_Machine_Model.GetAddressByLatLngRequestModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.TimeIntervalService;
import com.RalveTra.ToolsClass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeMainFragment extends Fragment {
	
	/**
	 * Static, so one value is shared by every instance of this fragment and by
	 * setonGetHearthDateListener; true means the selected marker's info window should be open.
	 */
	static boolean showPopupWindow=false;
		
	private Context context;
	/**
	 * Built once in onCreate and reused by both start and stop, so both calls name the same
	 * service with the same interval extra.
	 */
	private Intent TimeIntervalIntent;
	private SharedPreferences globalVariablesp;
	private TimeIntervalReceiver timeIntervalReceiver;
	private IntentFilter intentFilter;
	
	/**
	 * Latest list from the server; after each redraw its indices match markList and latLngList.
	 */
	private List<DeviceListModel> deviceList;
	private AsyncDeviceListForMap asyncDeviceListForMap;
	private DeviceListForMapDAL deviceListForMapDAL;
	private DeviceListForMapModel deviceListForMapModel;
	private Dialog progressDialog;
		
	private View Title_layout;
	private  ImageView main_title_button_left;
	private  TextView main_title_textview_left;
	private ImageView main_title_button_right;
	private ImageView main_title_button_right2;
	private ImageView main_title_button_right3;
	
	private SupportMapFragment mapFragment;  
	private GoogleMap googleMap;
	/**
	 * Parsed positions of all devices, rebuilt in DrawableCarInformation and read by setMapZoom to
	 * fit the camera.
	 */
	private List<LatLng> latLngList;
	private List<Marker> markList;
	private Marker carMarker;
	private ViewGroup CarInformationPopupWindow;
	private MyTextViw CarNo_TextView;
	private MyTextViw LocationTime_TextView;
	private ImageView Track_ImageView;
	
	private ImageView OnCar,NextCar;
	
	private MyTextViw Home_DeviceName;
	private MyTextViw Home_Address;
	private MyTextViw OfflineTime_TextView;
	private MyTextViw Status_TextView;
	private MyTextViw OilAndElectricity_TextView;
	private CheckBox Home_Down;
	private LinearLayout Bottom_LinearLayout,Home_LinearLayout;
	
	private LinearLayout Tracking_LinearLayout,History_LinearLayout,Stroke_LinearLayout,Fence_LinearLayout,
							Alarm_LinearLayout,Setting_LinearLayout;
	boolean isFirstLoc=true;
	/**
	 * Written on the geocoding thread in showAddress and read by the runnable it posts to the UI
	 * thread.
	 */
	private String LocationAddress="";
	private float zoomlevel=15;
	/**
	 * -1 means no device chosen yet; the first successful reply then picks index 0.
	 */
	private Integer selectorPosition=-1;
	/**
	 * While true, camera changes do not update zoomlevel; reloaded from IsPolymerization on each
	 * resume and cleared when an overview is drawn.
	 */
	private boolean isFirst=true;
	/**
	 * True means the next long press hides the title bar and bottom panel; false means it restores
	 * them.
	 */
	private boolean isFirstLongTouch=true;
	/**
	 * Camera target for setZoom and showCarInfoView; refreshed from the redrawn marker on every
	 * redraw.
	 */
	private LatLng selectorCarLatLng;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{			
		// onCreate runs after the fragment is attached, so getActivity already returns the host
		// here.
		context=HomeMainFragment.this.getActivity();
		globalVariablesp=getActivity().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		deviceListForMapModel=new DeviceListForMapModel();
		deviceListForMapDAL=new DeviceListForMapDAL();
		asyncDeviceListForMap=new AsyncDeviceListForMap();
		deviceList=new ArrayList<DeviceListModel>();
		// UserId falls back to -1 and the token to "" when not stored; this one request model is
		// reused by every later fetch, so values read here stay fixed for the fragment's life.
		deviceListForMapModel.UserId=globalVariablesp.getInt("UserID", -1);
		deviceListForMapModel.Keyword="";
		deviceListForMapModel.Token=globalVariablesp.getString("Access_Token", "");
		deviceListForMapModel.MapType=Constant.MapType;
		deviceListForMapModel.Language=new ToolsClass().GetLanguage();
		
		markList=new ArrayList<Marker>();
		latLngList=new ArrayList<LatLng>();
		
		intentFilter = new IntentFilter();
		// The action is a fixed prefix plus the package name; onReceive rebuilds the same string
		// and ignores any other action.
		intentFilter.addAction("TimeIntervalService_Action"+new ToolsClass().GetPackageName(context));
        timeIntervalReceiver = new TimeIntervalReceiver();
       
        TimeIntervalIntent=new Intent(context,TimeIntervalService.class);
        // The preference holds seconds with a default of 10, multiplied to milliseconds, so 10
        // becomes 10000 in the TimeInterval extra.
        TimeIntervalIntent.putExtra("TimeInterval", (globalVariablesp.getInt("MonitorRefreshTime", globalVariablesp.getInt("MonitorRefreshTime", 10)))*1000);
        progressDialog=new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        // Cancelling the dialog cancels whichever task the field holds at that moment, which is
        // the one started last.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncDeviceListForMap.cancel(true);
			}
		});
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_main_fragment_view, container, false);
		getView(view);
		// An AsyncTask can run only once, so the instance made in onCreate is replaced by a fresh
		// one before executing.
		asyncDeviceListForMap=new AsyncDeviceListForMap();
		// A fresh cached pool lets this fetch start at once instead of queueing behind other
		// AsyncTasks on the default serial executor.
		asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
		// Stays up until onPostExecute or showAddress dismisses it.
		progressDialog.show();
		return view;
	}
	/**
	 * Finds each view in the inflated layout, wires its listeners and sets up the map with its
	 * adapter and listeners. onCreateView calls it before the first fetch starts, so the map and
	 * text views exist by the time a reply is drawn.
	 */
	@SuppressLint("InflateParams")
	public void getView(View view) 
	{
		
		Title_layout=view.findViewById(R.id.Title_layout);
		main_title_button_left=(ImageView) view.findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_menu);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes the host is MainSlidingMenuActivity; any other host makes this cast
				// throw ClassCastException.
				MainSlidingMenuActivity mainActivity = (MainSlidingMenuActivity) getActivity();
				mainActivity.toggle();
			}
		});
		
		main_title_textview_left=(TextView) view.findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.Home_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		
		main_title_button_right=(ImageView) view.findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_list);
		main_title_button_right.setVisibility(View.VISIBLE);
		main_title_button_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replaces this fragment with the device list through the host activity.
				Fragment mContent = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(mContent,"");
				}
		});
		
		main_title_button_right2=(ImageView) view.findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_alarm);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This entry writes "UserMessage" and the bottom Alarm entry writes
				// "DeviceMessage"; both then open the same ExcdeptionListActivity.
				globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();
				ToolsClass.startNewAcyivity(context,ExcdeptionListActivity.class);
			}
		});
		main_title_button_right3=(ImageView) view.findViewById(R.id.main_title_button_right3);
		main_title_button_right3.setBackgroundResource(R.drawable.title_all);
		main_title_button_right3.setVisibility(View.VISIBLE);
		main_title_button_right3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// From overview mode: switch to single-car mode, redraw (selectCar centres on the
				// car at zoom 16 with its popup), then animate closer to zoom 21. From single-car
				// mode: switch to overview and redraw, which fits all markers.
				if (isMapZoom) 
				{
					isMapZoom=false;
					showPopupWindow=true;
					DrawableCarInformation();
					setZoom(21);
					zoomlevel=21;
				}
				else
				{
					isMapZoom=true;
					DrawableCarInformation();
				}
			}
		});

		// 获取到地图的一个实例  
		mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.GoogleMap);  
		googleMap = mapFragment.getMap();
		// Built-in zoom buttons are hidden; zoom comes from gestures and the camera moves in this
		// class.
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		
		// Inflated once and returned by the adapter for every marker, so the window always shows
		// whatever setInfoWindow last wrote into it.
		CarInformationPopupWindow=(ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.car_information_popuwindow_view, null);
		googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
			
			@Override
			public View getInfoWindow(Marker marker) {
				// A non-null view here is used as the whole window frame, so getInfoContents below
				// is never consulted.
				return CarInformationPopupWindow;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		
		CarNo_TextView=(MyTextViw) CarInformationPopupWindow.findViewById(R.id.CarNo_TextView);
		LocationTime_TextView=(MyTextViw) CarInformationPopupWindow.findViewById(R.id.LocationTime_TextView);
		Track_ImageView=(ImageView) CarInformationPopupWindow.findViewById(R.id.Track_ImageView);
		googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				// A tap on the map closes the open popup, whichever marker holds it, and clears the
				// flag. The next tap then does nothing until a car is selected again.
				if (showPopupWindow) 
				{
					for (int i = 0; i < markList.size(); i++) {
						markList.get(i).hideInfoWindow();
					}
					showPopupWindow=!showPopupWindow;
				}
			}
		});
		
		googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			
			@Override
			public void onMapLongClick(LatLng point) 
			{
				// Long press hides or restores the title bar and bottom panel, but only when the
				// full-screen setting is on. isFirstLongTouch records which state comes next.
				if(globalVariablesp.getBoolean("IsFullScreen", false))
				{
					if(isFirstLongTouch)
					{
						isFirstLongTouch=false;
						Title_layout.setVisibility(View.GONE);
						Home_LinearLayout.setVisibility(View.GONE);
					}
					else
					{
						isFirstLongTouch=true;
						Title_layout.setVisibility(View.VISIBLE);
						Home_LinearLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition position) {
				// Only after isFirst is cleared do camera moves record the user's zoom.
				if (!isFirst) 
				{
					zoomlevel=position.zoom;
				}
			}
		});
		
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) 
			{
				// Any info window click opens device details; the device was already stored in
				// preferences when a marker or arrow selected it.
				ToolsClass.startNewAcyivity(context, DeviceDetailsActivity.class);
			}
		});
		
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				for (int i = 0; i < deviceList.size(); i++) {
					// A marker is matched to its device by its index in markList, which shares
					// indices with deviceList, so a car without a valid position is found too. If
					// none matches, selectorPosition keeps its previous value.
					if (i<markList.size() && markList.get(i).equals(marker)) 
					{
						selectorCarLatLng=marker.getPosition();
						selectorPosition=i;
					}
				}
				// Stores the matched device's fields in preferences before refreshing the panel.
				globalVariablesp.edit()
				.putInt("DeviceID", deviceList.get(selectorPosition).Id)
				.putInt("Status", deviceList.get(selectorPosition).Status)
				.putString("DeviceName",deviceList.get(selectorPosition).Name)
				.putString("Latitude",deviceList.get(selectorPosition).Latitude)
				.putString("Longitude",deviceList.get(selectorPosition).Longitude)
				.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
				.putInt("SelectId",deviceList.get(selectorPosition).Id)
				.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
				selectCar();
				// False lets the map also run its default marker handling, centring on the marker
				// and opening its info window.
				return false;
			}
		});
		
		OnCar=(ImageView) view.findViewById(R.id.OnCar);
		OnCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try {
					isMapZoom=false;
					// Steps forward with wrap-around: with 3 devices, index 2 goes to 0 and -1
					// (nothing chosen) goes to 0; with one device it stays 0. An empty list makes
					// get(0) throw, which the catch prints and nothing else changes.
					if (deviceList.size()>1) 
					{
						if (selectorPosition==(deviceList.size()-1)) 
						{
							selectorPosition=0;
						}
						else
						{
							selectorPosition=selectorPosition+1;
						}
					}
					else
					{
						selectorPosition=0;
					}
					globalVariablesp.edit()
					.putInt("DeviceID", deviceList.get(selectorPosition).Id)
					.putInt("Status", deviceList.get(selectorPosition).Status)
					.putString("DeviceName",deviceList.get(selectorPosition).Name)
					.putString("Latitude",deviceList.get(selectorPosition).Latitude)
					.putString("Longitude",deviceList.get(selectorPosition).Longitude)
					.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
					.putInt("SelectId",deviceList.get(selectorPosition).Id)
					.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
					
					// Uses the drawn marker's position, which matches the parsed coordinates used
					// in DrawableCarInformation.
					selectorCarLatLng=markList.get(selectorPosition).getPosition();
					Log.i("HomeMainFragment","OnCar="+String.valueOf(selectorPosition)+",Latitude="+deviceList.get(selectorPosition).Latitude+",Longitude="+deviceList.get(selectorPosition).Longitude+",selectorCarLatLng="+String.valueOf(selectorCarLatLng));
					// After an overview redraw the first arrow press redraws all markers once;
					// later presses only refresh the panel and popup.
					if (isFirstCarTouch) 
					{
						isFirstCarTouch=false;
						DrawableCarInformation();	
					}
					else
					{
						selectCar();
					}
					// Animates to zoom 16 on the newly selected car after selectCar has moved the
					// camera there.
					setZoom(16);
					zoomlevel=16;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		NextCar=(ImageView) view.findViewById(R.id.NextCar);
		NextCar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				isMapZoom=false;
				try {					
					// Steps backward with wrap-around: with 3 devices, index 0 goes to 2 and index
					// 2 goes to 1; with one device it stays 0.
					if (selectorPosition != 0) 
					{
						selectorPosition=selectorPosition-1;
					}
					else
					{
						if (deviceList.size()>1) 
						{
							selectorPosition=deviceList.size()-1;
						}
						else
						{
							selectorPosition=0;
						}
					}
					globalVariablesp.edit()
					.putInt("DeviceID", deviceList.get(selectorPosition).Id)
					.putInt("Status", deviceList.get(selectorPosition).Status)
					.putString("DeviceName",deviceList.get(selectorPosition).Name)
					.putString("Latitude",deviceList.get(selectorPosition).Latitude)
					.putString("Longitude",deviceList.get(selectorPosition).Longitude)
					.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
					.putInt("SelectId",deviceList.get(selectorPosition).Id)
					.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
					selectorCarLatLng=markList.get(selectorPosition).getPosition();
					// Same choice between a full redraw and a panel refresh as the forward arrow.
					if (isFirstCarTouch) 
					{
						DrawableCarInformation();
						isFirstCarTouch=false;
					}
					else
					{
						selectCar();
					}
					setZoom(16);
					zoomlevel=16;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		Home_DeviceName=(MyTextViw) view.findViewById(R.id.Home_DeviceName);
		Home_Address=(MyTextViw) view.findViewById(R.id.Home_Address);
		OfflineTime_TextView=(MyTextViw) view.findViewById(R.id.OfflineTime_TextView);
		Status_TextView =(MyTextViw) view.findViewById(R.id.Status_TextView);
		OilAndElectricity_TextView=(MyTextViw) view.findViewById(R.id.OilAndElectricity_TextView);
		Home_Down=(CheckBox) view.findViewById(R.id.Home_Down);
		Bottom_LinearLayout=(LinearLayout) view.findViewById(R.id.Bottom_LinearLayout);
		Home_Down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked collapses the address and the bottom menu, leaving only the name and
				// status line.
				if (isChecked) 
				{
					Home_Address.setVisibility(View.GONE);
					Bottom_LinearLayout.setVisibility(View.GONE);
				}
				else
				{
					Home_Address.setVisibility(View.VISIBLE);
					Bottom_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// This is the panel the map long-press hides together with the title bar.
		Home_LinearLayout=(LinearLayout) view.findViewById(R.id.Home_LinearLayout);
		Tracking_LinearLayout=(LinearLayout) view.findViewById(R.id.Tracking_LinearLayout);
		Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});
		History_LinearLayout=(LinearLayout) view.findViewById(R.id.History_LinearLayout);
		History_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});
		Stroke_LinearLayout=(LinearLayout) view.findViewById(R.id.Stroke_LinearLayout);
		Stroke_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, StrokeActivity.class);
			}
		});
		Fence_LinearLayout=(LinearLayout) view.findViewById(R.id.Fence_LinearLayout);
		Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});
		Alarm_LinearLayout=(LinearLayout) view.findViewById(R.id.Alarm_LinearLayout);
		Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
		Setting_LinearLayout=(LinearLayout) view.findViewById(R.id.Setting_LinearLayout);
		Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
			}
		});
		showFunctionMenu();
	}
	
	/**
	 * Makes five of the six menu entries visible; Stroke_LinearLayout keeps whatever visibility
	 * the layout gives it.
	 */
	public void showFunctionMenu() {
		Tracking_LinearLayout.setVisibility(View.VISIBLE);
		History_LinearLayout.setVisibility(View.VISIBLE);
		Fence_LinearLayout.setVisibility(View.VISIBLE);
		Alarm_LinearLayout.setVisibility(View.VISIBLE);
		Setting_LinearLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * True is overview mode, fitting all markers; false is single-car mode with the popup. Loaded
	 * from IsPolymerization on resume and changed by the title button, the arrows and a list
	 * selection.
	 */
	private boolean isMapZoom=false;
	/**
	 * Set by each overview redraw so the next arrow press redraws the markers before switching to
	 * plain refreshes.
	 */
	private boolean isFirstCarTouch=false;
	public void DrawableCarInformation()
	{
			// Every refresh wipes the map and recreates one marker per device at its new place, in
			// overview mode too, where the first next or previous car then redraws them.
			if(isMapZoom)
			{
				isFirstCarTouch=true;
			}
			try {
				// Markers are dropped from both the list and the map, since clear removes every
				// marker from the map, before one per device is added back.
				markList.clear();
				googleMap.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				latLngList.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			int leng=deviceList.size();
			for (int i = 0; i < leng; i++) 
			{
				// A missing or unparsable coordinate stays 0, so that device is drawn at latitude
				// 0, longitude 0 and is still included in the fitted bounds.
				double Latitude=0;
				double Longitude=0;
				try {
					Latitude= Double.parseDouble(deviceList.get(i).Latitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Longitude=Double.parseDouble(deviceList.get(i).Longitude);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LatLng carLatLng=new LatLng(Latitude, Longitude);
				BitmapDescriptor bdView;
				latLngList.add(carLatLng);
				{
					// Status 1 or 2 gets the GPS icon when DataType is 1 and the LBS icon
					// otherwise; every other status gets the offline icon.
					if(deviceList.get(i).Status==1||deviceList.get(i).Status==2)
					{
						if (deviceList.get(i).DataType==1) 
						{
							bdView=BitmapDescriptorFactory.fromResource(R.drawable.location_gps);
						}
						else
						{
							bdView=BitmapDescriptorFactory.fromResource(R.drawable.location_lbs);
						}
					}
					else
					{
						bdView=BitmapDescriptorFactory.fromResource(R.drawable.location_offline);
					}
					carMarker=googleMap.addMarker(new MarkerOptions().position(carLatLng).icon(bdView));
					markList.add(carMarker);
				}
				
				// The selected car's position is refreshed on each redraw so the camera follows it
				// as it moves.
				if(selectorPosition==i)
				{
					selectorCarLatLng=carLatLng;
				}
			}
		// The panel and camera are refreshed after every redraw, in both modes.
		selectCar();
	}
	
	/**
	 * Fills the bottom panel for deviceList[selectorPosition], starts an address lookup, then fits
	 * all markers or centres on the car with its popup. Any failure, such as selectorPosition -1
	 * or an index past the list end, is caught and printed, leaving the views as they were.
	 */
	private void selectCar()
	{
		try {
			Home_DeviceName.setText(deviceList.get(selectorPosition).Name);
			// Statuses 1 and 2 draw the panel text black; every other status draws it gray.
			if(deviceList.get(selectorPosition).Status==1||deviceList.get(selectorPosition).Status==2)
			{
				Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
				OfflineTime_TextView.setTextColor(context.getResources().getColor(R.color.Color_Black));
				Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Black));
			}
			else
			{
				Home_DeviceName.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Status_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				OfflineTime_TextView.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
				Home_Address.setTextColor(context.getResources().getColor(R.color.Color_Gray_Best));
			}
				
			// Status 1 shows speed, 2 shows stop minutes only when ShowStopTime is 1 and otherwise
			// leaves the extra text as the last car set it, 3 shows the offline span from
			// getDataStr, and 0 and 4 hide the extra text. Other values keep the previous status
			// text.
			if(deviceList.get(selectorPosition).Status==1)
			{
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status1));
				OfflineTime_TextView.setVisibility(View.VISIBLE);
				OfflineTime_TextView.setText(", "+deviceList.get(selectorPosition).Speed+context.getResources().getString(R.string.app_Speed));
			}
			else if(deviceList.get(selectorPosition).Status==2)
			{
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status2));
				if (deviceList.get(selectorPosition).ShowStopTime==1) 
				{
					OfflineTime_TextView.setVisibility(View.VISIBLE);
					OfflineTime_TextView.setText(", "+deviceList.get(selectorPosition).stopTimeMinute+context.getResources().getString(R.string.Tracking_stopTimeMinute_min));
				}
			}
			else if(deviceList.get(selectorPosition).Status==3)
			{
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status3));
				OfflineTime_TextView.setVisibility(View.VISIBLE);
				OfflineTime_TextView.setText(", "+getDataStr(deviceList.get(selectorPosition).OfflineTime));
			}
			else if(deviceList.get(selectorPosition).Status==0)
			{
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status0));
				OfflineTime_TextView.setVisibility(View.GONE);
			}
			else if(deviceList.get(selectorPosition).Status==4)
			{
				Status_TextView.setText(context.getResources().getString(R.string.Home_Status4));
				OfflineTime_TextView.setVisibility(View.GONE);
			}
			
			// The lookup is fed OLat and OLng, not the Latitude and Longitude used for the marker;
			// its listener hands back a LatLng that showAddress then turns into text.
			AddressDAL addressDAL=new AddressDAL(context);
			GetAddressByLatLngRequestModel getAddressByLatLngRequestModel=new GetAddressByLatLngRequestModel();
			getAddressByLatLngRequestModel.Lat=deviceList.get(selectorPosition).OLat;
			getAddressByLatLngRequestModel.Lng=deviceList.get(selectorPosition).OLng;
			getAddressByLatLngRequestModel.Token=globalVariablesp.getString("Access_Token", "");
			getAddressByLatLngRequestModel.Language=new ToolsClass().GetLanguage();
			addressDAL.getAddress(getAddressByLatLngRequestModel, new AddressDAL.GetAddressListener() {
				
				@Override
				public void onGetAddressListener(LatLng result) {
					showAddress(result);
				}
			});
			
			// Overview mode clears isFirst so later camera moves update zoomlevel, marks the popup
			// closed, and fits the bounds; single-car mode opens the popup instead.
			if (isMapZoom) 
			{
				isFirst=false;
				showPopupWindow=false;
				setMapZoom();
			}
			else
			{
				showPopupWindow=true;
				setInfoWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a minutes string into day, hour and minute text with localized units, leaving out zero
	 * parts. "1500.5" gives 90030000 ms: 1 day, 1 hour, and 30000 ms that rounds down to 0
	 * minutes, so only day and hour appear. 60 days or more gives the greater-than text, "0" gives
	 * an empty string, and an unparsable string throws NumberFormatException to the caller.
	 */
	public String getDataStr(String minutes)
	{
		double MinuteDate=Double.parseDouble(minutes);
		// Minutes to milliseconds; the cast drops any fraction of a millisecond.
		long Time=(long)(60*MinuteDate*1000);
		// Unit sizes in milliseconds; a day is 86,400,000, which still fits an Integer.
		Integer ss=1000;
		Integer mi=ss*60;
		Integer hh=mi*60;
		Integer dd=hh*24;
		long day=Time/dd;  
		long hour=(Time-day*dd)/hh;  
		long minute=(Time-day*dd-hour*hh)/mi; 
		
		StringBuffer buffer=new StringBuffer();	
		if (day<60) 
		{
			if (day>0) 
			{
				buffer.append(day+context.getResources().getString(R.string.Tracking_day));
			}
			if (hour>0) 
			{
				buffer.append(hour+context.getResources().getString(R.string.Tracking_hour));
			}
			if (minute>0) 
			{
				buffer.append(minute+context.getResources().getString(R.string.Tracking_minute));
			}
		}
		else
		{
			buffer.append(context.getResources().getString(R.string.Tracking_greater_than));
		}
		return buffer.toString();
	}
	
	/**
	 * Reverse-geocodes the given point on a new thread through the Google Geocoding web service
	 * and shows the first result's formatted_address. A (0,0) point first blanks the address text;
	 * the request below is started in both cases.
	 */
	protected void showAddress(LatLng result)
	{
		if((result.latitude==0)&&(result.longitude==0))
		{
			Home_Address.setText("");
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
		
		// Network work runs off the main thread, where Android refuses network calls.
		new Thread()
		{
			public void run() 
			{
				try 
				{
					StringBuffer url = new StringBuffer();
					url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
					url.append(result.latitude).append(",").append(result.longitude);
					url.append("&key=YOUR_API_KEY");
					
					HttpClient httpClient=new DefaultHttpClient();
					// Logs the URL only up to the &key= parameter.
					Log.e("Googlemaps", "map"+url.substring(0, url.indexOf("&key=")));
					HttpGet httpGet=new HttpGet(url.toString());
					// Sends the app's language as Accept-Language along with the request.
					httpGet.addHeader("Accept-Language",new ToolsClass().GetLanguage()); 
					
					HttpResponse httpResponse=httpClient.execute(httpGet);
					// A non-200 reply, an empty results array or any exception leaves the previous
					// address text; exceptions are only printed.
					if (httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK) 
					{
						String strResult=EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						Log.e("Googlemaps", "response==="+strResult.toString());
						
						JSONObject resultJson =new JSONObject(strResult);
						JSONArray resultJsonlist=resultJson.getJSONArray("results");
						if ((resultJsonlist.length()>0)) 
						{
							JSONObject resultJsonobj=resultJsonlist.getJSONObject(0); 
							LocationAddress=resultJsonobj.getString("formatted_address");
							
							Log.e("Googlemaps", "map==="+LocationAddress.toString());
							// Views may only be touched on the UI thread, so the text is posted
							// there; the runnable reads the shared LocationAddress field.
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Home_Address.setText(LocationAddress);
								}
							});
						}
					}	
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			};
		}.start();
		
		// The dialog is dismissed right after the thread starts, not when the address arrives.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Callers set selectorCarLatLng before calling, since it is the camera target.
	 */
	private void setZoom(float zoom)
	{
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectorCarLatLng, zoom));
	}
	
	/**
	 * Fits every position in latLngList with no padding, then reads the zoom that fit produced.
	 * With no positions, build throws IllegalStateException, which selectCar catches.
	 */
	public void setMapZoom()
	{
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < latLngList.size(); i++) {
			builder.include(new LatLng(latLngList.get(i).latitude,latLngList.get(i).longitude));
		}
		LatLngBounds bounds = builder.build();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
		zoomlevel=googleMap.getCameraPosition().zoom;
	}
	
	public void setInfoWindow()
	{
		try {
			// Text is written into the shared popup view before showCarInfoView opens the window,
			// so the window shows this car's name and last communication time.
			CarNo_TextView.setText(deviceList.get(selectorPosition).Name);
			LocationTime_TextView.setText(new ToolsClass().getStringToCal(deviceList.get(selectorPosition).LastCommunication));
			showCarInfoView(selectorCarLatLng);
			if (showPopupWindow) 
			{
				CarInformationPopupWindow.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isFirstShow=true;
	private void showCarInfoView(LatLng ll)
	{
		// The first call jumps straight to the car; later calls animate there, both at zoom 16.
		if(isFirstShow)
		{
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
			isFirstShow=false;
		}
		else
		{
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 16));
		}
		// Only the selected index opens its window; all other markers are told to close theirs.
		for (int i = 0; i < markList.size(); i++) {
			if(i==selectorPosition)
			{
				markList.get(i).showInfoWindow();
			}
			else
			{
				markList.get(i).hideInfoWindow();
			}
		}
	}
	
	public static void setonGetHearthDateListener(GetHearthDateListener mGetHearthDateListener)
	{
		showPopupWindow=true;
	}
	public interface GetHearthDateListener
	{
		 void onGetHearthDateListener(String result ,int type);
	}
	
	/**
	 * Registers the refresh receiver, then starts TimeIntervalService; above API 26 it is started
	 * as a foreground service, otherwise as a plain service.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public void startTimeIntervalService()
	{
		getActivity().registerReceiver(timeIntervalReceiver, intentFilter);
		if (Build.VERSION.SDK_INT>Build.VERSION_CODES.O) 
		{
			getActivity().startForegroundService(TimeIntervalIntent);
		}
		else
		{
			getActivity().startService(TimeIntervalIntent);
		}
	}
	/**
	 * Undoes startTimeIntervalService and is called from onPause, so each registration is paired
	 * with one unregister; unregistering a receiver that is not registered throws
	 * IllegalArgumentException. The in-flight fetch is then cancelled, with any error ignored.
	 */
	public void stopTimeIntervalService()
	{
		getActivity().unregisterReceiver(timeIntervalReceiver);
		getActivity().stopService(TimeIntervalIntent);
		try {
			asyncDeviceListForMap.cancel(true);
		} catch (Exception e) {
		}
	}
	private boolean isOnResume=false;
	@Override
	public void onResume() 
	{
		Log.i("HomeMainFragment", "HomeMainFragment+onResume()");
		// Both flags come from IsPolymerization with a default of true, so each resume starts in
		// overview mode with zoom tracking off until an overview is drawn.
		isFirst=globalVariablesp.getBoolean("IsPolymerization", true);
		isMapZoom=globalVariablesp.getBoolean("IsPolymerization", true);
		isOnResume=true;
		startTimeIntervalService();
		// IsHomeDisplays acts once: it is always cleared, and when HomeDisplays is anything but
		// "Map" the device list replaces this fragment.
		if (globalVariablesp.getBoolean("IsHomeDisplays", false)) 
		{
			if (globalVariablesp.getString("HomeDisplays", "Map").equals("Map")) 
			{
				globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
			}
			else
			{
				globalVariablesp.edit().putBoolean("IsHomeDisplays", false).commit();
				Fragment mContent = new DeviceListHostFragment();
				((MainSlidingMenuActivity) getActivity()).switchContent(mContent,"");
			}
		}
		super.onResume();
	}
	@Override
	public void onPause() 
	{
		// Stops the refresh broadcasts and cancels the fetch while the screen is not in front.
		stopTimeIntervalService();
		super.onPause();
	}
	@Override
	public void onLowMemory() 
	{
		super.onLowMemory();
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()   
	{  
	    super.onDestroyView();
	    // Removes the map fragment found in getView when this view is torn down;
	    // commitAllowingStateLoss lets the removal go through even after state has been saved.
	    if (mapFragment!= null)   
	    {  
	    	getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();  
	    }  	    
	}
	
	/**
	 * Fetches the map device list with the shared request model. doInBackground returns the DAL's
	 * raw result text off the UI thread, and onPostExecute applies it on the UI thread.
	 */
	class AsyncDeviceListForMap extends AsyncTask<String, String, String> 
	{
			// Each run keeps its own DAL, so a run that overlaps another reads only its own reply.
			private DeviceListForMapDAL deviceListForMapDAL;
			@Override
			protected String doInBackground(String... params) 
			{			
				deviceListForMapDAL=new DeviceListForMapDAL();
				// Blocking network call, allowed here because doInBackground runs on the pool
				// thread.
				String result=deviceListForMapDAL.DeviceListForMap(deviceListForMapModel);
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) 
			{
				// The loading dialog closes on every reply, a failed or empty one too. "NetworkError"
				// is the only failure text that gets a toast. Any other non-zero state is ignored
				// silently.
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				if (!"NetworkError".equals(result)) 
				{
					// The reply state is read from this run's DAL after its call has finished.
					int State=deviceListForMapDAL.returnState();
					if (State==Constant.State_0) 
					{
						try {
							// An empty result leaves the old list, map contents and selection
							// untouched.
							if (deviceListForMapDAL.returnDeviceListReturnModel().DeviceList.size()!=0) 
							{
								deviceList.clear();
								deviceList.addAll(deviceListForMapDAL.returnDeviceListReturnModel().DeviceList);		
								try {
									// Set when a device was chosen in the list view: switches to
									// single-car mode, clears the flag, and selects the device
									// whose Id equals the stored SelectId.
									if (globalVariablesp.getBoolean("ExpandableListView", false)) 
									{
										isMapZoom=false;
										globalVariablesp.edit().putBoolean("ExpandableListView", false).commit();
										for (int i = 0; i < deviceList.size(); i++) {
											if(globalVariablesp.getInt("SelectId", 0)==deviceList.get(i).Id)
											{
												Log.i("ExpandableListView","SelectId="+globalVariablesp.getInt("SelectId", 0)+",i="+i);
												selectorPosition=i;
												globalVariablesp.edit()
												.putInt("DeviceID", deviceList.get(selectorPosition).Id)
												.putInt("Status", deviceList.get(selectorPosition).Status)
												.putString("DeviceName",deviceList.get(selectorPosition).Name)
												.putString("Latitude",deviceList.get(selectorPosition).Latitude)
												.putString("Longitude",deviceList.get(selectorPosition).Longitude)
												.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
												.putInt("SelectId",deviceList.get(selectorPosition).Id)
												.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
											}
										}
									}
									else 
									{
										// An existing selection is found again by stored SelectId,
										// so it follows its device if the order changed; if no Id
										// matches, the old index is kept.
										if (selectorPosition!=-1) 
										{
											for (int i = 0; i < deviceList.size(); i++) {
												if(globalVariablesp.getInt("SelectId", 0)==deviceList.get(i).Id)
												{
													Log.i("SelectId","SelectId="+globalVariablesp.getInt("SelectId", 0)+",i="+i);
													selectorPosition=i;
													globalVariablesp.edit()
													.putInt("DeviceID", deviceList.get(selectorPosition).Id)
													.putInt("Status", deviceList.get(selectorPosition).Status)
													.putString("DeviceName",deviceList.get(selectorPosition).Name)
													.putString("Latitude",deviceList.get(selectorPosition).Latitude)
													.putString("Longitude",deviceList.get(selectorPosition).Longitude)
													.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
													.putInt("SelectId",deviceList.get(selectorPosition).Id)
													.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
												}
											}
										}
										else
										{
											// The first reply with nothing selected picks device 0
											// and stores it.
											selectorPosition=0;
											globalVariablesp.edit()
											.putInt("DeviceID", deviceList.get(selectorPosition).Id)
											.putInt("Status", deviceList.get(selectorPosition).Status)
											.putString("DeviceName",deviceList.get(selectorPosition).Name)
											.putString("Latitude",deviceList.get(selectorPosition).Latitude)
											.putString("Longitude",deviceList.get(selectorPosition).Longitude)
											.putInt("DeviceModel",deviceList.get(selectorPosition).Model)
											.putInt("SelectId",deviceList.get(selectorPosition).Id)
											.putString("SerialNumber",deviceList.get(selectorPosition).SerialNumber).commit();
											Log.i("SelectId0000","SelectId="+globalVariablesp.getInt("SelectId", 0));
										}
									}
									Log.i("AsyncDeviceListForMap","SelectId="+globalVariablesp.getInt("SelectId", 0));	
									// Every branch ends with a full redraw of the new list.
									DrawableCarInformation();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				else
				{
					// Only the "NetworkError" result reaches this toast.
					Toast.makeText(context,R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	/**
	 * Turns each service tick into a new fetch of the device list.
	 */
	public class TimeIntervalReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			if (action.equals("TimeIntervalService_Action"+new ToolsClass().GetPackageName(context))) 
			{
				// While nothing has loaded yet, each tick retries with the loading dialog shown;
				// once a list exists, refreshes run quietly after the first resume.
				if (deviceList.size()==0) 
				{
					// A fresh task and pool for each tick, since an AsyncTask can execute only
					// once.
					asyncDeviceListForMap=new AsyncDeviceListForMap();
					asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				}
				else
				{
					if(isOnResume)
					{
						asyncDeviceListForMap=new AsyncDeviceListForMap();
						asyncDeviceListForMap.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}
			}
		}
	}
}
