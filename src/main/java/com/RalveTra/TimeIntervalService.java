/*
 * Broadcasts a tick to this app on the main thread every interval milliseconds while the service
 * runs. Each start command makes it a foreground service with notification id 2, takes an optional
 * TimeInterval extra and restarts the countdown from zero.
 */
package com.RalveTra;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

// 定时器：运行期间每隔 TimeInterval 毫秒广播一次 "TimeIntervalService_Action" + 包名
public class TimeIntervalService extends Service {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int interval = 10000;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent("TimeIntervalService_Action"
					+ new ToolsClass().GetPackageName(TimeIntervalService.this));
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			// Reposting from inside the runnable keeps the loop going until onDestroy removes it.
			handler.postDelayed(this, interval);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		TrackingService.startForeground(this, 2);
		if (intent != null) {
			interval = intent.getIntExtra("TimeInterval", interval);
		}
		// Removing first keeps repeated starts from running two loops at once.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, interval);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
