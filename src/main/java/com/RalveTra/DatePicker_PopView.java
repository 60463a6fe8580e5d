/*
 * Popup that shows a DatePicker and a 24-hour TimePicker preset from a formatted string. Confirm
 * writes the pick to the shared "globalvariable" preferences and closes the popup. Callers read
 * DatePickerTime after the popup is dismissed; with withTime false the time picker is hidden and
 * the pattern is "yyyy-MM-dd".
 */
package com.RalveTra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.peltera.NewGps2013_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and time, starting at current ("yyyy-MM-dd HH:mm"). The pick is handed back only
 * through the "globalvariable" pref DatePickerTime, in the same form; it is "" from the moment
 * the popup opens until Confirm, so a cancelled pick leaves no value there.
 */
@SuppressLint("InflateParams")
public class DatePicker_PopView extends PopupWindow {
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DatePicker_PopView(Activity context, String current) {
		this(context, current, true);
	}

	/**
	 * This package-private constructor adds the date-only mode. The public constructor always
	 * shows the time picker.
	 */
	DatePicker_PopView(Activity context, String current, final boolean withTime) {
		super(context);
		final SharedPreferences globalVariablesp = context.getSharedPreferences(
				"globalvariable", Context.MODE_PRIVATE);
		// commit writes at once, so a stale pick from an earlier popup is already cleared before
		// anything is shown.
		globalVariablesp.edit().putString("DatePickerTime", "").commit();
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.datepicker_popview, null);
		datePicker = (DatePicker) view.findViewById(R.id.DatePicker);
		timePicker = (TimePicker) view.findViewById(R.id.TimePicker);
		timePicker.setIs24HourView(true);
		timePicker.setVisibility(withTime ? View.VISIBLE : View.GONE);

		final String pattern = withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
		Calendar calendar = Calendar.getInstance();
		try {
			// The string is parsed with the same pattern that Confirm writes, so a value written
			// earlier can be passed back in. In date-only mode the parsed time is midnight.
			calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(current));
		} catch (Exception e) {
			// 无法解析时从现在开始
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		view.findViewById(R.id.Ok_Btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar picked = Calendar.getInstance();
				// DatePicker months are zero-based, just like Calendar.MONTH, so they pass through
				// unchanged. In date-only mode the hidden time picker still supplies the hour and
				// minute, but the pattern drops them.
				picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				globalVariablesp.edit().putString("DatePickerTime",
						new SimpleDateFormat(pattern, Locale.US).format(picked.getTime())).commit();
				// The value is committed before dismiss, so code that runs on dismissal already
				// sees it.
				dismiss();
			}
		});
		view.findViewById(R.id.Cancel_Btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A non-null, fully transparent background lets the focusable popup close on an outside
		// touch or the back key on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
