/*
 * A started service that repeatedly broadcasts the DeviceHistory action from a java.util.Timer,
 * with a period taken from the app's speed grade. It fetches nothing itself; receivers of the
 * broadcast do the work. The Timer lives from onCreate until onDestroy cancels it.
 */
package com.peltera.NewGps2013_Google_OBD.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceHistoryTimerService extends Service {

    private Timer timer;
    private Intent timerIntent;
    private int speedGrade;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("TimerService", "In");
        init();

        try {
            // Runs first after 1 s, then every speedGrade × 250 ms; for example, grade 4 gives one
            // broadcast a second. A grade of 0 or less makes schedule throw
            // IllegalArgumentException, which is caught below, so no broadcasts are sent.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendGetHistoryBroadcast();
                }
            }, 1000, speedGrade * 250);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    private void init() {
        timer = new Timer();
        timerIntent = new Intent();
        AppData appData = (AppData) getApplicationContext();
        speedGrade = appData.getSpeedGrade();
    }

    private void sendGetHistoryBroadcast() {
        timerIntent.setAction("com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory");
        sendBroadcast(timerIntent);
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
