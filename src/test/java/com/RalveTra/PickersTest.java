/*
 * Drives the date, time and settings pop views inside a Robolectric activity. Each test presses
 * their buttons or sends raw touches and then reads what was saved in the "globalvariable"
 * preferences. Ok stores the chosen value, and Cancel stores an empty string.
 */
package com.RalveTra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
	private Activity activity;
	/**
	 * The pop views write their results to this same preferences file.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// setup() moves the activity through create, start and resume, so it can host the pop
		// views.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = activity.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@Test
	public void datePickerWritesDateAndTime() {
		DatePicker_PopView pop = new DatePicker_PopView(activity, "2026-12-10 08:30");
		View view = pop.getContentView();
		((DatePicker) view.findViewById(R.id.DatePicker)).updateDate(2026, 11, 11);
		((TimePicker) view.findViewById(R.id.TimePicker)).setCurrentHour(17);
		// DatePicker months start at 0, so 11 is the twelfth month. Setting only the hour to 17
		// keeps the minute 30 from the start value, which gives the saved text "… 17:30" on the
		// new day.
		view.findViewById(R.id.Ok_Btn).performClick();
		assertEquals("2026-12-11 17:30", prefs.getString("DatePickerTime", null));
	}

	@Test
	public void timePickerWritesTheDateAndACancelLeavesNothing() {
		// A value is stored first, so the test shows that Cancel clears it to "" rather than just
		// leaving it alone.
		prefs.edit().putString("DatePickerTime", "2026-12-11 17:30").commit();
		TimePicker_PopView pop = new TimePicker_PopView(activity, "2026-12-10");
		pop.getContentView().findViewById(R.id.Cancel_Btn).performClick();
		assertEquals("", prefs.getString("DatePickerTime", null));

		pop = new TimePicker_PopView(activity, "2026-12-10");
		pop.getContentView().findViewById(R.id.Ok_Btn).performClick();
		// Ok with nothing changed stores the start date unchanged.
		assertEquals("2026-12-10", prefs.getString("DatePickerTime", null));
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// The touch is handed straight to the view's onTouchEvent at x 10, with the same down and
		// event times and no meta state.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void settingsPopupSavesTheMiddleChoiceOrTheDraggedOne() {
		DataSelection_PopView pop = new DataSelection_PopView(activity, "FenceRadius");
		View picker = pop.getContentView().findViewById(R.id.FenceRadius_Pv);
		touch(picker, MotionEvent.ACTION_DOWN, 100);
		// A press and release at the same y is a tap without a drag, and Ok then saves the middle
		// choice, 1500.
		touch(picker, MotionEvent.ACTION_UP, 100);
		pop.getContentView().findViewById(R.id.Ok_Btn).performClick();
		assertEquals(1500, prefs.getInt("FenceRadius", 0));

		pop = new DataSelection_PopView(activity, "TrackingRefreshTime");
		picker = pop.getContentView().findViewById(R.id.TrackingRefreshTime_Pv);
		picker.layout(0, 0, 400, 400); // 100 px an item
		touch(picker, MotionEvent.ACTION_DOWN, 200);
		touch(picker, MotionEvent.ACTION_MOVE, 120);
		// The drag moves 80 px upward on the 400 px layout, which is less than one 100 px item,
		// and the saved choice is 30.
		touch(picker, MotionEvent.ACTION_UP, 120);
		pop.getContentView().findViewById(R.id.Ok_Btn).performClick();
		assertEquals(30, prefs.getInt("TrackingRefreshTime", 0));
	}
}
