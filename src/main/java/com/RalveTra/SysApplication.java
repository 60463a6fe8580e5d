/*
 * Application subclass that sets up process-wide services in onCreate: the Baidu map SDK and
 * BMapManager, JPush, the AppExceptionHandler crash handler, the globalvariable preferences and
 * file logging through LogCook. mInstance is set right after super.onCreate, so getInstance()
 * returns this object from then on. setPush chooses a JPush alias from the stored LoginType, using
 * UserID or DeviceID. initJPush then resumes push, sets the notification style and registers the
 * alias. Alias results arrive in mAliasCallback, which saves the alias on success and retries
 * after a delay on a timeout.
 */
package com.RalveTra;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.github.whieenz.LogCook.LogCook;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.util.Set;

// @formatter:off
public class SysApplication extends AppData {
	private SharedPreferences globalVariablesp;
	// 百度地图sdk启动引擎
	public BMapManager mBMapManager = null;

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {

		}
	}

	/**
	 * Null until onCreate runs.
	 */
	private static SysApplication mInstance = null;

	public static SysApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		// 百度地图sdk启动引擎
		SDKInitializer.initialize(this);
		initEngineManager(this);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		AppExceptionHandler eHandler = AppExceptionHandler.getInstance();
		eHandler.init();
		globalVariablesp = mInstance.getSharedPreferences(
				"globalvariable", Context.MODE_PRIVATE);

		// 日志获取类初始化
		String logPath = "/storage/emulated/0/iSeeTracker/";
		String logName = "LogCattext.log";
		LogCook.getInstance()
				.setLogPath(logPath)// log文件路径
				.setLogName(logName)// log文件名字
				.isOpen(true)// 是否开启保存log日志
				.isSave(true)// 是否保存成txt文件
				.initialize();
	}

	/**
	 * Failures in resuming push or in notification setup are swallowed so that alias registration
	 * still runs; its result arrives later in mAliasCallback.
	 */
	public void initJPush(String Alias) {
		try {
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			}
		} catch (Exception e) {
		}
		try {
			setJpushNotification();
		} catch (Exception e) {
		}

		JPushInterface.setAliasAndTags(getApplicationContext(), Alias, null,
				mAliasCallback);
		Log.i("JPush", "Alias=" + Alias);
	}

	/**
	 * Clears the alias with an empty string before stopping push; any exception is ignored.
	 */
	public void stopJPush() {
		try {
			JPushInterface.setAliasAndTags(getApplicationContext(), "", null,
					mAliasCallback);
			JPushInterface.stopPush(getApplicationContext());
			Log.v("JPush", "onTerminate()停止极光推送");
		} catch (Exception e) {
		}
	}

	/**
	 * If the stored LoginType (0 when missing) matches neither constant, nothing is registered.
	 * The alias is the numeric id as text: UserID 42 registers alias "42".
	 */
	public void setPush() {
		if (globalVariablesp.getInt("LoginType", 0) == Constant.LoginType_User) {
			try {
				getInstance().initJPush(
						globalVariablesp.getInt("UserID", 0) + "");
			} catch (Exception e) {
			}
		} else if (globalVariablesp.getInt("LoginType", 0) == Constant.LoginType_Device) {
			try {
				getInstance().initJPush(
						globalVariablesp.getInt("DeviceID", 0) + "");
			} catch (Exception e) {
			}
		}
	}

	// 设置通知
	public void setJpushNotification() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		// Tapping removes the notification, and vibration and lights use system defaults; the same
		// builder is registered as the default and under id 1.
		builder.statusBarDrawable = R.drawable.logo;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS;
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	// 设置Jpush
	private static final int MSG_SET_ALIAS = 1001;
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		String logs;

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 stores the confirmed alias. Code 6002 schedules a retry 60 s later through
			// handler, which calls setAliasAndTags again with this same callback, so retries
			// continue each time 6002 returns while the device is online. Other codes are only
			// logged.
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("JPushAlias", logs);
				globalVariablesp.edit().putString("Alias", alias).commit();
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("JPushAlias", logs);
				// 延迟 60 秒来调用 Handler 设置别名
				if (ExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				} else {
					Log.i("JPushAlias", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode" + code;
				Log.i("JPushAlias", logs);
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};

	/**
	 * Reuses an existing manager, but init is called on every call.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		mBMapManager.init(new MyGeneralListener());
		Log.d("ljx", "initEngineManager");
	}

	/**
	 * Counts retries sent through mHandler; callback stops scheduling new ones once it reaches 7.
	 */
	private int count = 0;

	private final TagAliasCallback callback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			if (code == 6002) {// 回调结果为6002时，再延时60s重试
				if (count < 7) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
			}

		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, callback);
				count++;
				break;
			default:
			}
		}
	};

}
