package com.RalveTra;

import android.app.Activity;

/**
 * Picks a date only, starting at today ("yyyy-MM-dd"); the pick is handed back through the pref
 * DatePickerTime as "yyyy-MM-dd", the same way DatePicker_PopView hands back its own.
 */
public class TimePicker_PopView extends DatePicker_PopView {
	public TimePicker_PopView(Activity context, String today) {
		// All behaviour comes from DatePicker_PopView; this class only fixes the third argument to
		// false.
		super(context, today, false);
	}
}
