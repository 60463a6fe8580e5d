/*
 * Tests the route history screen: choosing a date range, playing the route's points onto the map,
 * paging long routes, tapping a point, and storing the play settings. Points come from
 * reportToday, which feeds the server fixture a straight north-east track for today, and assertAt
 * checks a marker against the same formula. The screen opens its date popup by itself, so open
 * returns that popup's view for a Confirm or Cancel click. Playback advances on handler message
 * 100, and some tests send these ticks themselves instead of waiting for the timer.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ScreenTest {
	/**
	 * Today's date in the default zone, the day the screen offers as today.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private ActivityController<HistoryActivity> controller;
	private HistoryActivity activity;

	@Before
	public void signInAsUser() {
		signIn("123456", "123456", 1);
		prefs.edit().putString("DeviceName", "Car 1").commit();
	}

	// the device reports `count` points today, one a minute from 00:01, moving north-east
	private void reportToday(int count) {
		// Point i is at minute i + 1 after midnight, so i = 0 is 00:01 and i = 249 is 04:10.
		// Coordinates step by 0.001 degrees, so i = 249 lands at 22.749, 114.249. Every point
		// reports speed 40.
		for (int i = 0; i < count; i++) {
			server.report(1, String.format("%s %02d:%02d:00", today, (i + 1) / 60, (i + 1) % 60),
					String.format("%.4f", 22.5 + i * 0.001), String.format("%.4f", 114.0 + i * 0.001), "40");
		}
	}

	// opens the screen; its date popup opens by itself
	private View open() {
		controller = Robolectric.buildActivity(HistoryActivity.class).setup();
		activity = controller.get();
		// The popup appears after setup, so the test waits until it is showing.
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		return latestPopup().getContentView();
	}

	private GoogleMap map() {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}

	private static void assertAt(int i, Marker marker) {
		assertEquals(22.5 + i * 0.001, marker.getPosition().latitude, 1e-6);
		assertEquals(114.0 + i * 0.001, marker.getPosition().longitude, 1e-6);
	}

	private String timeShown() {
		return ((TextView) activity.findViewById(R.id.History_Time)).getText().toString();
	}

	@Test
	public void todaysRoutePlaysItsPointsInOrder() {
		reportToday(3);
		open().findViewById(R.id.Confirm_LinearLayout).performClick();
		waitFor(() -> map().markers.size() == 3);
		for (int i = 0; i < 3; i++) {
			assertAt(i, map().markers.get(i));
		}
		// Once play reaches the end, the time label shows the last point's time, 00:03 for three
		// points.
		assertEquals(today + " 00:03:00", timeShown());
		// In the default play mode one polyline joins the route, unlike the dot mode set in the
		// settings test.
		assertEquals(1, map().polylines.size());
	}

	@Test
	public void aCustomStartAfterTheEndIsRefused() {
		View dates = open();
		dates.findViewById(R.id.Customize_RadioButton).performClick();
		TextView from = dates.findViewById(R.id.TimeFrom_TextView);
		assertEquals(today + " 00:00", from.getText().toString());
		from.performClick();
		View picker = latestPopup().getContentView();
		Calendar tomorrow = Calendar.getInstance();
		// Tomorrow as the start falls after the default end and must be refused.
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.Ok_Btn).performClick();

		AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.DevicesHistory_Tips_StartTimeMoreThanEndTime),
				shadowOf(tip).getMessage().toString());
		// The refused start leaves the From field at today's midnight.
		assertEquals(today + " 00:00", from.getText().toString());
	}

	@Test
	public void moreThanAPageFetchesTheNextFromTheLastPoint() {
		reportToday(250);
		open().findViewById(R.id.Confirm_LinearLayout).performClick();
		waitFor(() -> map().markers.size() > 0);
		// the play timer's ticks, sent at once
		waitFor(() -> {
			// Each message 100 is one play tick; sending them directly runs through all 250
			// points, which need more than one fetch.
			activity.handler.sendEmptyMessage(100);
			return map().markers.size() >= 250;
		});
		assertEquals(250, map().markers.size());
		// Points 200 and 249 sit at their own positions, so the later points arrived in order
		// after the earlier ones.
		assertAt(200, map().markers.get(200));
		assertAt(249, map().markers.get(249));
	}

	@Test
	public void aNewRangeDropsTheOldRangesNextPage() throws Exception {
		reportToday(250);
		open().findViewById(R.id.Confirm_LinearLayout).performClick();
		waitFor(() -> map().markers.size() > 0);
		// paused: only the ticks sent here play
		activity.findViewById(R.id.Play_CheckBox).performClick();
		// While the test holds the server's monitor, the server's answer to the next-page request
		// is held back until the block ends, so that answer arrives after the new range has been
		// chosen.
		synchronized (server) {
			// half-way through the first page the next is asked for; the server holds its answer
			waitFor(() -> {
				activity.handler.sendEmptyMessage(100);
				return map().markers.size() > 101;
			});
			waitFor(() -> true);
			activity.findViewById(R.id.main_title_button_right).performClick();
			View dates = latestPopup().getContentView();
			dates.findViewById(R.id.Yesterday_RadioButton).performClick();
			// Yesterday has no points, so the screen shows the no-data message.
			dates.findViewById(R.id.Confirm_LinearLayout).performClick();
		}
		String noData = app.getString(R.string.DevicesHistory_Tips_GetDataFailure);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& noData.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		// After the held answer has had time to arrive, the map must still be empty and the
		// message unchanged, so the old range's page is discarded.
		Thread.sleep(1500);
		waitFor(() -> true);
		assertEquals(noData, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, map().markers.size());
	}

	@Test
	public void playGoesOnWhenTheSettingsCloseAndStopsWithTheScreen() throws Exception {
		reportToday(5);
		open().findViewById(R.id.Confirm_LinearLayout).performClick();
		waitFor(() -> map().markers.size() > 0);
		activity.findViewById(R.id.HistorySetting_Btn).performClick();
		// back, or a touch outside
		latestPopup().dismiss();
		CheckBox play = activity.findViewById(R.id.Play_CheckBox);
		waitFor(() -> map().markers.size() == 5 && !play.isChecked());

		// More points for the replay; the wait below catches play mid-way, with between one and
		// four markers shown.
		reportToday(20);
		play.performClick();
		waitFor(() -> map().markers.size() > 0 && map().markers.size() < 5);
		GoogleMap map = map();
		// After destroy, the marker count must not change over 1.5 s, so the play timer stops with
		// the screen.
		controller.pause().stop().destroy();
		int shown = map.markers.size();
		Thread.sleep(1500);
		waitFor(() -> true);
		assertEquals(shown, map.markers.size());
	}

	@Test
	public void aTappedPointShowsThatPoint() {
		reportToday(3);
		open().findViewById(R.id.Confirm_LinearLayout).performClick();
		waitFor(() -> map().markers.size() == 3 && timeShown().endsWith("00:03:00"));
		activity.findViewById(R.id.Play_CheckBox).performClick();

		LatLng first = map().markers.get(0).getPosition();
		// Zoom 20 on the first point puts it at the centre, where tapTheCentre taps.
		map().moveCamera(CameraUpdateFactory.newLatLngZoom(first, 20));
		prefs.edit().putBoolean("InfoWindowCheck", false).commit();
		tapTheCentre(activity.findViewById(R.id.GoogleMap));
		assertEquals(today + " 00:01:00", timeShown());
		// With InfoWindowCheck off, the tap only updates the time label, and no info window view
		// exists.
		assertNull(activity.findViewById(R.id.history_time));

		prefs.edit().putBoolean("InfoWindowCheck", true).commit();
		tapTheCentre(activity.findViewById(R.id.GoogleMap));
		// With it on, the info window shows the point's time and its speed with the unit.
		assertEquals(today + " 00:01:00", ((TextView) activity.findViewById(R.id.history_time)).getText().toString());
		assertEquals("40" + app.getString(R.string.DevicesHistory_PopuView_SpeedUnit),
				((TextView) activity.findViewById(R.id.history_speed)).getText().toString());
	}

	@Test
	public void theSettingsAreKeptInTheirPrefs() {
		reportToday(3);
		open().findViewById(R.id.Cancel_LinearLayout).performClick();
		activity.findViewById(R.id.HistorySetting_Btn).performClick();
		View settings = latestPopup().getContentView();
		settings.findViewById(R.id.PlayMode_Dot_RadioButton).performClick();
		settings.findViewById(R.id.ShowLBSCheckSwitchButton).performClick();
		settings.findViewById(R.id.Confirm_Text).performClick();
		// Dot mode is stored as 1, and the LBS switch, true by default, toggles to false.
		assertEquals(1, prefs.getInt("PlayModeInt", -1));
		assertEquals(false, prefs.getBoolean("ShowLBSCheck", true));
		// the route is fetched again with the new settings: dots, no line
		waitFor(() -> map().markers.size() == 3);
		assertEquals(0, map().polylines.size());
	}
}
