/*
 * Lets the user pick the time range for a device's history (today, the last three days, or a
 * custom start and end) and then opens DevicesHistoryActivity. The radio group sets timeTypeInt
 * and shows or hides the two time fields. The custom fields are filled from a date-and-time
 * dialog. On confirm, getTime turns the current choice into startTimeStr and endTimeStr, which are
 * stored on the shared AppData before navigation. When the "Model" preference is 112, a span
 * longer than two days is refused with a toast. init also builds a popup with wheel pickers that
 * popoFilterTimePicker can show as another way to fill the same fields.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.WheelView.ArrayWheelAdapter;
import com.peltera.NewGps2013_Google_OBD.WheelView.WheelView;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceHistoryTimePickerActivity extends Activity {
	
	/**
	 * Written only by getTime. For the two presets the format is "yyyy-MM-dd H:mm", with an
	 * unpadded hour such as "0:00". For a custom range it is whatever text the start and end
	 * fields hold.
	 */
	private String startTimeStr;
	private String endTimeStr;
	private ImageView backBtn;
	private TextView deviceHistoryTimePickerTitle;
	private TextView startTimeTxt;
	private TextView endTimeTxt;
	private Button confirmBtn;
	private RadioGroup timePickerRadioGroup;				//时间段选择
	private RadioButton timePickerRadioBtn_Today;
	private RadioButton timePickerRadioBtn_LastThreeDay;
	private RadioButton timePickerRadioBtn_SelfDefined;
	/**
	 * Drives both getTime and field visibility: 0 is today, 1 is the last three days, 2 is custom.
	 * init resets it to 0, so the preset for today is used until the radio group reports a change.
	 */
	private int timeTypeInt;										//时间段选择标志
	/**
	 * Set to STARTTIME or ENDTIME just before a picker dialog opens, and passed to it so the
	 * dialog knows which text field to fill.
	 */
	private int timeInt;													//起始时间与结束时间标志
	private final int STARTTIME = 0;
	private final int ENDTIME = 1;
	
	private AppData appData;
	private SharedPreferences globalvariablesp;
	private Resources res;
	
	private View timePickView;
	private PopupWindow popupWindow;
	private Button popWinConfirmBtn;
	private Button popWinCancelBtn;
	private WheelView timePicker_Year=null;
	private WheelView timePicker_Month=null;
	private WheelView timePicker_Day=null;
	private WheelView timePicker_Hour=null;
	private WheelView timePicker_Min=null;

	private String year[];												//日期选择时间，年
	private String month[];												//日期选择时间，月
	private String day[];													//日期选择时间，日
	private String hour[];												//日期选择时间，时
	private String mins[];												//日期选择时间，分
	
	/**
	 * Day-of-year numbers of the parsed start and end. They are filled and compared only in the
	 * confirm path taken when Model is 112.
	 */
	private int startDay;
	private int endDay;
	
	private boolean ziDingyi = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.devicehistorytimepicker);
		// Private preferences file whose "Model" int decides, on confirm, whether the two-day
		// limit applies.
		globalvariablesp = this.getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE); 
		res = this.getResources();
		
		// init must run before any listener is attached, because it assigns every view field the
		// listeners below use.
		init();
		
		
		/***
		 * 
		 * 时间段选择按钮监听，更改timeTypeInt的值
		 * 时间段选择种类设置：
		 * 0，今天
		 * 1，最近3天
		 * 2，自定义
		 */
		timePickerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the three known button ids change timeTypeInt; any other id leaves the
				// state and visibility as they were.
				if(checkedId == timePickerRadioBtn_Today.getId())
				{
					timeTypeInt = 0;
					editeTextShowOrClose(timeTypeInt);
				}
				else if(checkedId == timePickerRadioBtn_LastThreeDay.getId())
				{
					timeTypeInt = 1;
					editeTextShowOrClose(timeTypeInt);
				}
				else if(checkedId == timePickerRadioBtn_SelfDefined.getId())
				{
					timeTypeInt = 2;
					editeTextShowOrClose(timeTypeInt);
				}
			}
		});
		//时间选择完成，处理其他事项
		confirmBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Called first so the strings match the radio choice at the moment of the click,
				// not at the time of an earlier click.
				getTime();
				// A missing "Model" key reads as 0, so it takes this unrestricted path.
				if(globalvariablesp.getInt("Model", 0) != 112)
				{
					appData.setStartTime(startTimeStr);
					appData.setEndTime(endTimeStr);
				
					Intent intent = new Intent(DeviceHistoryTimePickerActivity.this, DevicesHistoryActivity.class);//用于界面跳转
					startActivity(intent);
				}
				else
				{
					try {
						// If either string fails to parse, the exception lands in the empty catch,
						// and neither a toast nor navigation happens.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date dateStart = df.parse(startTimeStr);
						
						Calendar cal = Calendar.getInstance();
						cal.setTime(dateStart);
						startDay = cal.get(Calendar.DAY_OF_YEAR);
						Date dateEnd = df.parse(endTimeStr);
						cal.setTime(dateEnd);
						endDay = cal.get(Calendar.DAY_OF_YEAR);
						
						// Only calendar days are compared, never hours. For example, day 120 to
						// day 123 gives 3 and shows the toast, while day 120 to day 122 gives 2
						// and proceeds.
						if(endDay - startDay > 2)
						{
							Toast.makeText(DeviceHistoryTimePickerActivity.this, "最长时长为2天", Toast.LENGTH_SHORT).show();
						}
						else
						{
							//保存起止时间并跳转到历史轨迹界面
							appData.setStartTime(startTimeStr);
							appData.setEndTime(endTimeStr);
							Intent intent = new Intent(DeviceHistoryTimePickerActivity.this, DevicesHistoryActivity.class);//用于界面跳转
							startActivity(intent);
						}
						
					} catch (Exception e) {
					}
				}
			}
		});
		
		/****************************************************************
		 * 起始时间输入监听
		 */
	
		startTimeTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				timeInt = STARTTIME;
				AlertDialogTimePicker(timeInt);
			}
			
		});
		
		/***************************************************************
		 * 结束时间输入监听
		 */
		endTimeTxt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				timeInt = ENDTIME;
				AlertDialogTimePicker(timeInt);
			}
			
		});
		

		/***************************************************************
		 * 返回监听
		 */
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				DeviceHistoryTimePickerActivity.this.finish();
			}
			
		});
		
		
	}

	/***
	 * 数据初始化
	 */
	private void init()
	{
		timeTypeInt = 0;
		timeInt = 0;
		
		// The cast requires the application object to be an AppData; otherwise it throws
		// ClassCastException.
		appData = ((AppData)this.getApplicationContext());
		timePickerRadioGroup = (RadioGroup) findViewById(R.id.deviceHistoryTimePicker_RadioGroup);
		timePickerRadioBtn_Today = (RadioButton) findViewById(R.id.deviceHistoryTimePicker_Today);
		timePickerRadioBtn_LastThreeDay = (RadioButton) findViewById(R.id.deviceHistoryTimePicker_LastThreeDay);
		timePickerRadioBtn_SelfDefined = (RadioButton) findViewById(R.id.deviceHistoryTimePicker_SelfDefined);
		confirmBtn = (Button) findViewById(R.id.deviceHistoryTimePicker_TimeConfirm);
		backBtn = (ImageView) findViewById(R.id.main_title_button_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setImageResource(R.drawable.back_btn);
		deviceHistoryTimePickerTitle = (TextView) findViewById(R.id.main_title_textview_center);
		deviceHistoryTimePickerTitle.setText(R.string.deviceshistorytimepick_timeset);
		deviceHistoryTimePickerTitle.setVisibility(View.VISIBLE);

		startTimeTxt = (TextView) findViewById(R.id.deviceHistoryTimePicker_StartTime);
		endTimeTxt = (TextView) findViewById(R.id.deviceHistoryTimePicker_EndTime);
		
		
		/*******************************弹出页面中
		 * 确定按钮
		 * 取消按钮
		 */
		timePickView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.timepicker_view, null, true);
		
		popWinConfirmBtn = 	(Button) timePickView.findViewById(R.id.timepicker_comfirmbtn);
		popWinCancelBtn = (Button) timePickView.findViewById(R.id.timepicker_cancelbtn);

		
		/******************************************
		 * 自定义控件初始化
		 */
		timePicker_Year=(WheelView) timePickView.findViewById(R.id.timepicker_year);
		timePicker_Month=(WheelView) timePickView.findViewById(R.id.timepicker_month);
		timePicker_Day=(WheelView) timePickView.findViewById(R.id.timepicker_day);
		timePicker_Hour=(WheelView) timePickView.findViewById(R.id.timepicker_hours);
		timePicker_Min=(WheelView) timePickView.findViewById(R.id.timepicker_minutes);
		
		// Must come after the five wheel fields are found above, since it sets adapters on them.
		initiWheelView();
		
	}
	
	/***
	 * 时间获取方法，通过时间选择类型，来判断起止时间
	 */
	private void getTime()
	{
		if(timeTypeInt == 0)
		{
			try {
				// Both ends use today's date. If the date formats as D, the range is "D 0:00" to
				// "D 23:59".
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				startTimeStr = formatter.format(curDate) + " 0:00";
				endTimeStr = formatter.format(curDate) + " 23:59";
				Log.i("timeTypeInt", timeTypeInt+"");
				Log.i("Time", startTimeStr+" ================= "+endTimeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(timeTypeInt == 1)
		{
			try {
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
				
				Calendar startTimeC = Calendar.getInstance();
				// The start is three days back and the end is yesterday, so the range covers three
				// whole days and leaves today out.
				startTimeC.add(Calendar.DATE, -3);
				Calendar endTimeC = Calendar.getInstance();
				endTimeC.add(Calendar.DATE, -1);
				startTimeStr = formatter.format(startTimeC.getTime()) + " 0:00";
				endTimeStr = formatter.format(endTimeC.getTime()) + " 23:59";
				Log.i("timeTypeInt", timeTypeInt+"");
				Log.i("Time", startTimeStr+" ================= "+endTimeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(timeTypeInt == 2)
		{
			try {
				// Takes the field text as-is, so a field never set through the dialog passes on
				// whatever text the layout gave it.
				startTimeStr = startTimeTxt.getText().toString().trim();
				endTimeStr = endTimeTxt.getText().toString().trim();
				Log.i("timeTypeInt", timeTypeInt+"");
				Log.i("Time", startTimeStr+" ================= "+endTimeStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 根据timeType来判断是否显示时间输入框
	 * 1，当timeType = 0、1时，时间输入框不显示
	 * 2，当timeType = 2时，时间输入框显示
	 * @param timeType 时间选择类别
	 */
	private void editeTextShowOrClose(int timeType)
	{
		// Any type other than 0 or 1 falls to the else branch and shows both fields.
		if(timeType == 0 || timeType == 1)
		{
			startTimeTxt.setVisibility(View.GONE);
			endTimeTxt.setVisibility(View.GONE);
		}
		else {
			startTimeTxt.setVisibility(View.VISIBLE);
			endTimeTxt.setVisibility(View.VISIBLE);
		}
	}
	/***
	 * 时间选择弹出框显示，根据timeInt值来判断，控制弹出框的标题，以及在哪个输入框显示
	 * timeInt = STARTTIME 代表开始时间
	 * timeInt = ENDTIME	 代表结束时间
	 * @param timeInt	时间标记，区分开始时间与结束时间
	 */
	private void AlertDialogTimePicker(final int timeInt)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  

		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		
		builder.setView(view);

	    // Both pickers open at the current moment. The DatePicker month is zero-based like
	    // Calendar's, which is why confirm adds 1.
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(System.currentTimeMillis());
	    datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
	            .get(Calendar.DAY_OF_MONTH), null);
	    timePicker.setIs24HourView(true);
	    timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
	    timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		

		if(timeInt == STARTTIME)
		{
			 builder.setTitle(res.getString(R.string.date_start));
		}
		else if(timeInt == ENDTIME)
		{
			 builder.setTitle(res.getString(R.string.date_end));
		}
		
		// The confirm button is added only for STARTTIME or ENDTIME. There is no negative button,
		// so the dialog is closed by back or an outside touch.
		if(timeInt == STARTTIME || timeInt == ENDTIME)
		{
		 builder.setPositiveButton(res.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {  

	            @Override
	            public void onClick(DialogInterface dialog, int which) {  

	                StringBuffer stringBuffer = new StringBuffer();
					// The date part is zero-padded but the hour and minute are appended raw, after
					// two spaces. For example, picking the 3rd day of month 5 at 9 h 5 min gives
					// "yyyy-05-03  9:5".
					stringBuffer.append(String.format("%d-%02d-%02d", datePicker.getYear(),
							datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					stringBuffer.append("  ").append(timePicker.getCurrentHour())
							.append(":").append(timePicker.getCurrentMinute());
					
					if(timeInt == STARTTIME)
					{
						startTimeTxt.setText(stringBuffer);
					}
					else if(timeInt == ENDTIME)
					{
						endTimeTxt.setText(stringBuffer);
					}
					
					// cancel closes the dialog; the field text set above stays.
					dialog.cancel();
	            }  
	        });  
		}
		//	获取Dialog对象
		 	Dialog dialog = builder.create();
			// 显示
			dialog.show();  
	}
	/***
	 * 时间选择弹出窗口显示，根据timeInt值来判断在哪个输入框显示
	 * timeInt = STARTTIME 代表开始时间
	 * timeInt = ENDTIME	 代表结束时间
	 * @param timeInt	时间标记，区分开始时间与结束时间
	 */
	private void popoFilterTimePicker(final int timeInt) {
		try {
			
			// Creating the popup as focusable lets it take touches and the back key while shown.
			popupWindow = new PopupWindow(timePickView, 
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);	
			
			popWinConfirmBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Each wheel's current index reads from the same array its adapter was built
					// from in initiWheelView, so the shown label and the text written here match.
					String yearStr = year[timePicker_Year.getCurrentItem()];
					String monthStr = month[timePicker_Month.getCurrentItem()];
					String dayStr = day[timePicker_Day.getCurrentItem()];
					String hourStr = hour[timePicker_Hour.getCurrentItem()];
					String minStr = mins[timePicker_Min.getCurrentItem()];
					
					if(timeInt == STARTTIME)
					{
						// Built as "year-month-day hour:min" with a single space, using the array
						// strings exactly as the resources spell them.
						startTimeTxt.setText(yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr);
					}
					else if(timeInt == ENDTIME)
					{
						endTimeTxt.setText(yearStr + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minStr);
					}
					popupWindow.dismiss();
				}

			});
			
			
			popWinCancelBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			
			//弹出窗口显示在界面右侧，垂直居中
			popupWindow.showAtLocation((View) findViewById(R.id.deviceHistoryTimePickerLayout),
					Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 140);
			popupWindow.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the five string arrays from resources, gives each wheel an adapter, a label and
	 * wrap-around scrolling, and sets its starting index. The starting indexes come straight from
	 * the java.util.Date getters, so each array's order has to line up with those values. For
	 * example, at 14:30 the hour wheel starts at index 14 and the minute wheel at index 30.
	 */
	private void initiWheelView()
	{
		year=getResources().getStringArray(R.array.timepicker_year_array);
		month=getResources().getStringArray(R.array.timepicker_month_array);
		day=getResources().getStringArray(R.array.timepicker_day_array);
		hour=getResources().getStringArray(R.array.timepicker_hour_array);
		mins=getResources().getStringArray(R.array.timepicker_mins_array);
		timePicker_Year.setAdapter(new ArrayWheelAdapter<String>(year));
		// The date wheels show seven rows each, while the hour and minute wheels below show five.
		timePicker_Year.setVisibleItems(7);
		timePicker_Year.setCyclic(true);
		timePicker_Year.setCurrentItem(new Date().getYear()+2);
		timePicker_Year.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_year));
		
		
		timePicker_Month.setAdapter(new ArrayWheelAdapter<String>(month));
		timePicker_Month.setVisibleItems(7);
		timePicker_Month.setCyclic(true);
		timePicker_Month.setCurrentItem(new Date().getMonth());
		timePicker_Month.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_month));

		
		timePicker_Day.setAdapter(new ArrayWheelAdapter<String>(day));
		timePicker_Day.setVisibleItems(7);
		timePicker_Day.setCyclic(true);
		timePicker_Day.setCurrentItem(new Date().getDay()+2);
		timePicker_Day.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_day));

		
		timePicker_Hour.setAdapter(new ArrayWheelAdapter<String>(hour));
		timePicker_Hour.setVisibleItems(5);
		timePicker_Hour.setCyclic(true);
		timePicker_Hour.setCurrentItem(new Date().getHours());
		timePicker_Hour.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_hour));

		timePicker_Min.setAdapter(new ArrayWheelAdapter<String>(mins));
		timePicker_Min.setVisibleItems(5);
		timePicker_Min.setCyclic(true);
		timePicker_Min.setCurrentItem(new Date().getMinutes());
		timePicker_Min.setLabel(getResources().getString(R.string.deviceshistorytimepick_timeset_minute));
		
	}
}
