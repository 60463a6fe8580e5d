/*
 * Plays back a device's recorded track on a Google map, one point per timer tick. AsyncHistoryDAL
 * queries a date range and puts a page of up to SelectCount points in GetDeviceHistoryList. On
 * each tick UIChangedHandler takes the next point of CurrentDrawabledeviceHistoryList, adds a
 * marker, fills the labels and pans the camera; when a page runs out it swaps in the waiting page
 * and appends it to AllDeviceHistoryList. Halfway through a full page it requests the next page
 * from that page's last time, so playback crosses pages until a short or empty page ends it. A
 * background Timer posts message 100 to handler, which forwards it to UIChangedHandler, so map
 * work runs on the main thread.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.HistoryDAL;
import com.Peltera_Car_Machine_Model.HistoryListModel;
import com.Peltera_Car_Machine_Model.HistoryModel;
import com.Peltera_Car_Machine_Model.ReturnHistoryListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.DatePicker_PopView;
import com.RalveTra.ToolsClass;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.peltera.NewGps2013_Google_OBD.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * The Timer tasks only post messages, and doInBackground reads preferences and EndDate and sets
 * IsShowLBS; every other method and listener here runs on the main thread, so the playback fields
 * are otherwise touched from one thread.
 */
public class HistoryActivity extends Activity{
	
	
	private Context context;
	
	private GoogleMap googleMap;
	private MapFragment mapFragment;
	
	//创建缓存变量
	private SharedPreferences globalVariablesp;
	
	//History 对象 
	private HistoryDAL historyDAL;
	/**
	 * The query now running or last run; each new query replaces it, and cancelling the progress
	 * dialog cancels whichever task it refers to.
	 */
	private AsyncHistoryDAL asyncHistoryDAL;
	private HistoryModel historyModel;
	
	/**自定义控件*/
    public PopupWindow SelectDatePopupWindow,SelectSpeedPopupWindow;
    private Dialog progressDialog;
    private DatePicker_PopView datePicker_Pop;
    /**
     * GetDeviceHistoryList holds the newest page, waiting until the playing page is used up;
     * CurrentDrawabledeviceHistoryList is the page being played; AllDeviceHistoryList gathers
     * every page played so far, in order.
     */
    private List<HistoryListModel> GetDeviceHistoryList,CurrentDrawabledeviceHistoryList,AllDeviceHistoryList;
    /**
     * One marker per played point, in play order, so index i here, in AllDeviceHistoryList and as
     * pointCount all name the same point.
     */
    private List<Marker> markerList;
    /**
     * Both are null until playback first starts, and the try blocks around cancel() absorb that
     * case; each restart makes a new pair, because a cancelled Timer cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask task;
    // set when a popup's own Cancel or Confirm closes it
    private boolean isClosedByButton;
    private View Title_layout;
    
    //弹出框
    private ViewGroup mPopupW;
    private MyTextViw popHistoryTime,popHistorySpeed; 
    
	/**
	 * Does one playback step per message.
	 */
	private Handler UIChangedHandler;
	
	
	/**
	 * timeCount is the position in the playing page and goes back to 0 at each page swap;
	 * pointCount is the position over all played points and only goes back to 0 on a full reset.
	 */
	private int timeCount=0,pointCount=0;
    /**
     * IsShowLBS is sent to the server as 1 or 0; SelectCount is the page size asked for;
     * DateTypeInt is 0 today, 1 yesterday, 2 the day before, 3 custom; PlayInterval is
     * milliseconds between ticks, 600 matching the Ordinary choice; PlayMode is 0 line, 1 dots, 2
     * both.
     */
    private int IsShowLBS=0,SelectCount=200,DateTypeInt=0,PlayInterval=600,PlayMode=0;
    /**
     * The two checks hold the settings switches until Confirm stores them; RedrawLine asks the
     * next tick to redraw the polyline from all loaded points.
     */
    private Boolean InfoWindowCheck=true,ShowLBSCheck=true,RedrawLine=false;
    private MyTextViw History_DeviceName,History_Time,History_Soeed,History_Direction;
	/**
	 * Range values as returned by ToolsClass.getStringToUTC; StartDate starts only the first page
	 * of a query, while EndDate bounds every page of it.
	 */
	private String StartDate="",EndDate="";
	//控件
	private CheckBox Tracking_MapType_CheckBox,Play_CheckBox;
	private boolean isCheckCustomize=false;
	//标题栏
	private ImageView main_title_button_left,main_title_button_right,main_title_button_right2;
	private MyTextViw main_title_textview_left;

	private ImageView HistorySetting_Btn;
	private PopupWindow SettingPopupWindow;
	
	private BitmapDescriptor bitmapDescriptor;
	private List<LatLng> latLngList;
	private List<LatLng> currentlatLngList;
	//起终点位置
	private LatLng startDrawLatLng;
	private LatLng endDrawLatLng;
	private Drawable drawable;
	/**
	 * In full-screen mode, true while the title bar is shown, so that the next long click hides
	 * it.
	 */
	private boolean isFirstLongTouch=true;
	/**
	 * True until the first point of a new playback gets the start icon; after that a short page's
	 * last point can get the end icon instead.
	 */
	private boolean isFirstDraw=true;
	
	/**
	 * The first camera move also zooms; it is never set back, so later playbacks keep whatever
	 * zoom the user chose.
	 */
	private boolean isFirst=true;
	
	
/**
 * Built while the activity is constructed, so it runs on the main thread; the timer tasks post
 * what 100 here, and any other code is ignored.
 */
Handler handler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
                case 100:
                	UIChangedHandler.sendMessage(UIChangedHandler.obtainMessage());
                    break;
                default:
                    break;
                }
            super.handleMessage(msg);
        }
    };
    /**
     * Cleared around each setChecked made by code, so the Play_CheckBox listener acts only on the
     * user's own taps and does not start a second query or timer.
     */
    private boolean isUserCheck=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_view);
		context=this;
		
		//创建缓存变量
		globalVariablesp = context.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		
		historyDAL=new HistoryDAL();
		asyncHistoryDAL=new AsyncHistoryDAL();
		historyModel=new HistoryModel();
		GetDeviceHistoryList=new ArrayList<HistoryListModel>();
		CurrentDrawabledeviceHistoryList=new ArrayList<HistoryListModel>();
		AllDeviceHistoryList=new ArrayList<HistoryListModel>();
		latLngList=new ArrayList<LatLng>();
		currentlatLngList=new ArrayList<LatLng>();
		markerList=new ArrayList<Marker>();
		// Today's 00:00 to 23:59 is the default range, so StartDate and EndDate hold values before
		// the date popup is first confirmed.
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
			StartDate=new ToolsClass().getStringToUTC(formatter.format(curDate)+" "+"00:00");
			EndDate=new ToolsClass().getStringToUTC(formatter.format(curDate)+" "+"23:59");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Created here on the main thread, so its messages are handled on that thread.
		UIChangedHandler=new UIChangedHandler();
		
		getView();
		// Full-screen mode starts with the title bar hidden; isFirstLongTouch is false so that the
		// first long click shows it again, and the toast tells the user to long press.
		if(globalVariablesp.getBoolean("IsFullScreen", false))
		{
			isFirstLongTouch=false;
			Title_layout.setVisibility(View.GONE);
			Toast.makeText(context, context.getResources().getString(R.string.app_LongTouch), Toast.LENGTH_SHORT).show();
		}
		
		// The date popup opens after a short delay instead of at once, so the first query waits
		// for the user to confirm a range.
		new AsyncSelectDatePopupWindow().executeOnExecutor(Executors.newCachedThreadPool());

	}

	private void getView() {
		progressDialog= new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true); 
		
		progressDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				// A task cancelled with cancel(true) skips onPostExecute, so its reply never
				// replaces the lists.
				asyncHistoryDAL.cancel(true);
			}
		});
		
		Title_layout=findViewById(R.id.Title_layout);
		main_title_button_left=(ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left=(MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(R.string.DevicesHistory_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);
		
		main_title_button_right=(ImageView) findViewById(R.id.main_title_button_right);
		main_title_button_right.setBackgroundResource(R.drawable.title_time);
		main_title_button_right.setVisibility(View.VISIBLE);
		// Opening the dates pauses the timer but leaves Play_CheckBox checked; the popup's Cancel
		// restarts the timer if points remain.
		main_title_button_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Play_CheckBox.isChecked())
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ShowDatePopupWindow();
			}
		});
		
		main_title_button_right2=(ImageView) findViewById(R.id.main_title_button_right2);
		main_title_button_right2.setBackgroundResource(R.drawable.title_speed);
		main_title_button_right2.setVisibility(View.VISIBLE);
		main_title_button_right2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowSpeedPopupWindow();
			}
		});
		
		// Checked shows the satellite map, unchecked the normal map.
		Tracking_MapType_CheckBox=(CheckBox) findViewById(R.id.Tracking_MapType_CheckBox);
		Tracking_MapType_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				else
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			}
		});
		
		// Pausing only cancels the timer; playing either resumes the timer at timeCount or, when
		// the page is used up, reloads the whole range from StartDate.
		Play_CheckBox=(CheckBox) findViewById(R.id.Play_CheckBox);
		Play_CheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				Log.i("playCheckBox", isChecked+"=isChecked,"+isUserCheck+"=isUserCheck");
				if(isUserCheck)
				{
					if(!isChecked)
					{
						try {
							timer.cancel();
							task.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// When no point of the page has played yet, unchecking starts a new query
						// from StartDate; if it returns rows, its onPostExecute checks the box
						// again and starts the timer.
						if(timeCount==0)
						{
							asyncHistoryDAL=new AsyncHistoryDAL();
			        		asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),StartDate);
			        		
			        		progressDialog.show();
			        		
						}	
					}
					else
					{
						// Playback has finished or nothing is loaded, so everything is reset and
						// the range is queried again from StartDate; the reply starts the timer.
						if(timeCount>=CurrentDrawabledeviceHistoryList.size())
						{
							timeCount=0;
							pointCount=0;
							googleMap.clear();
							latLngList.clear();
							currentlatLngList.clear();
							
							markerList.clear();
							GetDeviceHistoryList.clear();
							CurrentDrawabledeviceHistoryList.clear();
							AllDeviceHistoryList.clear();
							asyncHistoryDAL.cancel(true);
			        		asyncHistoryDAL=new AsyncHistoryDAL();
			        		asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),StartDate);
			        		progressDialog.show();
						}
						else
						{
							try {
								timer.cancel();
								task.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}
							timer = new Timer();
	    					task = new TimerTask() {
	    						public void run() {
	    							Message message = new Message();
	    							message.what = 100;
	    							handler.sendMessage(message);
	    						}
	    					};
	    					timer.schedule(task, 0, PlayInterval);
						}
    					
					}
				}
						
			}
		});
		
		HistorySetting_Btn=(ImageView) findViewById(R.id.HistorySetting_Btn);
		HistorySetting_Btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Play_CheckBox.isChecked())
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				SettingPopupWindow();
			}
		});
		// The GoogleMap instance is taken directly from the fragment declared in the layout.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.GoogleMap);
		googleMap = mapFragment.getMap();
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		
		//初始化popupwindow的View
		mPopupW = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.popwindowlayout_history, null);
		
		popHistoryTime=(MyTextViw)mPopupW.findViewById(R.id.history_time);
		popHistorySpeed=(MyTextViw)mPopupW.findViewById(R.id.history_speed);
		
		//设备名称，时间，速度，方向
		History_DeviceName=(MyTextViw)findViewById(R.id.History_DeviceName);
		History_Time=(MyTextViw)findViewById(R.id.History_Time);
		History_Soeed=(MyTextViw)findViewById(R.id.History_Soeed);
		History_Direction=(MyTextViw)findViewById(R.id.History_Direction);
		
		//点击事件的监听
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			

			
			// Clicking a marker shows that point's details in the labels and the popup, and
			// centres the map on it.
			@Override
			public boolean onMarkerClick(final Marker marker) {
				// markerList and AllDeviceHistoryList grow together, so a marker's place in
				// markerList is its point's index.
				int index=markerList.indexOf(marker);
				try {
					setView(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
				//点击查看设备详情
				double lat =Double.parseDouble(AllDeviceHistoryList.get(index).Lat);
				double lng=Double.parseDouble(AllDeviceHistoryList.get(index).Lng);
				
				LatLng latlng=new LatLng(lat,lng);
				
				moveToPoint(latlng);
				popHistoryTime.setText(new ToolsClass().getStringToCal(AllDeviceHistoryList.get(index).Time));
				popHistorySpeed.setText(AllDeviceHistoryList.get(index).Speed+getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit));
				// The window opens only when the settings allow it; true keeps the map from opening it anyway.
				if(globalVariablesp.getBoolean("InfoWindowCheck", true))marker.showInfoWindow();
				
				return true;
			}
			
		
		});
		
		//信息窗口适配器
		
		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			
			// Returning a view here makes it the whole info window, frame included, so
			// getInfoContents is never asked for content.
			@Override
			public View getInfoWindow(Marker arg0) {
				return mPopupW;	
				
			}
			
			@Override
			public View getInfoContents(Marker arg0) {
				return null;
			}
		});
		
		
		// Long clicks only toggle the title bar in full-screen mode; otherwise they do nothing.
		googleMap.setOnMapLongClickListener(new OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng arg0) {
				if(globalVariablesp.getBoolean("IsFullScreen", false))
				{
					if(isFirstLongTouch)
					{
						isFirstLongTouch=false;
						Title_layout.setVisibility(View.GONE);
					}
					else
					{
						isFirstLongTouch=true;
						Title_layout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Builds a new date popup on each call, restores the choice kept in DateTypeInt, and applies a
	 * new range only through Confirm.
	 */
	public void ShowDatePopupWindow()
	{
		
		LayoutInflater inflater =(LayoutInflater) getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.select_date_popview, null,true);
		
		RadioGroup Date_RadioGroup=(RadioGroup) view.findViewById(R.id.Date_RadioGroup);
		RadioButton Today_RadioButton,Yesterday_RadioButton,BeforYesterday_RadioButton,Customize_RadioButton;
		Today_RadioButton=(RadioButton) view.findViewById(R.id.Today_RadioButton);
		Yesterday_RadioButton=(RadioButton) view.findViewById(R.id.Yesterday_RadioButton);
		BeforYesterday_RadioButton=(RadioButton) view.findViewById(R.id.BeforYesterday_RadioButton);
		Customize_RadioButton=(RadioButton) view.findViewById(R.id.Customize_RadioButton);
		
		final TextView TimeFrom_TextView=(TextView) view.findViewById(R.id.TimeFrom_TextView);
		final TextView TimeTo_TextView=(TextView) view.findViewById(R.id.TimeTo_TextView);
		final LinearLayout Confirm_LinearLayout=(LinearLayout) view.findViewById(R.id.Confirm_LinearLayout);
		LinearLayout Cancel_LinearLayout=(LinearLayout) view.findViewById(R.id.Cancel_LinearLayout);
		
		// Only the custom choice shows the From and To fields in the editable style and fills them
		// with the range chosen before.
		if(DateTypeInt==0)
		{
			Today_RadioButton.setChecked(true);
			isCheckCustomize=false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		}
		else if(DateTypeInt==1)
		{
			Yesterday_RadioButton.setChecked(true);
			isCheckCustomize=false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		}
		else if(DateTypeInt==2)
		{
			BeforYesterday_RadioButton.setChecked(true);
			isCheckCustomize=false;
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
		}
		else if(DateTypeInt==3)
		{
			Customize_RadioButton.setChecked(true);
			isCheckCustomize=true;
			// the fields show the range chosen before, which the pickers check against
			TimeFrom_TextView.setText(new ToolsClass().getStringToCal(StartDate));
			TimeTo_TextView.setText(new ToolsClass().getStringToCal(EndDate));
			TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
			TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
		}
		
		// A new choice sets DateTypeInt at once, even if the popup is then cancelled, so the next
		// Confirm or reopening uses it.
		Date_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.Today_RadioButton)
				{
					DateTypeInt=0;
					isCheckCustomize=false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
					
				}
				else if(checkedId==R.id.Yesterday_RadioButton)
				{
					DateTypeInt=1;
					isCheckCustomize=false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				}
				else if(checkedId==R.id.BeforYesterday_RadioButton)
				{
					DateTypeInt=2;
					isCheckCustomize=false;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_gray_gray);
					TimeFrom_TextView.setText("");
					TimeTo_TextView.setText("");
				}
				else if(checkedId==R.id.Customize_RadioButton)
				{
					DateTypeInt=3;
					isCheckCustomize=true;
					TimeFrom_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
					TimeTo_TextView.setBackgroundResource(R.drawable.rect_white_grayshallow);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
					Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
					TimeFrom_TextView.setText(formatter.format(curDate)+" "+"00:00");
					SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
					TimeTo_TextView.setText(formatter1.format(curDate));
					
					StartDate=new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
					EndDate=new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
				}
			}
		});
		TimeFrom_TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pickers open only for a custom range; the timer is paused while one is
				// shown.
				if(DateTypeInt==3)
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The picker starts at the field's current text; when it closes, the chosen
					// time is read from the preference DatePickerTime.
					datePicker_Pop = new DatePicker_PopView(HistoryActivity.this,TimeFrom_TextView.getText().toString());
					datePicker_Pop.showAtLocation(main_title_textview_left , Gravity.BOTTOM, 0, 0);
					
					datePicker_Pop.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							Log.i("HistoryActivity", "TimeFrom_TextView="+globalVariablesp.getString("DatePickerTime", ""));
							try {
							// An empty DatePickerTime means nothing was picked, and the field
							// stays as it was.
							if(!globalVariablesp.getString("DatePickerTime", "").equals(""))
							{
								DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Calendar selectdate = Calendar.getInstance();
								Calendar enddate = Calendar.getInstance();
								// A text that does not parse leaves that calendar at the current
								// moment, and the comparison uses that instead.
								try {
									selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
									enddate.setTime(df.parse(TimeTo_TextView.getText().toString()));
								}
								catch (ParseException e)
								{
									
								}
								// A start equal to the end is accepted: From 08:00 with To 08:00
								// gives 0 and is kept, while From 09:00 with To 08:00 gives 1 and
								// shows the tip.
								int result = selectdate.compareTo(enddate);
								if (result <= 0) 
								{
									TimeFrom_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
									
									StartDate=new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
									EndDate=new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
									
								}
								else
								{
									String TipsString=getResources().getString(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime);
									TipsAlertDialog(TipsString);
								}
							}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
		
		TimeTo_TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(DateTypeInt==3)
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
					}
					datePicker_Pop = new DatePicker_PopView(HistoryActivity.this,TimeTo_TextView.getText().toString());
					datePicker_Pop.showAtLocation(main_title_textview_left , Gravity.BOTTOM, 0, 0);
					
					datePicker_Pop.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							Log.i("HistoryActivity", "TimeTo_TextView="+globalVariablesp.getString("DatePickerTime", ""));
							try {
							if(!globalVariablesp.getString("DatePickerTime", "").equals(""))
							{
								// The end is checked against the current minute first and against
								// the start second, so a pick that fails both gets only the
								// future-time tip.
								Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
				    			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Calendar selectdate = Calendar.getInstance();
								Calendar startdate = Calendar.getInstance();
								Calendar currentdate = Calendar.getInstance();
								try {
									selectdate.setTime(df.parse(globalVariablesp.getString("DatePickerTime", "")));
									startdate.setTime(df.parse(TimeFrom_TextView.getText().toString()));
									// Formatting and then parsing drops the seconds, so picking
									// the current minute, with seconds already past, still counts
									// as not later than now.
									currentdate.setTime(df.parse(df.format(curDate)));
									
								}
								catch (ParseException e)
								{
									
								}
								//选择时间晚于当前时间时提示
								if (selectdate.compareTo(currentdate)>0) 
								{
									String TipsString=getResources().getString(R.string.DevicesHistory_Tips_EndTimeMoreThanCurrentTime);
									TipsAlertDialog(TipsString);
									
								}
								//结束时间早于开始时间时提示
								else if(selectdate.compareTo(startdate)<0)
								{
									String TipsString=getResources().getString(R.string.DevicesHistory_Tips_EndTimeLessThanStartTime);
									TipsAlertDialog(TipsString);
								}
								else
								{
									TimeTo_TextView.setText(globalVariablesp.getString("DatePickerTime", ""));
									
									StartDate=new ToolsClass().getStringToUTC(TimeFrom_TextView.getText().toString());
									EndDate=new ToolsClass().getStringToUTC(TimeTo_TextView.getText().toString());
							
								}
							}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		});
		
		// Confirm applies the range and restarts playback from nothing.
		Confirm_LinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// getDate recomputes the range for choices 0 to 2; a custom range was already
				// stored by the pickers.
				getDate();
				
				// Checked by code with the listener held off, so it does not run its own reset and
				// query as well.
				isUserCheck=false;
				Play_CheckBox.setChecked(true);
				isUserCheck=true;
				RedrawLine=true;
				isFirstDraw=true;
				
				// Every list, counter and marker belongs to the old range, so all are cleared
				// together with the map before the new query.
				timeCount=0;
				pointCount=0;
				googleMap.clear();
				latLngList.clear();
				currentlatLngList.clear();
				markerList.clear();
				GetDeviceHistoryList.clear();
				CurrentDrawabledeviceHistoryList.clear();
				AllDeviceHistoryList.clear();
				// a page still loading for the old query is dropped
				asyncHistoryDAL.cancel(true);
				asyncHistoryDAL=new AsyncHistoryDAL();
	    		asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),StartDate);
	    		
	    		progressDialog.show();
				
	    		isClosedByButton=true;
	    		SelectDatePopupWindow.dismiss();
			}
		});
		
		// Cancel resumes only if points remain in the playing page; isClosedByButton is set before
		// dismiss so the dismiss listener does not click Cancel a second time.
		Cancel_LinearLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isClosedByButton=true;
				SelectDatePopupWindow.dismiss();
				if(timeCount<CurrentDrawabledeviceHistoryList.size())
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
					}
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, 0, PlayInterval);
				}
				
			}
		});
		// Full-screen and focusable; giving it a background drawable lets Back and outside touches
		// close it on older platforms too.
		SelectDatePopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT , true);      
       	SelectDatePopupWindow.setBackgroundDrawable(new BitmapDrawable());
       	SelectDatePopupWindow.setFocusable(true);
       	SelectDatePopupWindow.setTouchable(true);
       	SelectDatePopupWindow.setOutsideTouchable(true);
       	// Back closes the dates as Cancel does, so paused playback goes on.
       	isClosedByButton=false;
       	SelectDatePopupWindow.setOnDismissListener(new OnDismissListener() {
       		@Override
       		public void onDismiss() {
       			if(!isClosedByButton)Cancel_LinearLayout.performClick();
       		}
       	});
       	SelectDatePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
       	SelectDatePopupWindow.update();
		
	}
	
	/**
	 * Speed choices map to tick intervals; picking one closes the popup and, during playback,
	 * reschedules the timer.
	 */
	public void ShowSpeedPopupWindow()
	{
		LayoutInflater inflater =(LayoutInflater) getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View view =inflater.inflate(R.layout.select_speed_popview, null,true);
		
		RadioGroup Speed_RadioGroup=(RadioGroup) view.findViewById(R.id.Speed_RadioGroup);
		RadioButton VerySlow_RadioButton,Slow_RadioButton,Ordinary_RadioButton,Fast_RadioButton,VeryFast_RadioButton;
		VerySlow_RadioButton=(RadioButton) view.findViewById(R.id.VerySlow_RadioButton);
		Slow_RadioButton=(RadioButton) view.findViewById(R.id.Slow_RadioButton);
		Ordinary_RadioButton=(RadioButton) view.findViewById(R.id.Ordinary_RadioButton);
		Fast_RadioButton=(RadioButton) view.findViewById(R.id.Fast_RadioButton);
		VeryFast_RadioButton=(RadioButton) view.findViewById(R.id.VeryFast_RadioButton);
		
		// Restores the radio button that matches the current interval: 1000, 800, 600, 400 or 200
		// ms.
		if(PlayInterval==1000)
		{
			VerySlow_RadioButton.setChecked(true);
		}
		else if(PlayInterval==800)
		{
			Slow_RadioButton.setChecked(true);
		}
		else if(PlayInterval==600)
		{
			Ordinary_RadioButton.setChecked(true);
		}
		else if(PlayInterval==400)
		{
			Fast_RadioButton.setChecked(true);
		}
		else if(PlayInterval==200)
		{
			VeryFast_RadioButton.setChecked(true);
		}
		
		Speed_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each choice sets PlayInterval and closes the popup; for example Fast gives 400
				// ms, or 2.5 points a second.
				if(checkedId==R.id.VerySlow_RadioButton)
				{
					PlayInterval=1000;
					SelectSpeedPopupWindow.dismiss();
				}
				else if(checkedId==R.id.Slow_RadioButton)
				{
					PlayInterval=800;
					SelectSpeedPopupWindow.dismiss();
					
				}
				else if(checkedId==R.id.Ordinary_RadioButton)
				{
					PlayInterval=600;
					SelectSpeedPopupWindow.dismiss();
				}
				else if(checkedId==R.id.Fast_RadioButton)
				{
					PlayInterval=400;
					SelectSpeedPopupWindow.dismiss();
				}
				else if(checkedId==R.id.VeryFast_RadioButton)
				{
					PlayInterval=200;
					SelectSpeedPopupWindow.dismiss();
				}
				// A running Timer keeps its period, so it is replaced; the new one starts at once
				// with the new interval and goes on from timeCount.
				if(Play_CheckBox.isChecked()&&AllDeviceHistoryList.size()>0)
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					Log.i("PlayInterval", "PlayInterval="+PlayInterval);
					timer.schedule(task, 0, PlayInterval);
				}
			}
		});
       	
		SelectSpeedPopupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT , true);      
		SelectSpeedPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	SelectSpeedPopupWindow.setFocusable(true);
    	SelectSpeedPopupWindow.setTouchable(true);
    	SelectSpeedPopupWindow.setOutsideTouchable(true);
    	// Opens under the speed button, 20 pixels lower.
    	SelectSpeedPopupWindow.showAsDropDown(main_title_button_right2, 0, 20);
       	SelectSpeedPopupWindow.update();
	}
	
	/**
	 * Shows the play-mode and switch settings; choices stay in fields until Confirm saves them and
	 * restarts playback.
	 */
	public void SettingPopupWindow()
	{
		LayoutInflater inflater =(LayoutInflater) getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View menuView =inflater.inflate(R.layout.history_setting_view, null,true);
		
		RadioGroup PlayMode_RadioGroup=(RadioGroup) menuView.findViewById(R.id.PlayMode_RadioGroup);
		RadioButton PlayMode_Line_RadioButton,PlayMode_Dot_RadioButton,PlayMode_DotAndLine_RadioButton;
		PlayMode_Line_RadioButton=(RadioButton) menuView.findViewById(R.id.PlayMode_Line_RadioButton);
		PlayMode_Dot_RadioButton=(RadioButton) menuView.findViewById(R.id.PlayMode_Dot_RadioButton);
		PlayMode_DotAndLine_RadioButton=(RadioButton) menuView.findViewById(R.id.PlayMode_DotAndLine_RadioButton);
		
		// Reloaded from the preferences, so a mode picked in a popup that was then cancelled is
		// dropped.
		PlayMode=globalVariablesp.getInt("PlayModeInt", PlayMode);
		
		switch (globalVariablesp.getInt("PlayModeInt", PlayMode)) {
		case 0://轨迹
			PlayMode_Line_RadioButton.setChecked(true);
			break;
		case 1://时间点
			PlayMode_Dot_RadioButton.setChecked(true);
			break;
		case 2://时间点和轨迹
			PlayMode_DotAndLine_RadioButton.setChecked(true);
			break;

		default:
			break;
		}
		// Only the field changes here; ticks read the mode from the preferences, so it takes
		// effect after Confirm.
		PlayMode_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.PlayMode_Line_RadioButton)
				{
					PlayMode=0;
					
				}
				else if(checkedId==R.id.PlayMode_Dot_RadioButton)
				{
					PlayMode=1;
					
				}
				else if(checkedId==R.id.PlayMode_DotAndLine_RadioButton)
				{
					PlayMode=2;
					
				}
			}
		});
		
		CheckBox InfoWindowCheckSwitchButton=(CheckBox) menuView.findViewById(R.id.InfoWindowCheckSwitchButton);
		InfoWindowCheckSwitchButton.setChecked(globalVariablesp.getBoolean("InfoWindowCheck", true));
		InfoWindowCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Held until Confirm; the marker click reads the saved preference, not this field.
				InfoWindowCheck=isChecked;
			}
		});
		
		CheckBox ShowLBSCheckSwitchButton=(CheckBox) menuView.findViewById(R.id.ShowLBSCheckSwitchButton);
		ShowLBSCheckSwitchButton.setChecked(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck));
		ShowLBSCheckSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ShowLBSCheck=isChecked;
			}
		});
		
		TextView Cancel_Text=(TextView) menuView.findViewById(R.id.Cancel_Text);
		Cancel_Text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resumes the paused timer only if points remain in the playing page.
				isClosedByButton=true;
				SettingPopupWindow.dismiss();
				if(timeCount<CurrentDrawabledeviceHistoryList.size())
				{
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
					}
					timer = new Timer();
					task = new TimerTask() {
						public void run() {
							Message message = new Message();
							message.what = 100;
							handler.sendMessage(message);
						}
					};
					timer.schedule(task, 0, PlayInterval);
				}
				
			}
		});
		
		TextView Confirm_Text=(TextView) menuView.findViewById(R.id.Confirm_Text);
		Confirm_Text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isClosedByButton=true;
				SettingPopupWindow.dismiss();
				
				// commit writes synchronously, so the ticks and the query that follow already read
				// the new mode and switches.
				globalVariablesp.edit()
				.putInt("PlayModeInt", PlayMode)
				.putBoolean("InfoWindowCheck", InfoWindowCheck)
				.putBoolean("ShowLBSCheck", ShowLBSCheck)
				.commit();
				
				// As with the date Confirm, the box is checked by code without running its
				// listener, and all state is reset before the new query.
				isUserCheck=false;
				Play_CheckBox.setChecked(true);
				isUserCheck=true;
				RedrawLine=true;
				isFirstDraw=true;
				
				timeCount=0;
				pointCount=0;
				googleMap.clear();
				latLngList.clear();
				currentlatLngList.clear();
				markerList.clear();
				GetDeviceHistoryList.clear();
				CurrentDrawabledeviceHistoryList.clear();
				AllDeviceHistoryList.clear();
				// a page still loading for the old query is dropped
				asyncHistoryDAL.cancel(true);
				asyncHistoryDAL=new AsyncHistoryDAL();
	    		asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),StartDate);
	    		
	    		progressDialog.show();
				
			}
		});
		
		SettingPopupWindow = new PopupWindow(menuView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT , true);      
		SettingPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SettingPopupWindow.setFocusable(true);
		SettingPopupWindow.setTouchable(true);
		SettingPopupWindow.setOutsideTouchable(true);
		// Back or a touch outside closes the settings as Cancel does, so paused playback goes on.
		isClosedByButton=false;
		// isClosedByButton was set false just above, so only a dismiss not caused by Cancel or
		// Confirm clicks Cancel here.
		SettingPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(!isClosedByButton)Cancel_Text.performClick();
			}
		});
      	SettingPopupWindow.showAtLocation(main_title_textview_left, Gravity.CENTER, 0, 0);
       	SettingPopupWindow.update();
	}
	/**
	 * Each message plays one point: swap pages if needed, place the marker, update the labels and
	 * camera, redraw the line after a swap, and prefetch at half a full page.
	 */
	class UIChangedHandler extends Handler
	{

		
		/**
		 * The marker added by the latest tick.
		 */
		private Marker marker;
		@Override
		public void handleMessage(Message msg) {
			try {
				
				Log.i("HistoryActivity", "UIChangedHandler---timeCount="+timeCount+",size="+CurrentDrawabledeviceHistoryList.size());
				// A swap takes place when the page is empty or used up; for example, after all 200
				// points of a page, timeCount is 200, the waiting page becomes current and
				// timeCount restarts at 0. If no page is waiting, the page stays empty and the
				// else branch below ends playback.
				if(CurrentDrawabledeviceHistoryList.size()==0||timeCount==CurrentDrawabledeviceHistoryList.size())
				{
					RedrawLine=true;
					currentlatLngList.clear();
					AllDeviceHistoryList.addAll(GetDeviceHistoryList);
					CurrentDrawabledeviceHistoryList.clear();
					CurrentDrawabledeviceHistoryList.addAll(GetDeviceHistoryList);
					timeCount=0;
					GetDeviceHistoryList.clear();
				}
				if(timeCount<CurrentDrawabledeviceHistoryList.size())
				{
					HistoryListModel historyListModel=CurrentDrawabledeviceHistoryList.get(timeCount);
					
					// DataType 1 points get the GPS icon and all other points the LBS icon;
					// drawable is set to match.
					if(historyListModel.DataType.equals("1"))
					{
						drawable = getResources().getDrawable(R.drawable.device_location_gps);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_gps);
					}
					else
					{
						drawable = getResources().getDrawable(R.drawable.device_location_lbs);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.device_location_lbs);
					}
					
					double lat =Double.parseDouble(historyListModel.Lat);
					double lng=Double.parseDouble(historyListModel.Lng);
					
					LatLng latlng=new LatLng(lat,lng);
					
					// In line mode only the newest marker stays visible: the previous one, at
					// pointCount - 1 in markerList, is hidden once there are two or more markers.
					if(globalVariablesp.getInt("PlayModeInt", PlayMode)!=1&&globalVariablesp.getInt("PlayModeInt", PlayMode)!=2)
					{
						if(markerList.size()>1)
						{
							Log.i("HistoryActivity", "pointCount="+pointCount+",markerList.size()="+markerList.size());
							markerList.get(pointCount-1).setVisible(false);						
						}
					}

						
				
					// The first point of a new playback gets the start icon instead of its GPS or
					// LBS icon.
					if(isFirstDraw)
					{
						if(timeCount==0)
						{
							isFirstDraw=false;
							bitmapDescriptor=BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
							startDrawLatLng=latlng;
						}
					}
					else
					{
						
						// A page shorter than 200 rows is the last page, so its final point gets
						// the end icon; on a page of 57 rows that is timeCount 56.
						if(CurrentDrawabledeviceHistoryList.size()<200&&timeCount==(CurrentDrawabledeviceHistoryList.size()-1))
						{
							bitmapDescriptor=BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
							endDrawLatLng=latlng;
						}
					}
					// The info window is anchored at the centre of the icon.
					marker = googleMap.addMarker(new MarkerOptions().position(latlng).icon(bitmapDescriptor).infoWindowAnchor(0.5f, .5f));
					
					markerList.add(marker);
					
					// pointCount indexes AllDeviceHistoryList, which already holds the current
					// page after a swap.
					setView(pointCount);
					Log.e("yoyo","zhixing"+latlng);
					moveToPoint(latlng);
					
					
				}
				else {
					// Nothing left to play: the box is unchecked without running its listener, the
					// flags are set for the next playback, the timer stops and the end tip is
					// shown.
					isUserCheck=false;
					Play_CheckBox.setChecked(false);
					isUserCheck=true;
					RedrawLine=true;
					isFirstDraw=true;
					try {
						timer.cancel();
						task.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					String TipsString=getResources().getString(R.string.DevicesHistory_PlayEnd);
					TipsAlertDialog(TipsString);
					
				}
				
				// The polyline is redrawn only after a batch swap (RedrawLine set), from every
				// point loaded so far. currentlatLngList is cleared at the swap, so it is rebuilt
				// in full from AllDeviceHistoryList.
				if((globalVariablesp.getInt("PlayModeInt", PlayMode)==2||globalVariablesp.getInt("PlayModeInt", PlayMode)==0)&&RedrawLine)
				{
					Log.i("HistoryActivity", "RedrawLine="+String.valueOf(RedrawLine));
					RedrawLine=false;
					// Adds every loaded point, oldest first, to currentlatLngList, which the swap
					// cleared, so the new polyline covers the whole track so far.
					getLatLngList(AllDeviceHistoryList);
					
					if(currentlatLngList.size()>=2)//至少两个点才画线
					drawLine(currentlatLngList);
					
				}

				
				// Prefetch happens only on a full page: with SelectCount 200, when timeCount
				// reaches 100, the next page is requested from the Time of row 199 up to the same
				// EndDate. A shorter page never prefetches, so it ends playback.
				if(timeCount==(int)Math.ceil(CurrentDrawabledeviceHistoryList.size()/2)&&CurrentDrawabledeviceHistoryList.size()>0&&CurrentDrawabledeviceHistoryList.size()==SelectCount)
				{
					asyncHistoryDAL=new AsyncHistoryDAL();
	        		asyncHistoryDAL.executeOnExecutor(Executors.newCachedThreadPool(),CurrentDrawabledeviceHistoryList.get(CurrentDrawabledeviceHistoryList.size()-1).Time);
					
				}
				
				// Both counters advance after the point is drawn, so the next tick reads the next
				// row.
				timeCount++;
				pointCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Each call adds a new polyline 10 pixels wide in green with alpha 170 of 255; earlier lines
	 * stay until googleMap.clear().
	 */
	private void drawLine(List<LatLng> Points)
	{
		googleMap.addPolyline(new PolylineOptions().width(10).color(Color.argb(170, 0, 255, 0)).addAll(Points));
	}
	/**
	 * index is a position in AllDeviceHistoryList. An out-of-range index is caught and the labels stay
	 * unchanged.
	 */
	private void setView(int index) 
	{
		 try {
			 // The device name comes from the preference DeviceName, empty if missing; the speed
			 // text ends with a comma because the direction follows it.
			 History_DeviceName.setText(globalVariablesp.getString("DeviceName", ""));
			 History_Time.setText(new ToolsClass().getStringToCal(AllDeviceHistoryList.get(index).Time));
			 History_Soeed.setText(getResources().getString(R.string.DevicesHistory_PopuView_Speed)+AllDeviceHistoryList.get(index).Speed+getResources().getString(R.string.DevicesHistory_PopuView_SpeedUnit)+",");
			 History_Direction.setText(getResources().getString(R.string.DevicesHistory_PopuView_Direction)+new ToolsClass().returnDirection(context, AllDeviceHistoryList.get(index).Course));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Moves the camera straight to the point, without animation.
	 */
	private void moveToPoint(LatLng ll) 
	{
		if(isFirst)
        {
        	// The first move also sets zoom 15; later moves only pan and keep the current zoom.
        	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15));
        	 isFirst=false;
        }
        else
        {
        	googleMap.moveCamera(CameraUpdateFactory.newLatLng(ll));
        }
	}
	
	/**
	 * Turns DateTypeInt 0 to 2 into a whole-day range; for example, with 1 the calendar goes back
	 * one day and that day's 00:00 and 23:59 are passed through getStringToUTC. Type 3 leaves the
	 * range unchanged.
	 */
	public void getDate()
	{
		if (DateTypeInt==0) 
		{
			try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
			StartDate=new ToolsClass().getStringToUTC(formatter.format(curDate)+" "+"00:00");
			EndDate=new ToolsClass().getStringToUTC(formatter.format(curDate)+" "+"23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(DateTypeInt==1)
		{
			try
			{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
				Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
				// Calendar.add moves across month and year ends, so on the first of a month
				// yesterday is the last day of the month before.
				ca.add(Calendar.DATE, -1); 
			StartDate=new ToolsClass().getStringToUTC(formatter.format(ca.getTime())+" "+"00:00");
			EndDate=new ToolsClass().getStringToUTC(formatter.format(ca.getTime())+" "+"23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(DateTypeInt==2)
		{
			try
			{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
			ca.add(Calendar.DATE, -2); 
			StartDate=new ToolsClass().getStringToUTC(formatter.format(ca.getTime())+" "+"00:00");
			EndDate=new ToolsClass().getStringToUTC(formatter.format(ca.getTime())+" "+"23:59");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**将毫秒数格式化为 分:秒*/
	public String getTimeFromInt(int time)
	{
		// format(Object) takes the Integer as epoch milliseconds, so 75000 gives 01:15 where the
		// time zone offset is whole hours; an hour or more wraps round, with 3600000 giving 00:00.
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

		String hms = formatter.format(time);
		Log.i("getTimeFromInt", "hms="+hms);
		return hms;
		
		
	}
	/**提示*/
    public void TipsAlertDialog(String TipsString)
    {
    
    	// The dialog cannot be cancelled, so only its button closes it; the button needs no action
    	// because pressing it already dismisses the dialog.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setMessage(TipsString);
		builder.setTitle("");
		builder.setPositiveButton(context.getResources().getString(R.string.app_Confirm),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{

					}
				});

		builder.create().show();
		builder.create().dismiss();
    }
    
    /** 获取系列Points */
	private void getLatLngList(List<HistoryListModel> list)
	{
		// Appends to currentlatLngList without clearing it first; the caller relies on the page
		// swap having cleared it.
		for (int i = 0; i < list.size(); i++)
		{  
            
            double lat =Double.parseDouble(list.get(i).Lat);
			double lng=Double.parseDouble(list.get(i).Lng);
            LatLng latLng =new LatLng(lat, lng);  
            currentlatLngList.add(latLng);  
       
        }  
       
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// playback ends with the screen
		try {
			timer.cancel();
			task.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	//加载历史数据
	class AsyncHistoryDAL extends AsyncTask<String, String, String>
    {
		// each query keeps its own request and reply, so one that overlaps another reads its own
		private HistoryDAL historyDAL;
		/**
		 * One model per task, filled in doInBackground and read by HistoryDAL.History.
		 */
		private HistoryModel historyModel=new HistoryModel();
		@Override
		protected String doInBackground(String... params) {
			// The LBS switch is read from the preferences, with the ShowLBSCheck field as the
			// default, and sent as 1 or 0.
			if(globalVariablesp.getBoolean("ShowLBSCheck", ShowLBSCheck))
    		{
    			IsShowLBS=1;
    		}
    		else
    		{
    			IsShowLBS=0;
    		}
			historyDAL=new HistoryDAL();
			// DeviceID is -1 if no device was stored.
			historyModel.DeviceId=globalVariablesp.getInt("DeviceID", -1);
			// params[0] is StartDate for a new query, or the Time of the last row of a page for a
			// prefetch; EndDate is shared by both.
			historyModel.StartTime=params[0];
			historyModel.EndTime=EndDate;
			historyModel.MapType=Constant.MapType;
			historyModel.ShowLbs=IsShowLBS;
			historyModel.SelectCount=SelectCount;
			historyModel.Token=globalVariablesp.getString("Access_Token", "");
			// The returned string is checked only for NetworkError; the parsed reply is read from
			// historyDAL afterwards.
			return historyDAL.History(historyModel);

		}
	
		@Override
		protected void onPostExecute(String result) {
			// Network error: playback is stopped without running the listener, any waiting page is
			// dropped, and a toast is shown.
			if("NetworkError".equals(result))
			{
				
				isUserCheck=false;
	    		Play_CheckBox.setChecked(false);
	    		isUserCheck=true;
	    		RedrawLine=true;
				isFirstDraw=true;
				try {
					GetDeviceHistoryList.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The parsed reply is taken from this task's own historyDAL.
				ReturnHistoryListModel returnHistoryListModel=new ReturnHistoryListModel();
				returnHistoryListModel=historyDAL.returnReturnHistoryListModel();
				try 
				{
	    			if(returnHistoryListModel.State==Constant.State_0||returnHistoryListModel.State==Constant.State_100)
	    			{
	    				
	    				// States 0 and 100 count as success; the page is kept as the waiting page.
	    				GetDeviceHistoryList=returnHistoryListModel.Items;
		    			// With timeCount 0 this is the first page of a query, so the box is
		    			// checked by code and the timer starts at once; the first tick swaps the
		    			// page in. On a prefetch the page just waits until the playing page is
		    			// used up.
		    			if(timeCount==0&&GetDeviceHistoryList.size()>0)
		    			{
		    				isUserCheck=false;
		    	    		Play_CheckBox.setChecked(true);
		    	    		isUserCheck=true;
		    	    		RedrawLine=true;
		    				isFirstDraw=true;
		    	    		
		    				timer = new Timer();
							task = new TimerTask() {
								public void run() {
									Message message = new Message();
									message.what = 100;
									handler.sendMessage(message);
								}
							};
							timer.schedule(task, 0, PlayInterval);
		    				
		    			}
		    			else if(timeCount==0&&GetDeviceHistoryList.size()==0)
		    			{
		    				// An empty first page means no data for the range, and the failure tip
		    				// is shown.
		    				isUserCheck=false;
		    	    		Play_CheckBox.setChecked(false);
		    	    		isUserCheck=true;
		    	    		RedrawLine=true;
		    				isFirstDraw=true;
		    				GetDeviceHistoryList.clear();
		    				String TipsString=getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure);
		    				TipsAlertDialog(TipsString);
		    			}
	    				
	    			}
	    			else 
	    			{
	    				// Other states report failure only if nothing has played yet; after a
	    				// failed prefetch no page is waiting, so playback ends with the current
	    				// page.
	    				if (AllDeviceHistoryList.size()==0) 
	    				{
	    					isUserCheck=false;
	    		    		Play_CheckBox.setChecked(false);
	    		    		isUserCheck=true;
	    		    		RedrawLine=true;
	    					isFirstDraw=true;
	    					GetDeviceHistoryList.clear();
		    				String TipsString=getResources().getString(R.string.DevicesHistory_Tips_GetDataFailure);
		    				TipsAlertDialog(TipsString);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Closed in every branch, including prefetches, which run without showing it.
			progressDialog.dismiss();
		
		}

    }
	/**
	 * Waits 500 ms off the main thread and then shows the date popup, so the activity window is
	 * attached before the popup is placed against its decor view.
	 */
	class AsyncSelectDatePopupWindow extends AsyncTask<String, String, String>
    {

		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	
		@Override
		protected void onPostExecute(String result) {
			
			ShowDatePopupWindow();
			
		}

    }
	
}
