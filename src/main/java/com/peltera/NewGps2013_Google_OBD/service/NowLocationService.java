/*
 * Polls one device's current location in the background and broadcasts each result, with a
 * looked-up address, under the NowLocation action. onCreate submits the first fetch to a
 * five-thread pool. The worker calls GetLocationDAL and posts an empty message, and the
 * main-thread handler then reads the state and tracking model back from that same GetLocationDAL
 * object. A 1-second Timer starts only after the first result, and each tick counts toward the
 * next fetch. onDestroy cancels the timer and shuts the pool down.
 */
package com.peltera.NewGps2013_Google_OBD.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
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

public class NowLocationService extends Service {
	private Timer timer;
	private Intent timerIntent;

	private static int THREADPOOL_SIZE = 5;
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
		// Built during onCreate, so it is bound to the main thread's Looper, and handleMessage
		// runs there rather than on a pool thread.
		getLocHandler = new GetLocHandler();
		executorService = Executors.newFixedThreadPool(THREADPOOL_SIZE);
		appData = (AppData) getApplicationContext();
		refreshTime = appData.getRefreshTime();
		timeZone = appData.getTimeZone();
		deviceId = appData.getDeviceID();
		getLoc = new GetLocationDAL();
		getAddress = new GetAddressDAL();
		// Only zh and en are widened to region tags; any other language code, for example fr,
		// reaches the address lookup unchanged.
		LanguageStr = Locale.getDefault().getLanguage();
		if (LanguageStr.equals("zh")) {
			LanguageStr = "zh-CN";
		} else if (LanguageStr.equals("en")) {
			LanguageStr = "en-US";
		}
	}

	/**
	 * Counts calls. The first call, from onCreate, always fetches; each later timer tick fetches
	 * only when the count is a multiple of refreshTime. With refreshTime 5, fetches happen at
	 * counts 1, 5, 10 and 15, about every 5 s. refreshTime must not be 0, or the modulo throws
	 * ArithmeticException.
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
				 getLoc.getDeviceLocData(NowLocationService.this,deviceId,timeZone,"Baidu");
				// Reached only if the fetch returns normally; if the fetch throws, no message is
				// posted, so the periodic timer in the handler never starts.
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
				// Only state 0 reads the tracking model and resolves an address; any other state
				// is broadcast with just the state extra.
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
					getAddress.getAddressData(NowLocationService.this, trackingMod.latitude, trackingMod.longitude, LanguageStr);
					Log.i("LanguageStr", LanguageStr);
					Address = getAddress.returnAddress();
					Log.i("Address",Address);
					Bundle mbundle=new Bundle();
					mbundle.putSerializable("TrackingMod", trackingMod);
					mbundle.putString("Address", Address);
					// timerIntent is one shared instance, so these extras stay on it and also ride
					// along on later broadcasts that carry other states.
					timerIntent.putExtras(mbundle);
					timerIntent.putExtra("state", state);
					timerIntent.setAction("com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation");
					sendBroadcast(timerIntent);
				} else {
					timerIntent.putExtra("state", state);
					timerIntent.setAction("com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation");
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
		// the pool's threads end with the service
		executorService.shutdownNow();
		Log.i("onDestroy", "TimeService->onDestroy");
	}

}
