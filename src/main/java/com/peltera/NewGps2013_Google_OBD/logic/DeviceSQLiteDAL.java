/*
 * Stores each user's device list in the Devices table of a private on-device SQLite file and reads
 * it back as DeviceStatusModel objects. Every method opens the file, runs its statements and
 * closes it again, so no connection is held between calls. Rows belong to a user through the
 * userStr column, which the caller passes on every call. Several methods repeat the CREATE TABLE
 * IF NOT EXISTS statement, so they also work when createDeviceTable was never called. Exceptions
 * are printed and swallowed, so a caller gets 0 or an empty list both when there are no rows and
 * when the call failed.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusModel;
import com.peltera.NewGps2013_Google_OBD.model.DeviceStatusSEModel;

import java.util.ArrayList;

/**
 * Has no fields, so each call stands alone and may be made on any instance.
 */
public class DeviceSQLiteDAL {
	/* ==========================Devices表表操作========================= */
	// 创建Devices表
	public void createDeviceTable(Context context) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase(
							"NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// This column order fixes the positional INSERT in addDevices: indexId first, then the
			// 13 values id through model. Adding, removing or reordering a column needs the same
			// change in every repeated copy of this statement below and in that INSERT's value
			// list.
			db.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text,"
					+ "[userStr] text," + "[lat] text," + "[lng] text,"
					+ "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[model] INTEGER"
					+ ")");
			db.close();
		} catch (Exception e) {
			System.out.println(e);
		}

	}

	// 根据用户返回设备数量
	public int selDeviceByDeviceNameRInt(Context context, String userStr) {
		// Stays 0 if opening or querying fails, so a failure reads the same as a user with no
		// devices.
		int count = 0;
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
					Context.MODE_PRIVATE, null);
			String sql = null;
			// Whole rows are selected only to be counted with getCount. String.format has no
			// arguments here and returns the text unchanged.
			sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			// String.valueOf turns a null userStr into the four-letter text "null", which matches
			// only rows stored with that literal text.
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
			count = c.getCount();
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return count;
	}

	// 删除当前用户的Devices数据
	public void delDeviceByUserStr(Context context, String userStr) {
		try {
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
					Context.MODE_PRIVATE, null);
			String sql = null;
			// Removes every row of this user whatever its device id, while other users' rows stay.
			// This method does not create the table, so if Devices does not exist the error is
			// printed and nothing changes.
			sql = String.format("DELETE FROM Devices WHERE userStr = ?");
			db.execSQL(sql, new Object[] { String.valueOf(userStr) });
			db.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// 添加Devices表数据
	public void addDevices(Context context, DeviceStatusModel deviceStatusMode,
			String userStr) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase(
							"NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text,"
					+ "[userStr] text," + "[lat] text," + "[lng] text,"
					+ "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[model] INTEGER"
					+ ")");
			// NULL in the first position lets AUTOINCREMENT assign indexId. The 13 placeholders
			// are bound in table column order, with userStr taken from the argument rather than
			// from the model. No check for an existing row is made, so adding the same device id
			// twice for one user stores two rows, and later updates and reads see both.
			db.execSQL(
					"INSERT INTO Devices VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { deviceStatusMode.id, deviceStatusMode.name,
							deviceStatusMode.groupID, deviceStatusMode.car,
							deviceStatusMode.status, deviceStatusMode.icon,
							userStr, deviceStatusMode.lat, deviceStatusMode.lng,
							deviceStatusMode.acc, deviceStatusMode.isGT08, deviceStatusMode.isShowAcc,deviceStatusMode.model });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 根据设备ID更新状态和位置
	public void updateDevicesByDeviceIDAll(Context context, DeviceStatusSEModel deviceStatusSEMode,
			String userStr) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase(
							"NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// Matches on both device id and user, so the same device id under another user is
			// untouched, while every duplicate row for the pair is updated. Only status, lat and
			// lng change; name, icon, acc and the other columns keep their stored values. If no
			// row matches, nothing changes and no error is raised.
			String sql = "UPDATE Devices SET status = ? ,lat = ? ,lng = ? WHERE id = ? AND userStr = ?";
			db.execSQL(sql, new Object[] { deviceStatusSEMode.status,
					deviceStatusSEMode.lat, deviceStatusSEMode.lng,
					deviceStatusSEMode.id, String.valueOf(userStr) });
			db.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 根据设备状态返回Devices数据数量
	public int selDeviceByDeviceStatus(Context context, String userStr, int statusInt) {
		int count = 0;
		try {
			String sql = null;
			// statusInt picks the filter: 0 counts all of the user's devices, 1 counts status 1 or
			// 2, and 2 counts status 0, 3 or 4. Any other value leaves sql null. A device whose
			// status lies outside 0 to 4 is counted only under 0. Example: stored statuses 1, 2, 3
			// and 7 give counts 4, 2 and 1 for statusInt 0, 1 and 2.
			switch (statusInt) {
			case 0:
				sql = String.format("SELECT * FROM Devices Where userStr = ?");
				break;
			case 1:
				sql = String.format("SELECT * FROM Devices Where status IN (1,2) AND userStr = ?");
				break;
			case 2:
				sql = String.format("SELECT * FROM Devices Where status IN (0,3,4) AND userStr = ?");
				break;
			}
			// The file is opened only after the query text is chosen. This method does not create
			// the table, so a missing Devices table ends in the catch with count 0.
			SQLiteDatabase db = context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
					Context.MODE_PRIVATE, null);
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
			count = c.getCount();
			c.close();
			db.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return count;
	}

	// 根据设备组ID、状态搜索设备并返回ArrayList集合
	public ArrayList<DeviceStatusModel> selDeviceByGroupIDAndStatusInt(Context context,
			int groupID, int statusInt, String userStr) {
		ArrayList<DeviceStatusModel> _DeviceList = new ArrayList<DeviceStatusModel>();
		try {
			String sql = null;
			SQLiteDatabase db = context
					.openOrCreateDatabase(
							"NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// Creating the table before the query lets this read succeed on a fresh install,
			// returning an empty list.
			db.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text,"
					+ "[userStr] text," + "[lat] text," + "[lng] text,"
					+ "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[model] INTEGER"
					+ ")");
			// Uses the same status groups as selDeviceByDeviceStatus, joined with a groupID match.
			// groupID is an int and is concatenated straight into the SQL, while userStr stays a
			// bound parameter. Example: groupID 5 with statusInt 1 gives "SELECT * FROM Devices
			// Where groupID = 5 AND status IN (1,2) AND userStr = ?".
			switch (statusInt) {
			case 0:
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND userStr = ?");
				break;
			case 1:
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND status IN (1,2) AND userStr = ?");
				break;
			case 2:
				sql = String.format("SELECT * FROM Devices Where groupID = " + groupID + " AND status IN (0,3,4) AND userStr = ?");
				break;
			}
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
			DeviceStatusModel _DeviceStatus;
			// Columns are looked up by name, so their position in the table does not matter here.
			// indexId and userStr are not copied into the model. Rows come in whatever order
			// SQLite returns them, since no ORDER BY is given.
			while (c.moveToNext()) {
				_DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = c.getInt(c.getColumnIndex("id"));
				_DeviceStatus.name = c.getString(c.getColumnIndex("name"));
				_DeviceStatus.groupID = c.getInt(c.getColumnIndex("groupID"));
				_DeviceStatus.car = c.getString(c.getColumnIndex("car"));
				_DeviceStatus.status = c.getInt(c.getColumnIndex("status"));
				_DeviceStatus.icon = c.getString(c.getColumnIndex("icon"));
				_DeviceStatus.lat = c.getString(c.getColumnIndex("lat"));
				_DeviceStatus.lng = c.getString(c.getColumnIndex("lng"));
				_DeviceStatus.acc = c.getInt(c.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = c.getInt(c.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = c.getInt(c.getColumnIndex("isShowAcc"));
				_DeviceStatus.model = c.getInt(c.getColumnIndex("model"));
				_DeviceList.add(_DeviceStatus);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _DeviceList;
	}

	// 根据设备名称或车牌号搜索设备并返回ArrayList集合
	public ArrayList<DeviceStatusModel> searchDevice(
			Context context, String conditionStr, String userStr) {
		ArrayList<DeviceStatusModel> _DeviceList = new ArrayList<DeviceStatusModel>();
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(
					"NewGps2013_android_Google_OBD_data.db",
					Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text,"
					+ "[userStr] text," + "[lat] text," + "[lng] text,"
					+ "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[model] INTEGER"
					+ ")");
			// A row matches when the text occurs in either name or car and the row belongs to this
			// user. The parentheses keep the OR from bypassing the userStr condition.
			String sql = "SELECT * FROM Devices Where (name Like ? OR car Like ?) AND userStr = ?";
			// Wrapping the text in % makes a substring match: "AB" becomes "%AB%" and matches car
			// "XAB12". An empty conditionStr gives "%%", which matches every non-null name or car,
			// and a null one gives "%null%". A % or _ in the input acts as a wildcard, and
			// SQLite's LIKE ignores ASCII case.
			String likeStr = "%" + conditionStr + "%";
			Cursor c = db.rawQuery(sql, new String[] { likeStr, likeStr, String.valueOf(userStr) });
			DeviceStatusModel _DeviceStatus;
			// Fills each model the same way as selDeviceByGroupIDAndStatusInt, again in
			// unspecified row order.
			while (c.moveToNext()) {
				_DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = c.getInt(c.getColumnIndex("id"));
				_DeviceStatus.name = c.getString(c.getColumnIndex("name"));
				_DeviceStatus.groupID = c.getInt(c.getColumnIndex("groupID"));
				_DeviceStatus.car = c.getString(c.getColumnIndex("car"));
				_DeviceStatus.status = c.getInt(c.getColumnIndex("status"));
				_DeviceStatus.icon = c.getString(c.getColumnIndex("icon"));
				_DeviceStatus.lat = c.getString(c.getColumnIndex("lat"));
				_DeviceStatus.lng = c.getString(c.getColumnIndex("lng"));
				_DeviceStatus.acc = c.getInt(c.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = c.getInt(c.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = c.getInt(c.getColumnIndex("isShowAcc"));
				_DeviceStatus.model = c.getInt(c.getColumnIndex("model"));
				_DeviceList.add(_DeviceStatus);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _DeviceList;
	}

	/**
	 * Returns every stored device of the user with all of its columns, not only lat and lng. It
	 * works like selDeviceByGroupIDAndStatusInt with no group or status filter.
	 */
	public ArrayList<DeviceStatusModel> getDeviceLocation(Context context, String userStr) {
		ArrayList<DeviceStatusModel> _DeviceLocationList = new ArrayList<DeviceStatusModel>();
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase(
							"NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists Devices (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[name] text," + "[groupID] INTEGER,"
					+ "[car] text," + "[status] INTEGER," + "[icon] text,"
					+ "[userStr] text," + "[lat] text," + "[lng] text,"
					+ "[acc] INTEGER," + "[isGT08] INTEGER,"
					+ "[isShowAcc] INTEGER," + "[model] INTEGER"
					+ ")");
			String sql = null;
			sql = String.format("SELECT * FROM Devices WHERE userStr = ?");
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
			DeviceStatusModel _DeviceStatus;
			while (c.moveToNext()) {
				_DeviceStatus = new DeviceStatusModel();
				_DeviceStatus.id = c.getInt(c.getColumnIndex("id"));
				_DeviceStatus.name = c.getString(c.getColumnIndex("name"));
				_DeviceStatus.groupID = c.getInt(c.getColumnIndex("groupID"));
				_DeviceStatus.car = c.getString(c.getColumnIndex("car"));
				_DeviceStatus.status = c.getInt(c.getColumnIndex("status"));
				_DeviceStatus.icon = c.getString(c.getColumnIndex("icon"));
				_DeviceStatus.lat = c.getString(c.getColumnIndex("lat"));
				_DeviceStatus.lng = c.getString(c.getColumnIndex("lng"));
				_DeviceStatus.acc = c.getInt(c.getColumnIndex("acc"));
				_DeviceStatus.isGT08 = c.getInt(c.getColumnIndex("isGT08"));
				_DeviceStatus.isShowAcc = c.getInt(c.getColumnIndex("isShowAcc"));
				_DeviceStatus.model = c.getInt(c.getColumnIndex("model"));
				_DeviceLocationList.add(_DeviceStatus);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _DeviceLocationList;
	}
	
}
