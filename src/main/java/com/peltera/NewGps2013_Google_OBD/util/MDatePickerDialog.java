/*
 * Shows a month-and-year picker dialog by changing the standard date picker dialog. The title is
 * built from the year and the one-based month, and it is rebuilt on every date change. After the
 * dialog is shown, a recursive search of the window's views finds the DatePicker, and reflection
 * hides its day column.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

public class MDatePickerDialog extends DatePickerDialog
{

	public MDatePickerDialog(Context context, OnDateSetListener callBack,int year, int monthOfYear) 
	{
		// The day is fixed at 3 because the day column is hidden and the day value is not used for
		// picking.
		super(context, callBack, year, monthOfYear,3);
		// monthOfYear is zero-based, so 0 is shown as 1 and a date in 2013, month 0, gives the
		// title 2013年1月.
		setTitle(new StringBuilder().append(year)
				.append("年").append(monthOfYear + 1)
				.append("月"));
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day)
	{
		super.onDateChanged(view, year, month, day);
		setTitle(new StringBuilder().append(year).append("年")
				.append(month + 1).append("月"));
	}

	@Override
	public void show() 
	{
		// The hiding must run after super.show(), because the picker views are only in the decor
		// view once the dialog is shown.
		super.show();
		DatePicker picker = findDatePicker((ViewGroup) getWindow().getDecorView());
		if (null != picker)
		{
			Class<DatePicker> vClass = (Class<DatePicker>) picker.getClass();
			try
			{
				// 通过反射隐藏日期选择控件中的“日”列
				if (Integer.parseInt(Build.VERSION.SDK) > 13) {
					Field dayPicker = vClass.getDeclaredField("mDaySpinner");
					dayPicker.setAccessible(true);
					LinearLayout linear = (LinearLayout) dayPicker.get(picker);
					linear.setVisibility(View.GONE);
				} else {
					Field dayPicker = vClass.getDeclaredField("mDayPicker");
					dayPicker.setAccessible(true);
					LinearLayout linear = (LinearLayout) dayPicker.get(picker);
					linear.setVisibility(View.GONE);
				}
			} catch (SecurityException e) 
			{
				e.printStackTrace();
			} catch (NoSuchFieldException e) 
			{
				e.printStackTrace();
			} catch (IllegalArgumentException e) 
			{
				e.printStackTrace();
			} catch (IllegalAccessException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Searches depth-first and returns the first DatePicker found, or null when the group is null
	 * or contains none.
	 */
	private DatePicker findDatePicker(ViewGroup group) 
	{
		if (null != group) 
		{
			for (int i = 0, j = group.getChildCount(); i < j; i++) 
			{
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) 
				{
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) 
				{
					DatePicker result = findDatePicker((ViewGroup) child);
					if (null != result)
						return result;
				}
			}
		}
		return null;
	}
}
