/*
 * Keeps one row of last known tracking data per user string and device in an app-private SQLite
 * database, so a screen can show a device's last position before a fresh answer arrives. Each
 * public method opens the database through open(), which creates the table if needed, runs one
 * statement and closes the database again. A count from selTrackingByIDRInt tells whether a row
 * exists for the pair; addTracking inserts a row and updateTrackingByID overwrites the rows of
 * that pair. Every method catches its own exceptions, so a failed read returns 0 and a failed
 * write changes nothing.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;

/**
 * 每台设备最后的跟踪位置；userStr 为设备 ID 加登录类型。每个方法在表不存在时先建表
 */
public class TrackingSQLiteDAL {
	/**
	 * The column order here must match the positional values in addTracking's INSERT. "if not
	 * exists" lets every call run this statement safely.
	 */
	private static final String CREATE = "CREATE TABLE if not exists Tracking "
			+ "([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[userStr] text,[deviceId] INTEGER,[deviceUtcDate] text,"
			+ "[isStop] INTEGER,[latitude] text,[longitude] text,[Olat] text,[Olng] text,[speed] text,"
			+ "[course] INTEGER,[icon] text,[distance] text)";

	/**
	 * The caller owns the returned handle and must close it, as each method below does after its
	 * one statement.
	 */
	private SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
				Context.MODE_PRIVATE, null);
		db.execSQL(CREATE);
		return db;
	}

	// 0 表示还没有这台设备的记录
	public int selTrackingByIDRInt(Context context, String userStr, int deviceId) {
		try {
			SQLiteDatabase db = open(context);
			// count(*) always returns exactly one row, so moveToFirst and getInt(0) need no empty
			// check. Any exception, including a failed open, also yields 0, which reads the same
			// as "no row yet".
			Cursor cursor = db.rawQuery("SELECT count(*) FROM Tracking WHERE userStr=? AND deviceId=?",
					new String[] { userStr, String.valueOf(deviceId) });
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			db.close();
			return count;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void addTracking(Context context, TrackingModel model, int deviceId, String userStr) {
		try {
			SQLiteDatabase db = open(context);
			// NULL in the first place lets AUTOINCREMENT assign indexId, and the twelve values
			// follow the CREATE column order. Nothing makes userStr and deviceId unique, so two
			// calls for one pair leave two rows, and a later update then rewrites both.
			db.execSQL("INSERT INTO Tracking VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { userStr,
					deviceId, model.deviceUtcDate, model.isStop, model.latitude, model.longitude, model.Olat,
					model.Olng, model.speed, model.course, model.icon, model.distance });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateTrackingByID(Context context, TrackingModel model, String userStr, int deviceId) {
		try {
			SQLiteDatabase db = open(context);
			// This changes every row whose userStr and deviceId both match. When no row matches,
			// nothing is changed and no error is raised.
			db.execSQL("UPDATE Tracking SET deviceUtcDate=?,isStop=?,latitude=?,longitude=?,Olat=?,Olng=?,speed=?,"
					+ "course=?,icon=?,distance=? WHERE userStr=? AND deviceId=?", new Object[] { model.deviceUtcDate,
					model.isStop, model.latitude, model.longitude, model.Olat, model.Olng, model.speed, model.course,
					model.icon, model.distance, userStr, deviceId });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
