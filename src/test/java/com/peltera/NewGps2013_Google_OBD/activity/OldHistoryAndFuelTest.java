/*
 * Exercises older screens that read their session from the application object. The tests cover
 * history playback chosen through the time picker and stepped by timer broadcasts, the three fuel
 * views for one month including their cache, and the password form's confirmation check. The test
 * sends the timer ticks itself, so playback moves only when a broadcast is sent.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SylaLia.ScreenTest;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

// The older version's history playback, fuel tabs and password form, started with the session
// they read from AppData.
@RunWith(RobolectricTestRunner.class)
public class OldHistoryAndFuelTest extends ScreenTest {
	/**
	 * Action of the history timer service: it is checked on the started service and broadcast by
	 * the test as the tick.
	 */
	private static final String TICK = "com.peltera.NewGps2013_android_Google_OBD.service.action.DeviceHistory";
	private AppData appData;

	@Before
	public void session() {
		// The application must be an AppData for this cast. Device 1 and zone "8" are the values
		// the screens read.
		appData = (AppData) app;
		appData.setDeviceID(1);
		appData.setDeviceName("Car 1");
		appData.setTimeZone("8");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theLastThreeDaysPlayInBatchesWithPlayPauseAndStop() {
		// a device with no track yet reports yesterday from 02:00 UTC (10:00 on the device's clock), a GPS point a minute
		Calendar yesterday = Calendar.getInstance();
		// Yesterday at 02:00 in the default zone, which ScreenTest sets to UTC. The utc formatter,
		// having no zone of its own, therefore writes UTC.
		yesterday.add(Calendar.DATE, -1);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The same instants on the device's clock, 8 hours ahead, as the history screen shows
		// them: 02:00 UTC becomes 10:00.
		local.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		yesterday.set(Calendar.HOUR_OF_DAY, 2);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		// 150 points a minute apart for device 3, moving 0.001 north per point: point 0 is at
		// "23.0000" and point 149 at "23.1490".
		String[] times = new String[150];
		for (int i = 0; i < 150; i++) {
			server.report(3, utc.format(yesterday.getTime()), String.format("%.4f", 23 + i * 0.001), "114.0000", "40");
			times[i] = local.format(yesterday.getTime());
			yesterday.add(Calendar.MINUTE, 1);
		}

		appData.setDeviceID(3);
		DeviceHistoryTimePickerActivity picker = Robolectric.buildActivity(DeviceHistoryTimePickerActivity.class).setup().get();
		// Confirming the last three days starts the history screen with an intent the test keeps.
		// The start time kept in AppData is at hour 0, written with no leading zero.
		picker.findViewById(R.id.deviceHistoryTimePicker_LastThreeDay).performClick();
		picker.findViewById(R.id.deviceHistoryTimePicker_TimeConfirm).performClick();
		Intent play = shadowOf(picker).getNextStartedActivity();
		assertTrue(appData.getStartTime().endsWith(" 0:00"));

		DevicesHistoryActivity history = Robolectric.buildActivity(DevicesHistoryActivity.class, play).setup().get();
		// The service start arrives asynchronously, so the test waits until one is queued before
		// taking it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent timer = shadowOf(app).getNextStartedService();
		assertEquals(TICK, timer.getAction());
		assertEquals(app.getPackageName(), timer.getPackage());

		// the timer service's ticks, sent at once: the first batch, then the next from halfway
		waitFor(() -> {
			// Each pass that does not yet show point 120 sends one more tick. Playback therefore
			// advances one tick per pass, up to waitFor's 500 passes.
			if (text(history, R.id.deviceHistoryLocationTime).equals(times[120])) {
				return true;
			}
			app.sendBroadcast(new Intent(TICK));
			return false;
		});
		// While paused, a tick leaves the shown point at 120. Play resumes, and the next tick
		// shows 121.
		history.findViewById(R.id.hisPause).performClick();
		app.sendBroadcast(new Intent(TICK));
		waitFor(() -> true);
		assertEquals(times[120], text(history, R.id.deviceHistoryLocationTime));
		history.findViewById(R.id.hisPlay).performClick();
		app.sendBroadcast(new Intent(TICK));
		waitFor(() -> text(history, R.id.deviceHistoryLocationTime).equals(times[121]));
		// Play again while playing: still one point a tick
		history.findViewById(R.id.hisPlay).performClick();
		app.sendBroadcast(new Intent(TICK));
		waitFor(() -> true);
		assertEquals(times[122], text(history, R.id.deviceHistoryLocationTime));
		// Stop stops the timer service by the same action.
		history.findViewById(R.id.hisStop).performClick();
		assertEquals(TICK, shadowOf(app).getNextStoppedService().getAction());
	}

	// picks December 2026 in the tab's month dialog
	private void pickMonth(Activity tab) {
		// The month text opens a date dialog. Month 11 counts from 0, and the positive button
		// applies the choice.
		tab.findViewById(R.id.Month_Text).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2026, 11, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theThreeFuelTabsForAMonth() {
		Activity host = Robolectric.buildActivity(OilTabhostActivity.class).setup().get();
		// The Diagnostic tab's content is an intent for the month statistics screen, read through
		// the tab spec's shadow.
		org.robolectric.shadows.ShadowTabHost tabs = shadowOf(((android.app.TabActivity) host).getTabHost());
		assertEquals(MonthStatisActivity.class.getName(), org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowTabHost.ShadowTabSpec>extract(
				tabs.getSpecByTag("Diagnostic")).getContentAsIntent().getComponent().getClassName());

		Activity avg = Robolectric.buildActivity(AvgFuelActivity.class).setup().get();
		pickMonth(avg);
		waitFor(() -> text(avg, R.id.AvgFuel_Text).equals("8.5"));
		assertEquals("2026-12", text(avg, R.id.Month_Text));

		Activity total = Robolectric.buildActivity(TotalFuelActivity.class).setup().get();
		pickMonth(total);
		waitFor(() -> text(total, R.id.TotalFuel_Text).length() > 0);
		double litres = Double.parseDouble(text(total, R.id.TotalFuel_Text));
		// Costs are the litres times 7.6, within 0.5: 100 litres would show about 760.
		assertEquals(litres * 7.6, Double.parseDouble(text(total, R.id.FuelCosts_Text)), 0.5);

		Activity month = Robolectric.buildActivity(MonthStatisActivity.class).setup().get();
		pickMonth(month);
		waitFor(() -> text(month, R.id.MonthFuel_Text).length() > 0);
		// The month statistics show the same litres as the total tab, within 0.1.
		assertEquals(litres, Double.parseDouble(text(month, R.id.MonthFuel_Text)), 0.1);
		// kept for the next time: shown from the cache while the server is down
		server.stop();
		// Same month with the server stopped: the distance matches the earlier screen and is read
		// from the cache without a wait.
		Activity again = Robolectric.buildActivity(MonthStatisActivity.class).setup().get();
		pickMonth(again);
		assertEquals(text(month, R.id.TotalDistance_Text), text(again, R.id.TotalDistance_Text));
	}

	@Test
	public void theNewPasswordMustMatchItsConfirmation() {
		Activity form = Robolectric.buildActivity(PasswordEditActivity.class).setup().get();
		// the title bar holds its buttons whole, so their words can be read
		for (int id : new int[] { R.id.main_title_button_left, R.id.main_title_button_right }) {
			View button = form.findViewById(id);
			assertEquals(View.VISIBLE, button.getVisibility());
			// Measured at unspecified size, each button's laid-out height must hold its measured
			// height, and the button must lie within its parent's height.
			button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			assertTrue(button.getHeight() >= button.getMeasuredHeight());
			assertTrue(button.getTop() >= 0 && button.getBottom() <= ((View) button.getParent()).getHeight());
		}
		((EditText) form.findViewById(R.id.password_new_edittext)).setText("abc123");
		((EditText) form.findViewById(R.id.password_confirm_edittext)).setText("abc124");
		form.findViewById(R.id.main_title_button_right).performClick();
		// A differing confirmation shows the mismatch toast. Resetting the toasts lets the next
		// check see that a matching pair shows none.
		assertEquals(app.getString(R.string.password_Inconsistent), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.password_confirm_edittext)).setText("abc123");
		form.findViewById(R.id.main_title_button_right).performClick();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
