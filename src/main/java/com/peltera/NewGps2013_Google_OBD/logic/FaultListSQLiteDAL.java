/*
 * Keeps a per-user copy of fault records in the FaultList table, in the same private SQLite file
 * that holds Devices, and reads them back as FaultModel objects. Each method opens the file, runs
 * its statements and closes it. addFaultList, delFaultList and selFault first issue the same
 * CREATE TABLE IF NOT EXISTS, so they also work on a fresh install. Errors are printed and
 * swallowed, so a failed read returns an empty list and a failed write has no visible result.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.FaultModel;

import java.util.ArrayList;

public class FaultListSQLiteDAL {
	/* =========================FaultList表操作========================== */
	// 创建FaultList表
	public void createDeviceDetailTable(Context context) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			// This column order fixes the positional INSERT in addFaultList: indexId, then id,
			// userStr, deviceUtcTime, faultCode and faultDetail. The same statement is repeated in
			// the other three methods and has to stay identical in each.
			db.execSQL("CREATE TABLE if not exists FaultList (" + "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "[id] INTEGER," + "[userStr] text,"
					+ "[deviceUtcTime] text," + "[faultCode] text,"
					+ "[faultDetail] text" + ")");
			db.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	// 添加FaultList表数据
	public void addFaultList(Context context, FaultModel faultModel, String userStr) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists FaultList ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER,"
					+ "[userStr] text," + "[deviceUtcTime] text," + "[faultCode] text,"
					+ "[faultDetail] text" + ")");
			// NULL lets AUTOINCREMENT pick indexId. userStr comes from the argument and sits
			// second, matching the table's column order. Duplicates are not checked, so the same
			// fault added twice is stored twice.
			db.execSQL("INSERT INTO FaultList VALUES (NULL,?,?,?,?,?)",
					new Object[] { faultModel.id, userStr, faultModel.deviceUtcTimeStr,
							faultModel.faultCodeStr, faultModel.faultDetailStr });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除当前用户中所有故障信息
	public void delFaultList(Context context, String userStr) {
		try {
			SQLiteDatabase db = context
					.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db",
							Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists FaultList ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER,"
					+ "[userStr] text," + "[deviceUtcTime] text," + "[faultCode] text,"
					+ "[faultDetail] text" + ")");
			// Clears every fault of this user, whatever its device id.
			String sql = String.format("DELETE FROM FaultList WHERE userStr = ?");
			db.execSQL(sql, new Object[] { String.valueOf(userStr) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获得当前登录账户所有故障信息
	public ArrayList<FaultModel> selFault(Context context, String userStr) {
		ArrayList<FaultModel> faultModelList = new ArrayList<FaultModel>();
		try {
			SQLiteDatabase db = context.openOrCreateDatabase(
					"NewGps2013_android_Google_OBD_data.db",
					Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists FaultList ("
					+ "[indexId] INTEGER PRIMARY KEY AUTOINCREMENT," + "[id] INTEGER,"
					+ "[userStr] text," + "[deviceUtcTime] text," + "[faultCode] text,"
					+ "[faultDetail] text" + ")");
			String sql = String.format("SELECT * FROM FaultList Where userStr = ?");
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
			// Columns are read by name. userStr and indexId are not copied to the model, and rows
			// come in SQLite's order because no ORDER BY is given.
			while (c.moveToNext()) {
				FaultModel faultModel = new FaultModel();
				faultModel.id = c.getInt(c.getColumnIndex("id"));
				faultModel.deviceUtcTimeStr = c.getString(c
						.getColumnIndex("deviceUtcTime"));
				faultModel.faultCodeStr = c.getString(c
						.getColumnIndex("faultCode"));
				faultModel.faultDetailStr = c.getString(c
						.getColumnIndex("faultDetail"));
				faultModelList.add(faultModel);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return faultModelList;
	}
}
