/*
 * Stores subscription-message rows in the WarmList SQLite table and reads them back, keyed by a
 * userStr that the caller supplies. Every method opens the same private database file by name and
 * runs the same CREATE TABLE IF NOT EXISTS statement, so any method can be the first one called.
 * Each method then runs its one statement and closes the handle. Failures are caught and printed,
 * so callers never see an exception: a write simply does not happen, and selWarm returns whatever
 * rows it had gathered before the failure.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;

import java.util.ArrayList;

public class WarmListSQLiteDAL {

    /**
     * Creates the WarmList table if it is absent. Because of IF NOT EXISTS, editing the column
     * list here or in the other methods leaves a table already on the device unchanged.
     */
    public void createDeviceDetailTable(Context mContext){
        try{
            SQLiteDatabase db = mContext.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
            //创建订阅消息信息表
            String sql="CREATE TABLE if not exists WarmList " +
                    "([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "[id] INTEGER," +
                    "[notificationType] INTEGER," +
                    "[userStr] text," +
                    "[name] text," +
                    "[model] text," +
                    "[geoName] text," +
                    "[deviceDate] text," +
                    "[createDate] text)" ;
            db.execSQL(sql);
            db.close();
        }catch(Exception e){
            System.out.println(e);
        }
    }

    //增加订阅消息
    public void addWarmList(Context mContext, WarmListModel sqLiteModel,String userStr){
        // A null userStr is bound here as SQL NULL. The userStr = ? filters in delWarmList and
        // selWarm bind the text instead, so they never match such a row.
        try{

            SQLiteDatabase db = mContext.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
            //创建订阅消息信息表
            String sql="CREATE TABLE if not exists WarmList " +
                    "([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "[id] INTEGER," +
                    "[notificationType] INTEGER," +
                    "[userStr] text," +
                    "[name] text," +
                    "[model] text," +
                    "[geoName] text," +
                    "[deviceDate] text," +
                    "[createDate] text)" ;
            db.execSQL(sql);
            // The eight bound values follow the table's column order after indexId, and NULL for
            // indexId lets AUTOINCREMENT assign the key. Reordering the CREATE columns without
            // reordering the array below would store values in the wrong columns.
            String sqlString="INSERT INTO WarmList VALUES (NULL,?,?,?,?,?,?,?,?)";
            // userStr is the caller's argument, not a model field: the row is filed under it.
            db.execSQL(sqlString,
                    new Object[] {
                            sqLiteModel.id,
                            sqLiteModel.notificationType,
                            userStr,
                            sqLiteModel.name,
                            sqLiteModel.model,
                            sqLiteModel.geoName,
                            sqLiteModel.deviceDate,
                            sqLiteModel.createDate
                    });

            db.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //删除订阅消息
    public void delWarmList(Context mContext,String userStr){
        try{
            SQLiteDatabase db = mContext.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
            //创建订阅消息信息表
            String createTableSql="CREATE TABLE if not exists WarmList " +
                    "([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "[id] INTEGER," +
                    "[notificationType] INTEGER," +
                    "[userStr] text," +
                    "[name] text," +
                    "[model] text," +
                    "[geoName] text," +
                    "[deviceDate] text," +
                    "[createDate] text)" ;
            db.execSQL(createTableSql);

            // Removes every row filed under this user in one statement; there is no per-message
            // delete.
            String sql="DELETE FROM WarmList WHERE userStr = ?";
            // String.valueOf turns a null userStr into the text "null", so only rows stored under
            // that literal match.
            db.execSQL(sql, new Object[] { String.valueOf(userStr) });
            db.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //查询订阅消息
    public ArrayList<WarmListModel> selWarm(Context mContext,String userStr){
        // Created before the try so the method returns an empty list, never null, when opening or
        // querying fails.
        ArrayList<WarmListModel> WarmList=new ArrayList<WarmListModel>();
        try{
            SQLiteDatabase db=mContext.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
            //创建订阅消息信息表
            String createTableSql="CREATE TABLE if not exists WarmList " +
                    "([indexId] INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "[id] INTEGER," +
                    "[notificationType] INTEGER," +
                    "[userStr] text," +
                    "[name] text," +
                    "[model] text," +
                    "[geoName] text," +
                    "[deviceDate] text," +
                    "[createDate] text)" ;
            db.execSQL(createTableSql);

            // There is no ORDER BY, so the query does not fix the row order.
            String sql="SELECT * FROM WarmList Where userStr = ?";
            Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userStr) });
            while (c.moveToNext()) {
                // The indexId and userStr columns are not copied into the model.
                WarmListModel warmListModel=new WarmListModel();
                // Columns are looked up by name, so the result does not depend on column
                // positions. A NULL in an integer column comes back from getInt as 0.
                warmListModel.id=c.getInt(c.getColumnIndex("id"));
                warmListModel.notificationType=c.getInt(c.getColumnIndex("notificationType"));
                warmListModel.name=c.getString(c.getColumnIndex("name"));
                warmListModel.model=c.getString(c.getColumnIndex("model"));
                warmListModel.geoName=c.getString(c.getColumnIndex("geoName"));
                warmListModel.deviceDate=c.getString(c.getColumnIndex("deviceDate"));
                warmListModel.createDate=c.getString(c.getColumnIndex("createDate"));
                WarmList.add(warmListModel);
            }
            c.close();
            db.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return WarmList;
    }
}
