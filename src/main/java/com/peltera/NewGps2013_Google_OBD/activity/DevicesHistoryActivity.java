/*
 * Plays back a device's recorded track on a Google map. A pool thread asks DeviceHistoryDAL for
 * points in the configured time window, and getDataHandler, on the main thread, takes the result
 * and starts a timer service. Each broadcast with the timer action becomes a message to
 * UIChangedHandler, which advances one point, moves the marker, updates the text fields and
 * redraws a green line through the points shown so far. Partway through each batch it fetches the
 * next batch from the last point's time, so playback continues across batches. Play, Pause, Stop
 * and the lifecycle methods register or unregister the receiver and stop the service.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.DeviceHistoryDAL;
import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.CustomItemizedOverlay;
import com.peltera.NewGps2013_Google_OBD.util.MyOverlayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All playback state lives in fields shared by the click listeners, the two handlers and the fetch
 * runnable; startTimeStr and endTimeStr are written on the main thread and read on the pool
 * thread.
 */
public class DevicesHistoryActivity extends MapActivity {
	// APP自定义DATA
	private AppData appData;
	// 表操作类
	private DeviceHistoryDAL devicehistoryDal;
	// 板卡数据全局变量
	private int deviceIDInt;
	// 数据获取时间段
	private String startTimeStr, endTimeStr;
	// 时区
	private String timeZoneStr;
	// 百度地图经纬度类型
	private String mapTypeStr;
	// LBS显示(1 显示； 0 不显示)
	private int showLBSInt;
	// 历史数据(保存位置信息)
	private List<GeoPoint> geoPointList;
	// 地图控制器
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> overlays;// 地图集合
	private Projection projection; // 坐标转换实例

	// 当前位置
	private GeoPoint geoPoint;
	// 用于自定义气泡显示图片
	private CustomItemizedOverlay overlay;
	// 储存一个多种数据的图标
	private ImageView MarkImageView;
	/**
	 * Resource id of the status icon for the current point, looked up by CaseData from the point's
	 * i value.
	 */
	private int IconId;
	// 暂停开始线程
	private boolean STOP = false;
	// 创建一个线程池
	private ExecutorService executorService;
	/**
	 * Current point in microdegrees: the parsed decimal-degree string times 1E6, truncated to int,
	 * so "12.5" gives 12500000.
	 */
	private int latitude, longitude;
	// view
	private ImageView deviceHistoryBackBtn;
	private TextView deviceHistoryTitleTxt;
	private TextView deviceHistoryLocationTimeTxt;
	private TextView deviceHistoryLatTxt;
	private TextView deviceHistoryLonTxt;
	private TextView deviceHistorySpeedTxt;
	private ImageView hisStop, hisPlay, hisPause;
	// mapView的ActionBar隐藏
	private LinearLayout actionBar;
	// 数据传递
	private DeviceHistoryModel deviceHistoryM;
	/**
	 * Latest batch returned by the DAL; UIChangedHandler copies it into deviceHistoryListBackUp
	 * when it needs a new batch.
	 */
	private ArrayList<DeviceHistoryModel> deviceHistoryList;
	/**
	 * Batch currently being played; timeCount indexes into it.
	 */
	private ArrayList<DeviceHistoryModel> deviceHistoryListBackUp;
	private CaseData caseData;
	private Handler getDataHandler;
	private Handler UIChangedHandler;
	/**
	 * Playback cursor: the index in deviceHistoryListBackUp of the point shown on the next tick;
	 * reset to 0 whenever a new batch is swapped in.
	 */
	private int timeCount = 0;
	private Resources res;
	private String toastStr;
	// 数据获取的状态
	private int state;
	// 进度条
	private ProgressDialog mProgressDialogSend;
	// 画线屏幕显示
	private int size;
	// 定时器
	private Intent timerService;
	/**
	 * filter and devicesHisReceiver are created in onResume, so the Play and Pause listeners rely
	 * on onResume having run before any click.
	 */
	private IntentFilter filter;
	private DevicesHistoryReceiver devicesHisReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);
		caseData = new CaseData();
		// The Application object is cast to AppData; the time zone, device id, device name and
		// query window all come from it.
		appData = (AppData) getApplicationContext();
		// 获取时区
		timeZoneStr = appData.getTimeZone();
		// 获取板卡ID
		deviceIDInt = appData.getDeviceID();
		// 获得历史数据查询时间段
		startTimeStr = appData.getStartTime();
		endTimeStr = appData.getEndTime();
		// 百度地图经纬度类型
		showLBSInt = 0;
		mapTypeStr = "Baidu";
		geoPointList = new ArrayList<GeoPoint>();
		// Starts empty so that the first tick takes the refill branch in UIChangedHandler.
		deviceHistoryListBackUp = new ArrayList<DeviceHistoryModel>();

		// 获得mapView的ActionBar
		actionBar = (LinearLayout) findViewById(R.id.maplayout);
		actionBar.setVisibility(View.VISIBLE);

		// 获取strings.xml定义字符串
		res = getResources();

		// view控件
		getView();
		// 百度地图
		mapView = (MapView) findViewById(R.id.deviceHistoryMapview_baidu);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();// 得到mapView的控制权,可以用它控制和驱动平移和缩放
		overlays = mapView.getOverlays();// 获取全部地图层，为插坐布局作准备
		// Kept as a field because LineOverlay uses it to turn each point into screen pixels.
		projection = mapView.getProjection(); // 创建实例
		mapController.setZoom(16);// 设置地图缩放级别
		// 默认放大时显示车辆位置
		try {
			// A single marker view is added once; each tick moves it by replacing the point in its
			// layout params rather than adding new views.
			MarkImageView = new ImageView(this);
			mapView.addView(MarkImageView, new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
					new GeoPoint(116400819, 39914935),
					MapView.LayoutParams.CENTER));
		} catch (Exception e) {
		}
		// 取得由线程池对象创建的线程池service，用其中的线程执行子线程
		executorService = Executors.newCachedThreadPool();
		devicehistoryDal = new DeviceHistoryDAL();
		// Both handlers are created on the main thread, so their handleMessage runs there even
		// when the message is sent from the pool thread.
		getDataHandler = new getDataHandler();
		UIChangedHandler = new UIChangedHandler();
		// 创建子线程
		executorService.submit(new getDataThread());
		// 显示进度条
		mProgressDialogSend = new ProgressDialog(DevicesHistoryActivity.this);
		mProgressDialogSend.setMessage((String) res
				.getText(R.string.app_dialog_loading));
		mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialogSend.show();
		// 播放
		hisPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// the receiver is registered once however Play is reached
				try {
					unregisterReceiver(devicesHisReceiver);
				} catch (Exception e) {
				}
				try {
					// After Stop, Play reloads from the configured window: overlays, path and both
					// batches are cleared, the cursor is reset and a new fetch is started behind a
					// fresh progress dialog. The timer service is started again by getDataHandler
					// if that fetch returns points. Otherwise Play only re-registers the receiver
					// to resume ticking.
					if (STOP) {
						STOP = false;
						// 注册广播接收者，并定时发送给handler
						registerReceiver(devicesHisReceiver, filter);
						timeCount = 0;
						// 读取界面设置时间
						startTimeStr = appData.getStartTime();
						endTimeStr = appData.getEndTime();
						mapView.getOverlays().clear();
						geoPointList.clear();
						deviceHistoryList.clear();
						deviceHistoryListBackUp.clear();
						// 创建子线程
						executorService.submit(new getDataThread());
						// 显示进度条
						mProgressDialogSend = new ProgressDialog(
								DevicesHistoryActivity.this);
						mProgressDialogSend.setMessage((String) res
								.getText(R.string.app_dialog_loading));
						mProgressDialogSend
								.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialogSend.show();
					} else {
						registerReceiver(devicesHisReceiver, filter);
						Log.i("STOP", STOP + "");
					}
					Log.i("Button Play", "Play");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 暂停
		hisPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Pause only unregisters the receiver; the timer service keeps running, but
					// its broadcasts no longer advance playback.
					unregisterReceiver(devicesHisReceiver);
					Log.i("Button Pause", "Pause");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 停止
		hisStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// timerService stays null until the first non-empty fetch, so pressing Stop
					// before then only sets the flag.
					if (timerService != null) {
						stopService(timerService);
					}
					// Stop ends the timer service but leaves the receiver registered; Play goes
					// through the reset branch.
					STOP = true;
					Log.i("Stop", STOP + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		deviceHistoryBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DevicesHistoryActivity.this.finish();
			}
		});
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void getView() {
		// 画面按钮初始化
		hisPlay = (ImageView) findViewById(R.id.hisPlay);
		hisPause = (ImageView) findViewById(R.id.hisPause);
		hisStop = (ImageView) findViewById(R.id.hisStop);
		// 画面内容初始化
		deviceHistoryLocationTimeTxt = (TextView) findViewById(R.id.deviceHistoryLocationTime);
		deviceHistoryLatTxt = (TextView) findViewById(R.id.deviceHistoryLat);
		deviceHistoryLonTxt = (TextView) findViewById(R.id.deviceHistoryLon);
		deviceHistorySpeedTxt = (TextView) findViewById(R.id.deviceHistorySpeed);
		// 画面顶部HEAD
		deviceHistoryTitleTxt = (TextView) findViewById(R.id.main_title_textview_center);
		deviceHistoryTitleTxt.setVisibility(View.VISIBLE);
		deviceHistoryTitleTxt.setText(appData.getDeviceName());
		deviceHistoryBackBtn = (ImageView) findViewById(R.id.main_title_button_left);
		deviceHistoryBackBtn.setVisibility(View.VISIBLE);
		deviceHistoryBackBtn.setImageResource(R.drawable.back_btn);
	}

	/**
	 * Reads deviceHistoryM, so it must run after UIChangedHandler has picked the current point;
	 * the speed is followed by the app_unit string.
	 */
	private void setView() {
		// 画面底部显示
		deviceHistoryLocationTimeTxt.setText(deviceHistoryM.date);
		deviceHistoryLatTxt.setText(res.getString(R.string.popcarstatus_la)
				+ deviceHistoryM.lat);
		deviceHistoryLonTxt.setText(res.getString(R.string.popcarstatus_lo)
				+ deviceHistoryM.lng);
		deviceHistorySpeedTxt.setText(res.getString(R.string.popcarstatus_speed)
				+ deviceHistoryM.s + res.getString(R.string.app_unit));
	}

	// 接收定时广播
	public class DevicesHistoryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the timer action produces a tick. The message carries no data, because
			// UIChangedHandler reads everything from fields.
			if (intent.getAction().equals(
					"com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory")) {
				// 发送消息通知handler变更UI
				Message msg = UIChangedHandler.obtainMessage();
				UIChangedHandler.sendMessage(msg);
			}
		}
	}

	private void startTimeService() {
		Log.i("MainActivity.startTimeService", "In");
		// setPackage limits the intent to this app. A new Intent is stored on each call, so the
		// stop calls use the latest one.
		timerService = new Intent(
				"com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory").setPackage(getPackageName());
		startService(timerService);
	}

	/**
	 * Runs once per tick on the main thread and shows one point whenever the playing batch is
	 * non-empty.
	 */
	class UIChangedHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 数据处理
				if (deviceHistoryListBackUp.size() == 0
						|| timeCount == deviceHistoryListBackUp.size() - 1) {
					// When nothing is being played, or the cursor has reached the last index, the
					// latest fetched batch becomes the playing batch and the cursor restarts at 0.
					// For example, with 5 points, the ticks at cursor 0 to 3 show points 0 to 3,
					// and the tick at cursor 4 swaps batches and shows point 0 of the new one.
					deviceHistoryListBackUp.clear();
					deviceHistoryListBackUp.addAll(deviceHistoryList);
					timeCount = 0;
					// A fetched list of exactly two points is emptied after being copied, so the
					// next swap copies an empty list unless a later fetch assigns a new one.
					if (deviceHistoryList.size() == 2) {
						deviceHistoryList.clear();
					}
				}
				int count = deviceHistoryListBackUp.size();
				// Skips drawing when the batch is empty, where count is 0.
				if (timeCount < count) {
					deviceHistoryM = deviceHistoryListBackUp.get(timeCount);
					IconId = caseData.returnIconInt(DevicesHistoryActivity.this,
							"icon", "status", deviceHistoryM.i, 1);
					Drawable drawable = getResources().getDrawable(IconId);
					MarkImageView.setImageDrawable(drawable);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					overlay = new CustomItemizedOverlay(
							DevicesHistoryActivity.this, drawable);
					Bitmap bitmap = BitmapFactory.decodeResource(
							DevicesHistoryActivity.this.getResources(), IconId);
					// Decimal-degree strings are scaled to microdegrees for GeoPoint; a
					// non-numeric string throws, and the catch drops the whole tick.
					latitude = (int) (Double.parseDouble(deviceHistoryM.lat)*1E6);
					longitude = (int) (Double.parseDouble(deviceHistoryM.lng)*1E6);
					// geoPoint is set back to null at the end of this block, so the block runs on
					// every tick. Overlays are cleared first, so only the newest LineOverlay stays
					// on the map.
					if (geoPoint == null) {
						overlays.clear();
						// 构造GeoPoint，用于定位中心点,百度地图定位 精度 * 小数位6位
						geoPoint = new GeoPoint(latitude, longitude);
						int latSpan = mapView.getLatitudeSpan();
						int lonSpan = mapView.getLongitudeSpan();
						Log.e("Span", (latitude-(latSpan/2)) + " <=====> " + (latitude-(lonSpan/2)));
						// The marker moves because its MapView.LayoutParams point is replaced and
						// the layout is updated.
						MapView.LayoutParams geoLpMarkView = (MapView.LayoutParams) MarkImageView
								.getLayoutParams();
						geoLpMarkView.point = geoPoint;
						mapView.updateViewLayout(MarkImageView, geoLpMarkView);
						setView();
						// 初始化中心定位、缩放级别
						mapController.animateTo(geoPoint); // 调整地图视图
						new MyOverlayItem(geoPoint, "", "", bitmap);
						// geoPointList is the drawn path; it grows by one point per tick until
						// Play after Stop clears it.
						geoPointList.add(geoPoint);
						geoPoint = null;
					}
					size = geoPointList.size();
					// A line needs at least two points. LineOverlay holds this same list, not a
					// copy, so it sees later additions.
					if (size >= 2) {
						overlays.add(new LineOverlay(geoPointList));
					}
				}
				// Mid-batch prefetch: count / 2 is integer division, so for count 5 the next fetch
				// starts when the cursor is 2. The new fetch begins at the date of the batch's
				// last point.
				if (timeCount == (int) Math.ceil(count / 2) && count > 0) {
					startTimeStr = deviceHistoryListBackUp.get(count - 1).date;
					// 创建子线程
					executorService.submit(new getDataThread());
				}
				timeCount++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class LineOverlay extends Overlay {
		private List<GeoPoint> GeoList;

		public LineOverlay() {
		}

		public LineOverlay(List<GeoPoint> GeoPointList) {
			this.GeoList = GeoPointList;
		}

		/**
		 * Projects each point to pixels at draw time, so the line follows panning and zooming.
		 * Each segment is a lineTo followed by a moveTo to the same end point. The list must hold
		 * at least one point because of get(0); the size check before construction ensures two.
		 */
		@Override
		public void draw(Canvas canvas, MapView mapView,
				boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);// 画笔为绿色
			paint.setStyle(Paint.Style.FILL_AND_STROKE);// 填充并描边
			paint.setStrokeWidth(6);// 设置画笔粗细
			Point beginPoint = new Point();
			Point endPoint = new Point();
			Path path = new Path();
			projection.toPixels(GeoList.get(0), beginPoint);
			// 将地理位置转换为相对屏幕左上角像素点
			path.moveTo(beginPoint.x, beginPoint.y);
			// 起始位置
			for (int i = 1; i < GeoList.size(); i++) {
				projection.toPixels(GeoList.get(i), endPoint);
				// 将地理位置转换为相对屏幕左上角像素点
				path.lineTo(endPoint.x, endPoint.y);
				// 移动到下一点
				path.moveTo(endPoint.x, endPoint.y);
			}
			// 绘制线路
			canvas.drawPath(path, paint);
		}
	}

	class getDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 获得数据的状态
				state = devicehistoryDal.returnState();
				// 隐藏进度条
				mProgressDialogSend.dismiss();
				// 判断数据获取状态
				if (state == 0) {
					deviceHistoryList = devicehistoryDal
							.returnDeviceHistoryList();
					Log.i("deviceHistoryList.size", deviceHistoryList.size()
							+ "");
					// An empty result does not start the timer service.
					if (deviceHistoryList.size() != 0) {
						startTimeService();
					}
				} else {
					toastStr = caseData.returnStr(DevicesHistoryActivity.this,
							"state", state);
					// 结束本画面
					DevicesHistoryActivity.this.finish();
					// The toast uses the activity context after finish().
					Toast.makeText(DevicesHistoryActivity.this, toastStr, Toast.LENGTH_LONG)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// stop地图循环
				if (deviceHistoryListBackUp.size() == 0) {
					if (timerService != null) {
						stopService(timerService);
					}
					if (mProgressDialogSend.isShowing()) {
						mProgressDialogSend.dismiss();
					}
					String Datastr = res.getString(
							R.string.deviceshistory_error_stop).toString();
					Toast.makeText(DevicesHistoryActivity.this, Datastr, 5000)
							.show();
					STOP = true;
					// 结束本画面
					DevicesHistoryActivity.this.finish();
				} else {
					// At the last index of the playing batch nothing is left to show, so playback
					// ends and the screen closes. Otherwise the list is cleared and the fetch is
					// retried from the final date of the playing batch.
					if (timeCount == deviceHistoryListBackUp.size() - 1) {
						deviceHistoryList.clear();
						if (timerService != null) {
							stopService(timerService);
						}
						String Datastr = res.getString(
								R.string.deviceshistory_error_stop).toString();
						Toast.makeText(DevicesHistoryActivity.this, Datastr,
								5000).show();
						STOP = true;
						// 结束本画面
						DevicesHistoryActivity.this.finish();
					} else {
						deviceHistoryList.clear();
						startTimeStr = deviceHistoryListBackUp.get(
								deviceHistoryListBackUp.size() - 1).date;
						// 获取数据
						executorService.submit(new getDataThread());
					}
				}
			}
		}
	}

	class getDataThread implements Runnable {
		public void run() {
			// Runs on the pool thread and reads startTimeStr and endTimeStr at that moment. The
			// result stays inside the DAL, and the empty message only tells getDataHandler to read
			// it. If the fetch throws, no message is sent.
			try {
				// 获取数据
				devicehistoryDal.getDeviceData(DevicesHistoryActivity.this,
						deviceIDInt, startTimeStr, endTimeStr, timeZoneStr,
						showLBSInt, mapTypeStr);
				Log.i("getDataThread devicehistoryDal.startTimeStr", startTimeStr
						+ "          " + endTimeStr);
				// 发送消息
				Message msg = getDataHandler.obtainMessage();
				getDataHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			// The timer is restarted only when a batch is already playing, which resumes playback
			// after onPause stopped it; for the first load, getDataHandler starts it instead.
			if (deviceHistoryListBackUp.size() != 0) {
				startTimeService();
			}
			// A fresh receiver and filter are made on each resume, and onPause unregisters the
			// receiver.
			devicesHisReceiver = new DevicesHistoryReceiver();
			filter = new IntentFilter();
			filter.addAction("com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory");
			registerReceiver(devicesHisReceiver, filter);
			System.out.println("DeviceHistoryActivity --->onResume");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			// 注销广播接收者 (after Pause it is not registered, and the timer still stops)
			try {
				unregisterReceiver(devicesHisReceiver);
			} catch (Exception e) {
			}
			// 判断如果定时服务已经运行则停止
			if (timerService != null) {
				// Stopping the service here keeps ticks from being produced while the screen is
				// not in the foreground.
				stopService(timerService);
			}
			System.out.println("DeviceHistoryActivity --->onPause");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			Log.i("DeviceHistoryActivity", "In");
			// 判断如果定时服务已经运行则停止
			if (timerService != null) {
				stopService(timerService);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
