/*
 * Caches monthly statistics per user, device and month in the MonthStatis table of the app's
 * private SQLite database. Every method opens the database, runs CREATE TABLE IF NOT EXISTS first,
 * does its own statement and closes it, so any method can be called first on a fresh database. The
 * columns userStr, deviceId and month together pick a row, but the schema has no unique constraint
 * on them. Errors are caught and printed, never rethrown.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.MonthStatisModel;

public class MonthStatisSQLiteDAL 
{
	//创建月统计表
	public void createMonthStatisTable(Context Context)
	{
		try 
        {
        	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	// The five statistic columns are text, so values are stored exactly as the model
        	// strings hold them, with no numeric conversion.
        	db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
        	db.close();
        } 
        catch (Exception e) 
        {
        	System.out.println(e);
        }
	}
	
	//添加月统计
	public void addMonthStatis(Context Context, MonthStatisModel monthStatisModel, String userStr, int deviceId, String month)
	{
		try 
        {
        	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
        	// The order of VALUES must match the CREATE TABLE column order: NULL for indexId, then
        	// userStr, deviceId, month and the five statistics. The insert does not check for an
        	// existing row, so adding the same user, device and month twice yields two rows.
        	db.execSQL("INSERT INTO MonthStatis VALUES (NULL,?,?,?,?,?,?,?,?)", new Object[]{
        			userStr,deviceId,month,monthStatisModel.avgSpeedStr,monthStatisModel.totalDistanceStr,
        			monthStatisModel.totalTimeStr,monthStatisModel.monthFuelLvStr,monthStatisModel.monthFuelCostsStr});
        	db.close();
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
	}
	
	//根据设备ID查询月统计数据
	public MonthStatisModel selMonthStatisByID(Context Context, String userStr, int deviceId, String month)
	{
		// Created before the query, so a missing row returns this model unchanged rather than
		// null.
		MonthStatisModel monthStatisModel = new MonthStatisModel();
		try 
		{
	    	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
	    	db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
			String sql = String.format("SELECT * FROM MonthStatis Where userStr = ? AND deviceId = ? AND month = ?");
	        // deviceId is bound as text. SQLite applies the column's INTEGER affinity to the
	        // comparison, so the string 7 still matches a stored 7.
	        Cursor c = db.rawQuery(sql,new String[]{ userStr, String.valueOf(deviceId), month });
	        // Reads only the first matching row; if duplicates exist, the rest are ignored.
	        if (c.moveToNext())
	        {
	        	monthStatisModel.avgSpeedStr = c.getString(c.getColumnIndex("AvgSpeed"));
	        	monthStatisModel.totalDistanceStr = c.getString(c.getColumnIndex("TotalDistance"));
	        	monthStatisModel.totalTimeStr = c.getString(c.getColumnIndex("TotalTime"));
	        	monthStatisModel.monthFuelLvStr = c.getString(c.getColumnIndex("MonthFuelLv"));
	        	monthStatisModel.monthFuelCostsStr = c.getString(c.getColumnIndex("MonthFuelCosts"));
	        }
	        c.close();
	    	db.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return monthStatisModel;
	}
	
	//根据设备ID查询月统计表中的数据是否存在
	public int selMonthStatisByIDRInt(Context Context,String userStr, int deviceId, String month)
	{
		int int_back = 0;
		try 
		{
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
        	String sql = String.format("SELECT * FROM MonthStatis WHERE userStr = ? AND deviceId = ? AND month = ?");
            Cursor c = db.rawQuery(sql,new String[]{ userStr, String.valueOf(deviceId), month });
            // Returns the number of matching rows: 0 when the month is absent, 1 normally, and
            // more if the same key was added twice. Any error also yields 0.
            int_back = c.getCount();
        	c.close();
        	db.close();
		}
		catch (Exception e) 
		{
			System.out.println(e);
		}
		return int_back;
	}
	
	//根据设备ID删除月统计表中的数据
	public void delMonthStatisByID(Context Context,String userStr, int deviceId, String month)
	{
		try 
		{
	    	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
	    	db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
	    	String sql = String.format("DELETE FROM MonthStatis WHERE userStr = ? AND deviceId = ? AND month = ?");
	    	// Deletes every row with this key, duplicates included.
	    	db.execSQL(sql, new Object[]{ userStr, String.valueOf(deviceId), month });
	    	db.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//根据设备ID修改月统计表中的数据
	public void updateMonthStatisByID(Context Context, MonthStatisModel monthStatisModel, String userStr, int deviceId, String month)
	{
		try 
		{
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
	    	db.execSQL("CREATE TABLE if not exists MonthStatis " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
        			"[userStr] text,[deviceId] INTEGER,[month] text,[AvgSpeed] text," +
        			"[TotalDistance] text,[TotalTime] text,[MonthFuelLv] text,[MonthFuelCosts] text" +
        			")");
	        
	        // Only the five statistics are set here; the key columns stay as they are.
	        ContentValues cv = new ContentValues();
	        cv.put("AvgSpeed", monthStatisModel.avgSpeedStr);
	        cv.put("TotalDistance", monthStatisModel.totalDistanceStr);
	        cv.put("TotalTime", monthStatisModel.totalTimeStr);
	        cv.put("MonthFuelLv", monthStatisModel.monthFuelLvStr);
	        cv.put("MonthFuelCosts", monthStatisModel.monthFuelCostsStr);
	        
	        String[] valArr = new String[] { userStr, deviceId + "", month };
	        // Updates every row that matches the key. If none match, nothing is written and no row
	        // is inserted, so a month that is not stored yet needs addMonthStatis.
	        db.update("MonthStatis", cv, "userStr = ? AND deviceId = ? AND month = ?", valArr);
	        
	        db.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
