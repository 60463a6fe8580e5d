/*
 * Lets the user place a circular geofence around the tracked car on a Google map, set its radius,
 * name and alarm type, and save it as new, save edits to it, or delete it. The intent's "FromMark"
 * picks the mode ("Add" or "Edit"), and the car position, token and device id come from the
 * "globalvariable" preferences. The camera target is the fence centre: every camera change copies
 * it into geoFenceModel and starts a reverse-geocode lookup whose address comes back through the
 * handler. The seek bar sets the radius in 10-metre steps, and Circle redraws once
 * AsyncTaskCircle, started from onResume, has drawn the car marker and cleared isFirst. The
 * confirm popup starts one of three AsyncTasks, each of which shows a toast for its result and
 * closes the screen on success.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.CreateGeofenceDAL;
import com.Peltera_Car_Machine_Logic.DeleteGeofenceDAL;
import com.Peltera_Car_Machine_Logic.EditGeofenceDAL;
import com.Peltera_Car_Machine_Model.GeoFenceModel;
import com.Peltera_Car_Machine_Model.GeofenceRequestModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.peltera.NewGps2013_Google_OBD.R;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GeoFenceEditActivity extends Activity 
{
	
	private MapFragment mapFragment;
	private GoogleMap googleMap;
	public BitmapDescriptor bitmapDescriptor;                    	//地图大头针描绘器
	public Marker carMarker;                                    	//点标记图片
	
	private PopupWindow DialogPopupWindow;
	private MyTextViw CurrentRadiusText,TitleText,Address_TextView;
	private SeekBar Radius_SeekBar;
	private ImageView DeleteImageView,SaveImageView,BackImageView,CircleGrey_ImageView;//清除，保存，返回
	private Dialog progressDialog;
	private AsyncTaskDeleteGeofence asyncTaskDeleteGeofence;
	private AsyncTaskEditGeofence asyncTaskEditGeofence;
	private AsyncTaskCreateGeofence asyncTaskCreateGeofence;
	
	private DeleteGeofenceDAL deleteGeofenceDAL;
	private EditGeofenceDAL editGeofenceDAL;
	private CreateGeofenceDAL createGeofenceDAL;
	
	/**
	 * Reused by the create and edit tasks, which wrap geoFenceModel in it together with the
	 * current access token.
	 */
	private GeofenceRequestModel geofenceRequestModel;
	private SharedPreferences globalVariablesp;
	private GeoFenceModel geoFenceModel;
	
	private LatLng carLatLng;										//小车坐标
	/**
	 * Stays true until AsyncTaskCircle has set the marker icon, so camera and seek bar changes
	 * before then do not call Circle, which needs bitmapDescriptor.
	 */
	private boolean isFirst=true;
	/**
	 * Must be "Add" or "Edit"; it is read with equals() on the intent extra, so a missing extra
	 * fails in onCreate.
	 */
	private String  FromMark="";									//记录是从哪个界面跳转过来
	/**
	 * "Delete" when the popup was opened by the delete button, empty when it was opened by save;
	 * DialogMenu and its confirm handler branch on it.
	 */
	private String  ClickMark="";									//记录是点击哪个按钮弹出活动
	private Context context;
	/**
	 * Message code by which the geocoding thread hands an address to the handler on the main
	 * thread.
	 */
	private static final int SHOW_LOCATION = 0;
	
	
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.geofence_edit_view);
		globalVariablesp = getSharedPreferences("globalvariable", MODE_PRIVATE);

		asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
		deleteGeofenceDAL = new DeleteGeofenceDAL();
		
		asyncTaskEditGeofence = new AsyncTaskEditGeofence();
		editGeofenceDAL = new EditGeofenceDAL();
		
		asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
		createGeofenceDAL = new CreateGeofenceDAL();
		
		
		geofenceRequestModel = new GeofenceRequestModel();
		context = this;
		// getView must run before the mode check below, because the Add branch hides
		// DeleteImageView and the Edit branch sets TitleText.
		FromMark = getIntent().getStringExtra("FromMark");
		
		getView();
		
		// Preference strings are parsed as doubles; when no position is stored, the "0.0" defaults
		// put the car at latitude 0, longitude 0.
		carLatLng = new LatLng(Double.parseDouble(globalVariablesp.getString("Latitude", "0.0")),
								Double.parseDouble(globalVariablesp.getString("Longitude", "0.0")));
		
		// The intent must carry a GeoFenceModel; its device id and token are replaced from
		// preferences, so the delete request can send the model directly.
		geoFenceModel = (GeoFenceModel) getIntent().getSerializableExtra("GeoFenceModel");
		geoFenceModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		geoFenceModel.Token = globalVariablesp.getString("Access_Token", "");
		
		
		// In Add mode the new fence starts at the car position with the stored default radius (500
		// metres if none). In Edit mode it keeps the centre and radius it arrived with.
		if(FromMark.equals("Add"))												//从创建Geofence跳转过来
		{
			geoFenceModel.Radius = globalVariablesp.getInt("FenceRadius", 500);	//设置初始化半径
			geoFenceModel.Latitude = globalVariablesp.getString("Latitude","0.0");
			geoFenceModel.Longitude = globalVariablesp.getString("Longitude","0.0");
			
			DeleteImageView.setVisibility(View.GONE);
			moveToPoint(carLatLng);
		}
		else if(FromMark.equals("Edit"))										//从编辑Geofence跳转过来
		{
			TitleText.setText(geoFenceModel.FenceName);
			LatLng geoFenceLatLng=new LatLng(Double.parseDouble(geoFenceModel.Latitude),Double.parseDouble(geoFenceModel.Longitude));
			moveToPoint(geoFenceLatLng);
		}
	}
	
	
	/**
	 * 功能:取得界面组件
	 */
	public void getView(){
		//加载对话框
		progressDialog = new ToolsClass().createLoadingDialog(this, context.getResources().getString(R.string.app_Loding));
		// Cancelling the loading dialog calls cancel(true) on the create task held in
		// asyncTaskCreateGeofence.
		progressDialog.setCancelable(true);
		//添加取消监听事件
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
					asyncTaskCreateGeofence.cancel(true);
			}
		});
		
		
		CurrentRadiusText=(MyTextViw)findViewById(R.id.CurrentRadiusText);//当前半径
		Address_TextView=(MyTextViw) findViewById(R.id.Address_TextView);
		
		//初始化地图
		mapFragment=(MapFragment) getFragmentManager().findFragmentById(R.id.fence_GoogleMap);
		// Map and callbacks are set up here, but the listeners only read geoFenceModel when they
		// fire, after onCreate has assigned it.
		googleMap=mapFragment.getMap();
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
		
		// A tap does not draw anything itself: it moves the camera, and the camera-change listener
		// then takes the tapped point as the new centre and redraws.
		googleMap.setOnMapClickListener(new OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng point) {
				geoFenceModel.Latitude = String.valueOf(point.latitude);
				geoFenceModel.Longitude = String.valueOf(point.longitude);
				
				moveToPoint(point);
			}
		});
		
		
		googleMap.setOnCameraChangeListener(new OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition position)
			{
				// Each camera move starts a separate network lookup, and the address shown is
				// whichever reply the handler gets last.
				showLocation(position.target);
				geoFenceModel.Latitude=position.target.latitude+"";//小车纬度
				geoFenceModel.Longitude=position.target.longitude+"";//小车经度
				
				// Circle clears the map and adds the marker again before drawing, so exactly one
				// circle and one car marker stay visible.
				if(!isFirst)Circle();
			}
		});
		
		
		Radius_SeekBar=(SeekBar)findViewById(R.id.Radius_SeekBar);//拖动条
		Radius_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress is held at 1 or more, so the radius is never below 10 metres;
				// setProgress(1) calls this listener again with 1.
				if(progress<=1){
					Radius_SeekBar.setProgress(1);
					progress=1;
				}
                // The seek bar counts tens of metres, e.g. progress 50 gives Radius 500 and the
                // label "500" plus the metre unit.
                geoFenceModel.Radius=progress*10;
                CurrentRadiusText.setText((int)(geoFenceModel.Radius*1.0)+getResources().getString(R.string.Geofence_Meter));
                if(!isFirst)Circle();
			}
        });

		//返回
		BackImageView=(ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		TitleText=(MyTextViw)findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(context.getResources().getString(R.string.Geofence_Title));
		
		//保存
		SaveImageView=(ImageView) findViewById(R.id.main_title_button_right);
		SaveImageView.setImageResource(R.drawable.app_tick);
		SaveImageView.setVisibility(View.VISIBLE);
		SaveImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty mark makes DialogMenu show the name and alarm-type settings instead of
				// the delete prompt.
				ClickMark="";
				DialogMenu();
			}
		});

		//删除
		DeleteImageView=(ImageView) findViewById(R.id.main_title_button_right2);
		DeleteImageView.setImageResource(R.drawable.app_delete);
		DeleteImageView.setVisibility(View.VISIBLE);
		DeleteImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ClickMark="Delete";
				DialogMenu();
			}
		});
	}
	
	
	/**
	 * 功能:点击弹框
	 */
	public void DialogMenu()
	{
		// Builds a new full-screen popup on each call and keeps it in DialogPopupWindow, so the
		// async tasks can dismiss the most recent one when they succeed.
		LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View DialogView=layoutInflater.inflate(R.layout.dialog_popuwindow_view, null,true);
		//初始化控件
		MyTextViw DialogTitle_TextView = (MyTextViw) DialogView.findViewById(R.id.DialogTitle_TextView);
		LinearLayout GeofenceSetting_LinearLayout = (LinearLayout)DialogView.findViewById(R.id.GeofenceSetting_LinearLayout);
		final EditText GeofenceName_EditText = (EditText)DialogView.findViewById(R.id.GeofenceName_EditText);
		final RadioGroup AlarmType_RadioGroup = (RadioGroup) DialogView.findViewById(R.id.AlarmType_RadioGroup);
		final RadioButton AlarmTypeInOut_RadioButton = (RadioButton) DialogView.findViewById(R.id.AlarmTypeInOut_RadioButton);
		//设置控件值
		GeofenceName_EditText.setText(geoFenceModel.FenceName);
		// Pre-checks the in/out radio button when the fence already has alarm type 3; other values
		// leave the group as the layout defines it.
		switch (geoFenceModel.AlarmType) {
		case 3:
			geoFenceModel.AlarmType = 3;
			AlarmTypeInOut_RadioButton.setChecked(true);
			break;
		default:
			break;
		}
		
		//添加监听事件
		AlarmType_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the in/out button changes the model; choosing another button leaves
				// AlarmType as it was.
				switch (checkedId) {
				case R.id.AlarmTypeInOut_RadioButton:
					geoFenceModel.AlarmType = 3;
					
					break;

				default:
					break;
				}
				
			}
		});
		
		
		// Delete mode shows only the confirmation text, while save mode shows the settings block
		// holding the name field and radio group.
		if(ClickMark.equals("Delete")){								//点击的删除按钮
			DialogTitle_TextView.setVisibility(View.VISIBLE);
			DialogTitle_TextView.setText(context.getString(R.string.Geofence_DeleteGeofence_Tips));
		}else{														//点击的保存按钮
			GeofenceSetting_LinearLayout.setVisibility(View.VISIBLE);
		}
		
		// 取消
		MyTextViw Cancel_TextView = (MyTextViw) DialogView.findViewById(R.id.Cancel_TextView);
		Cancel_TextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogPopupWindow.dismiss();
			}
		});

		// 确定
		MyTextViw Confirm_TextView = (MyTextViw) DialogView.findViewById(R.id.Confirm_TextView);
		Confirm_TextView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(ClickMark.equals("Delete"))
				{														//点击的是Geofence编辑界面的删除按钮                                                                                                
					// A new task object is created each time, because an AsyncTask instance can be
					// executed only once. Each run also gets its own cached thread pool.
					asyncTaskDeleteGeofence = new AsyncTaskDeleteGeofence();
					asyncTaskDeleteGeofence.executeOnExecutor(Executors.newCachedThreadPool());
					progressDialog.show();
				}
				else
				{
					// An empty name stops the save with a toast, and the popup stays open so the
					// user can type one.
					if(GeofenceName_EditText.getText().toString().equals(""))//电子围栏名字为空
					{
						Toast.makeText(context, context.getResources().getString(R.string.Geofence_Name_NULL), Toast.LENGTH_SHORT).show();
					}
					else													//点击的编辑界面的保存按钮
					{
						geoFenceModel.FenceName = GeofenceName_EditText.getText().toString();
						// The entered name is written to the model before the request. Which
						// request runs depends on the screen's mode, not on the button.
						if(FromMark.equals("Add"))
						{
							asyncTaskCreateGeofence = new AsyncTaskCreateGeofence();
							asyncTaskCreateGeofence.executeOnExecutor(Executors.newCachedThreadPool());
							progressDialog.show();
						}
						else if(FromMark.equals("Edit"))
						{
							asyncTaskEditGeofence = new AsyncTaskEditGeofence();
							asyncTaskEditGeofence.executeOnExecutor(Executors.newCachedThreadPool());
							progressDialog.show();
						}
					}
				}
			}
		});
		
		
		DialogPopupWindow = new PopupWindow(DialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);//全屏
		DialogPopupWindow.setBackgroundDrawable(new BitmapDrawable());//空背景
        DialogPopupWindow.setFocusable(true);
        DialogPopupWindow.setTouchable(true);
        DialogPopupWindow.setOutsideTouchable(true);
        DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		DialogPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//防止键盘挡住
		DialogPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		DialogPopupWindow.update();
	}
	
	
	
	
	/**
	 * 功能:画图
	 */
	public void Circle()
	{
		// Clearing removes every marker and circle, so the car marker is added again with the icon
		// chosen in AsyncTaskCircle.
		googleMap.clear();
		carMarker = googleMap.addMarker((new MarkerOptions().position(carLatLng).icon(bitmapDescriptor)));
		carMarker.hideInfoWindow();
		
		
    	// The centre is parsed from the strings that the camera listener or onCreate stored in the
    	// model.
    	LatLng geoFenceLatLng=new LatLng(Double.parseDouble(geoFenceModel.Latitude),Double.parseDouble(geoFenceModel.Longitude));
		// drawCircle multiplies by 10, so Radius/10 is passed and the circle has the fence's radius.
		drawCircle(geoFenceLatLng, (int) (geoFenceModel.Radius/10));
	}
	
	
	/**
	 * 功能: 描绘圆形区域
	 * @param latLng
	 * @param radius
	 */
	public void drawCircle(LatLng latLng, int radius)
	{
		// Receives the radius in tens of metres. For example, radius 50 gives a 500-metre circle
		// with a 2-pixel stroke, filled and outlined in the same translucent blue.
		googleMap.addCircle((new CircleOptions()).center(latLng)
				   .radius(radius * 10)		//设置画圆的大小
				   .strokeWidth(2)			//边框宽度	            
				   .strokeColor(Color.argb(140, 73, 190, 212))//边框颜色
				   .fillColor(Color.argb(140, 73, 190, 212)));//填充颜色
	}
	
	
	/**
	 * 功能:移到指定位置
	 * @param LatLng
	 */
	private void moveToPoint(LatLng LatLng)
	{
		// Only pans at the current zoom; the resulting camera change is what updates the fence
		// centre.
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng));
	}
	
	
	/**
	 * 功能:显示位置标签
	 * @param latLng 
	 */
	private void showLocation(final LatLng latLng)
	{
		//开启子线程进行连网查询
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a plain thread because the HTTP call blocks. Any failure, including
				// parse errors, is printed and dropped, so the label keeps its last text.
				try
				{
					//组装反向地理编码的接口地址
					StringBuffer url = new StringBuffer();				
					url.append("https://maps.googleapis.com/maps/api/geocode/json?latlng=");
					// The query is "lat,lng" in decimal degrees, taken from the camera target
					// passed in.
					url.append(latLng.latitude).append(",").append(latLng.longitude);
					url.append("&key=YOUR_GOOGLE_API_KEY");
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url.toString());
					// The language header asks the geocoder to format the address in the app's
					// language.
					httpGet.addHeader("Accept-Language", new ToolsClass().GetLanguage());
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// Only an HTTP 200 reply with at least one result updates the label, and the
					// first result's formatted_address is the one used.
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						JSONObject jsonObjectResult = new JSONObject(response);
						JSONArray jsonArrayResult = jsonObjectResult.getJSONArray("results");
						if (jsonArrayResult.length() > 0)
						{
							JSONObject jsonObject = jsonArrayResult.getJSONObject(0);
							String currentPosition = jsonObject.getString("formatted_address");
							Message message = new Message();
							message.what = SHOW_LOCATION;
							message.obj = currentPosition;
							handler.sendMessage(message);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the view and the model
	 * safely.
	 */
	private Handler handler = new Handler()//转到消息  
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SHOW_LOCATION:
				{
					String currentPosition = (String) msg.obj;
					
					// The looked-up address is stored in the model, so it is sent with the next
					// create or edit request.
					geoFenceModel.Address=currentPosition;//地址
					Address_TextView.setText(currentPosition);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 功能: 暂停
	 */
    @Override
	protected void onPause()
	{
		super.onPause();
		// Umeng analytics session calls are paired here and in onResume.
		MobclickAgent.onPause(this);
	}
    
    
    /**
     * 功能: 恢复
     */
    @Override
    protected void onResume()
    {
		// Starts the delayed marker drawing on each resume, so coming back to the screen adds the
		// car marker again and re-centres the camera.
		new AsyncTaskCircle().executeOnExecutor(Executors.newCachedThreadPool());
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    
    /**
     * 功能:延迟后绘制车辆标记并移动地图
     */
    class AsyncTaskCircle extends AsyncTask<Integer, String, String> 
	{
		@Override
		protected String doInBackground(Integer... arg0) 
		{	
			try 
			{
		       // Waits 1.5 seconds on a background thread before the map work in onPostExecute; an
		       // interruption just ends the wait early.
		       Thread.sleep(1500);
		    } 
			catch (InterruptedException e)
		    {
		    	
		    }
			return "";
 		}
			
		@Override
		protected void onPostExecute(String result) 
		{
		  // Converts metres back to seek bar steps, e.g. 500 gives 50. The listener then sets
		  // Radius to 500 again, and because isFirst is still true no circle is drawn yet.
		  Radius_SeekBar.setProgress((int)geoFenceModel.Radius/10);
			
          // A stored address is shown right away; otherwise the label waits for the geocoding
          // reply.
          if(!geoFenceModel.Address.equals(""))Address_TextView.setText(geoFenceModel.Address);
		  
		  int IconId = 0;
		  // Status 1 or 2 means the device reports a position, and PositionType 2 picks the LBS
		  // icon over the GPS icon; any other status uses the offline icon.
		  if(globalVariablesp.getInt("Status", -1) == 1 || globalVariablesp.getInt("Status", -1) == 2)//gps or LBS:位置类型
		  {
			  if(globalVariablesp.getInt("PositionType", -1) == 2)//LBS
			  {
				  IconId = R.drawable.device_location_lbs;
			  }
			  else//GPS
			  {
				  IconId = R.drawable.device_location_gps;
			  }
		  }
		  else//Offline:离线
		  {
			  IconId = R.drawable.device_location_offline;
		  }
           
           
		  bitmapDescriptor = BitmapDescriptorFactory.fromResource(IconId);
		  carMarker = googleMap.addMarker((new MarkerOptions().position(carLatLng).icon(bitmapDescriptor)));
		  carMarker.hideInfoWindow();
			
		  // The camera goes to the fence's own centre (the car's position for a new fence), since the
		  // camera listener copies its target into the fence.
		  LatLng fenceLatLng = new LatLng(Double.parseDouble(geoFenceModel.Latitude), Double.parseDouble(geoFenceModel.Longitude));
		  CameraPosition cameraPosition = new CameraPosition.Builder().target(fenceLatLng).zoom(16).build(); // 地图比例尺
		  googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition)); // 将地图中心移动到当前位置
	      // After this, the camera move above reaches the listener with isFirst false, so the
	      // first circle is drawn at the fence centre.
	      isFirst=false;
		}
    }
    
    
    
    
    
    /**
	 * 功能:编辑Geofence
	 */
	class AsyncTaskEditGeofence  extends AsyncTask<Integer, String, String>
	{

		@Override
		protected String doInBackground(Integer... params) {
			
			// Token and model are set here on the worker thread, just before the request is built.
			geofenceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
			geofenceRequestModel.Item = geoFenceModel;
			
			editGeofenceDAL = new EditGeofenceDAL();
			
			// A new DAL is created for each run, and onPostExecute reads returnState() from that
			// instance.
			return editGeofenceDAL.EditGeofence(geofenceRequestModel);
			
		}

		/**
		 * "NetworkError" is the DAL's marker for a failed request. Otherwise returnState() 0 means
		 * success, which dismisses the popup and closes the screen. The loading dialog is
		 * dismissed in every case.
		 */
		@Override
		protected void onPostExecute(String result) {

			//请求返回数据是否为空
			if(!result.equals("NetworkError")){
				//返回数据是否发生异常
				if (editGeofenceDAL.returnState()==0) {//成功
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_ModifyGeofenceSuccess),Toast.LENGTH_SHORT).show();
					DialogPopupWindow.dismiss();
					finish();
				} else{
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_ModifyGeofenceFailure),Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError),Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
		
	}
	
	
	
	/**
	 * 功能:删除Geofence
	 */
	class AsyncTaskDeleteGeofence  extends AsyncTask<Integer, String, String>
	{

		@Override
		protected String doInBackground(Integer... params) {
			
			deleteGeofenceDAL = new DeleteGeofenceDAL();
			// The model is sent as it is; it already carries the device id and token from
			// onCreate.
			return deleteGeofenceDAL.DeleteGeofence(geoFenceModel);
		}

		@Override
		protected void onPostExecute(String result) {

			//请求返回数据是否为空
			if(!result.equals("NetworkError")){
				//返回数据是否发生异常
				if (deleteGeofenceDAL.returnState()==0) {//成功
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_DeleteGeofenceSuccess),Toast.LENGTH_SHORT).show();
					// A failure to dismiss the popup is swallowed, so finish() still runs after a
					// successful delete.
					try{
						DialogPopupWindow.dismiss();
					}catch (Exception e){}
					finish();
				} else{
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_DeleteGeofenceFailure),Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError),Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
		
	}
	
	
	
	/**
	 * 功能:创建Geofence
	 */
	class AsyncTaskCreateGeofence  extends AsyncTask<Integer, String, String>
	{

		@Override
		protected String doInBackground(Integer... params) {
			
			geofenceRequestModel.Token = globalVariablesp.getString("Access_Token", "");
			geofenceRequestModel.Item = geoFenceModel;
			
			createGeofenceDAL = new CreateGeofenceDAL();
			return createGeofenceDAL.CreateGeofence(geofenceRequestModel);
		}

		/**
		 * Uses the same result rules as the edit task: "NetworkError" string, then returnState() 0
		 * for success, and the loading dialog is always dismissed at the end.
		 */
		@Override
		protected void onPostExecute(String result) {

			//请求返回数据是否为空
			if(!result.equals("NetworkError")){
				//返回数据是否发生异常
				if (createGeofenceDAL.returnState()==0) {//成功
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_AddGeofenceSuccess),Toast.LENGTH_SHORT).show();
					DialogPopupWindow.dismiss();
					finish();
				} else{
					Toast.makeText(context, context.getResources().getString(R.string.Geofence_AddGeofenceFailure),Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError),Toast.LENGTH_SHORT).show();
			}
			progressDialog.dismiss();
		}
		
	}

}
