/*
 * Polls one device's location for tracking and broadcasts each result under the Tracking action.
 * onCreate submits the first fetch to a cached thread pool. The worker calls GetLocationDAL with
 * "Google" and posts an empty message, and the main-thread handler reads the state and tracking
 * model back from that object. For state 0 it hands the broadcast to an AsyncTask, whose
 * onPostExecute sends the model and the Address field; other states are broadcast at once. A
 * 1-second Timer starts only after the first result, and onDestroy cancels it.
 */
package com.peltera.NewGps2013_Google_OBD.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetLocationDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingService extends Service {
	private Timer timer;
	private Intent timerIntent;
	private ExecutorService executorService;
	private GetLocationDAL getLoc;
	private GetAddressDAL getAddress;

	private Handler getLocHandler;

	private int state;
	private TrackingModel trackingMod;
	private String Address;

	private int i = 0;
	private AppData appData;
	private String timeZone;
	private int deviceId;
	private int refreshTime;
	private boolean isOpen = false;
	// 系统语言判断
	private String LanguageStr;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("TimerService", "In");
		init();
		sendGetLocBroadcast();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void init() {
		timer = new Timer();
		timerIntent = new Intent();
		timerIntent.setPackage(getPackageName());
		getLocHandler = new GetLocHandler();
		// A cached pool adds threads as needed, so a fetch that is still running when the next one
		// is due gets its own thread.
		executorService = Executors.newCachedThreadPool();
		appData = (AppData) getApplicationContext();
		refreshTime = appData.getRefreshTime();
		timeZone = appData.getTimeZone();
		deviceId = appData.getDeviceID();
		getLoc = new GetLocationDAL();
		getAddress = new GetAddressDAL();
		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}
	}

	/**
	 * The first call fetches at once; each later timer tick fetches only when the count is a
	 * multiple of refreshTime. For example, refreshTime 3 gives fetches at counts 1, 3, 6 and 9.
	 * refreshTime must be non-zero, or the modulo throws ArithmeticException.
	 */
	private void sendGetLocBroadcast() {
		i++;
		if (i ==1) {
			executorService.submit(new GetLocThread());
		} else {
			if (i % refreshTime == 0) {
				executorService.submit(new GetLocThread());
			}
		}
	}

	class GetLocThread implements Runnable {
		@Override
		public void run() {
			try {
				Log.i("TimerService", "In");
				 getLoc.getDeviceLocData(TrackingService.this,deviceId,timeZone,"Google");
				// Posted only when the fetch returns normally; a thrown fetch leaves the handler
				// unrun and the periodic timer unscheduled.
				getLocHandler.sendEmptyMessage(0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	class GetLocHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Log.i("getLocHandler", "In");
			try {
				state = getLoc.returnState();
				if (state == 0) {
					trackingMod = getLoc.returnTrackingModel();
					Log.i("trackingMod",
							"deviceUtcDate:" + trackingMod.deviceUtcDate + "     latitude:"
									+ trackingMod.latitude + "     longitude:"
									+ trackingMod.longitude + "     speed:"
									+ trackingMod.speed		+ "     course:"
									+ trackingMod.course + "     isStop:"
									+ trackingMod.isStop+"     icon:"+trackingMod.icon
                                    +"     distance:"+trackingMod.distance);

					// The broadcast for this result waits for the task's onPostExecute, which runs
					// on the main thread after doInBackground returns.
					new AsyncGetTrackingAdress().execute(0);

				} else {
					timerIntent.putExtra("state", state);
					timerIntent.setAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
					sendBroadcast(timerIntent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// 首次结果返回后才启动每秒一次的定时器
			if (!isOpen) {
				// The flag lets the timer be scheduled once; later results do not add more timers.
				isOpen = true;
				try {
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							sendGetLocBroadcast();
						}
					}, 1000, 1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * onPostExecute reads trackingMod and Address from the service's fields when it runs, not when
	 * the task was started. A newer result stored in between would therefore be the one sent.
	 */
	class AsyncGetTrackingAdress extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Bundle mbundle=new Bundle();
			mbundle.putSerializable("TrackingMod", trackingMod);
			mbundle.putString("Address", Address);
			// timerIntent is shared, so these extras remain on it for later broadcasts that carry
			// a non-zero state.
			timerIntent.putExtras(mbundle);
			timerIntent.putExtra("state", state);
			timerIntent.setAction("com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
			sendBroadcast(timerIntent);
			super.onPostExecute(result);
		}
	}

	public ComponentName startService(Intent service) {
		Log.i("Start", "TimeService->startService");
		return super.startService(service);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		Log.i("onDestroy", "TimeService->onDestroy");
	}
}
