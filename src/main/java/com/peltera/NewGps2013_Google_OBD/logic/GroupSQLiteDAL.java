/*
 * Keeps a per-user copy of device groups in the Groups table of the app's private SQLite database.
 * Each method opens the database by name, runs its statements and closes it, so no connection is
 * shared between calls. Every row is tagged with userStr, which scopes every query, and the row
 * with id -1 named 默认组 is the user's default group. Errors are caught and printed, so a failing
 * call returns 0, an empty or partial list, or nothing at all.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltera.NewGps2013_Google_OBD.model.UserGroupModel;

import java.util.ArrayList;

public class GroupSQLiteDAL 
{
	private Resources res;

	//创建组表
	public void createGroupTable(Context Context,String UserStr)
	{
		try 
        {        	
        	// openOrCreateDatabase creates the file if it is absent, and MODE_PRIVATE keeps the
        	// file private to this app.
        	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	//创建表
        	db.execSQL("CREATE TABLE if not exists Groups " +
        			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[userStr] text " +
        			")");
        	
        	// Inserts a default row on every call without checking for an existing one, so calling
        	// this twice for the same user leaves two -1 rows. Passing NULL in the first column
        	// lets AUTOINCREMENT assign indexId.
        	db.execSQL("INSERT INTO Groups VALUES (NULL,?,?,?)", new Object[]{ -1,"默认组", UserStr });
        	db.close();
        } 
        catch (Exception e) 
        {
        	System.out.println(e);
        }
	}
	
	//通过用户名返回组数量int
	public int selGroupByUserIdRInt(Context Context,String UserStr)
	{
		int int_back = 0;
		try 
		{
			// This method does not create the table. If Groups does not exist, the query throws,
			// the catch prints the error and 0 is returned.
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	String sql = String.format("SELECT * FROM Groups WHERE userStr = ?");
            Cursor c = db.rawQuery(sql,new String[]{ UserStr });
            // The count covers every row for the user, including the default group, so a user with
            // only the default group gives 1.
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
	
	//通过用户名判断是否有默认组数量
	public int selDefaultGroupByUserIdRInt(Context Context,String UserStr)
	{
		int int_back = 0;
		try 
        {
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	// Creates the table first so that a fresh database yields 0 instead of an error.
        	db.execSQL("CREATE TABLE if not exists Groups " +
			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[userStr] text " +
			")");
        	
			// Counts rows with id -1. A result above 1 means the default group was inserted more
			// than once.
			String sql = String.format("SELECT * FROM Groups Where id = -1 AND userStr = ?");
            Cursor c = db.rawQuery(sql,new String[]{ UserStr });
            int_back = c.getCount();
            
        	c.close();
        	db.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return int_back;
	}
	
	//通过用户名删除组
	public void delGroupByUserId(Context Context,String UserStr)
	{
		try 
		{
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
			String sql = String.format("DELETE FROM Groups WHERE userStr = ?");
			// Removes all of the user's groups, including the default group. If the table does not
			// exist, the error is caught and printed.
			db.execSQL(sql, new Object[]{ UserStr });
			db.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	//添加默认组
	public void addGroupDefault(Context Context,String UserStr)
	{
		try 
		{
			//获取数据库，没有就创建
			SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	db.execSQL("CREATE TABLE if not exists Groups " +
			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[userStr] text)");
        	
        	// There is no duplicate check, so each call adds one more -1 row for the user.
        	db.execSQL("INSERT INTO Groups VALUES (NULL,?,?,?)", new Object[]{ -1,"默认组", UserStr});
        	db.close();
		} 
		catch (Exception e) 
		{
        	System.out.println(e);
		}
	}
	
	//添加组
	public void addGroup(Context Context,UserGroupModel userGroupModel,String UserStr)
	{
		try 
        {
			//获取数据库，没有就创建
        	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	db.execSQL("CREATE TABLE if not exists Groups " +
			"([indexId] INTEGER PRIMARY KEY AUTOINCREMENT,[id] INTEGER,[name] text,[userStr] text)");
        	
        	// Stores the model's id and name as given. Because only indexId is a key, a repeated
        	// id for the same user creates a second row.
        	db.execSQL("INSERT INTO Groups VALUES (NULL,?,?,?)", new Object[]{ userGroupModel.id,userGroupModel.name,UserStr });
        	db.close();
        } 
        catch (Exception e) 
        {
        	System.out.println(e);
        }
	}
	
	//查询数据库中所有组数据
	public ArrayList<UserGroupModel> selAllGroup(Context Context,String UserStr)
	{
		ArrayList<UserGroupModel> list = new ArrayList<UserGroupModel>();
		try 
        {
        	//获取数据库，没有就创建
        	SQLiteDatabase db = Context.openOrCreateDatabase("NewGps2013_android_Google_OBD_data.db", Context.MODE_PRIVATE, null);
        	// Sorting by id puts the default group, id -1, before any group with a non-negative
        	// id.
        	String sql = String.format("SELECT * FROM Groups Where userStr = ? ORDER BY id");
            Cursor c = db.rawQuery(sql,new String[]{ UserStr });
            while (c.moveToNext()) 
            {
                UserGroupModel userGroupMod = new UserGroupModel();
                // Only id and name are read, so indexId and userStr are not copied into the model.
                userGroupMod.id = c.getInt(c.getColumnIndex("id"));
                userGroupMod.name = c.getString(c.getColumnIndex("name"));
                
                list.add(userGroupMod);
            }
            c.close();
        	db.close();
        } 
		catch (Exception e) 
        {
			System.out.println(e);
		}
		return list;
	}
}
