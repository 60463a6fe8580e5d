/*
 * Polls the server on a single background thread and hands each answer to the app by broadcast.
 * Only the first start command builds the schedule; later ones just reassert the foreground
 * notification, so a changed refresh time applies only after the service is destroyed and started
 * again. The static startForeground helper is shared with TimeIntervalService, which uses id 2
 * where this uses 1.
 */
package com.RalveTra;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.Peltera_Car_Machine_Logic.TrackingDAL;
import com.Peltera_Car_Machine_Model.TrackingRequestModel;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Live tracking: while it runs, it asks the server for the device in pref DeviceID every
 * TrackingRefreshTime seconds (pref, 10 by default) and broadcasts GetPackageName +
 * "TrackingService_Action" with the String extra "TrackingString": the server's raw answer, or
 * "NetworkError".
 */
public class TrackingService extends Service {
	private ScheduledExecutorService executor;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(this, 1);
		if (executor == null) {
			SharedPreferences globalVariablesp = getSharedPreferences("globalvariable",
					Context.MODE_PRIVATE);
			int seconds = globalVariablesp.getInt("TrackingRefreshTime", 10);
			executor = Executors.newSingleThreadScheduledExecutor();
			// A zero initial delay fires the first request at once; with a fixed delay each wait
			// starts after the previous request returns, so a slow server stretches the period,
			// and a run that throws cancels all later ones.
			executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					track();
				}
			}, 0, seconds, TimeUnit.SECONDS);
		}
		return START_NOT_STICKY;
	}

	private void track() {
		SharedPreferences globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);
		TrackingRequestModel model = new TrackingRequestModel();
		// A missing pref sends 0.
		model.DeviceId = globalVariablesp.getInt("DeviceID", 0);
		model.Token = globalVariablesp.getString("Access_Token", "");
		model.MapType = Constant.MapType;
		model.Language = new ToolsClass().GetLanguage();
		Intent intent = new Intent(new ToolsClass().GetPackageName(this) + "TrackingService_Action");
		intent.setPackage(getPackageName());
		// The server call blocks on the executor thread, which is why track never runs on the main
		// thread.
		intent.putExtra("TrackingString", new TrackingDAL().Tracking(model));
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		if (executor != null) {
			// shutdownNow also interrupts a request in progress.
			executor.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// startForegroundService 启动的服务须在 5 秒内调用 startForeground
	@SuppressWarnings("deprecation")
	static void startForeground(Service service, int id) {
		Notification notification = new Notification.Builder(service)
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(service.getString(R.string.app_name)).build();
		service.startForeground(id, notification);
	}
}
