/*
 * Drives the device screens in Robolectric against the server fixture inherited from ScreenTest:
 * the details screen, live tracking, the ranging line with navigation, and the command web page.
 * Each test starts signed in, with one device's name, serial, model and a refresh time of 1 stored
 * in prefs for the screens to read. Tracking needs TrackingService, which Robolectric only records
 * as started. The tests therefore build the service from the recorded intent, start it themselves
 * and destroy it in finally.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.RalveTra.TrackingService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.Marker;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends ScreenTest {

	@Before
	public void signInAsUser() {
		signIn("123456", "123456", 1);
		// The details screen is expected to show this serial in its IMEI field, and both it and
		// the tracking screen to show this name.
		prefs.edit().putString("DeviceName", "Car 1").putString("SerialNumber", "868120145233601")
				.putInt("DeviceModel", 1).putInt("TrackingRefreshTime", 1).commit();
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsAreShownAndAnEditIsSaved() {
		DeviceDetailsActivity details = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		// The details arrive after setup returns, so the test waits for the IMEI field before
		// reading the other fields.
		waitFor(() -> text(details, R.id.Imei_MyTextViw).equals("868120145233601"));
		assertEquals("Car 1", text(details, R.id.main_title_textview_left));
		assertTrue(text(details, R.id.EndData_MyTextViw).startsWith("2027"));

		((EditText) details.findViewById(R.id.DeviceName_EditText)).setText("Car 2");
		((EditText) details.findViewById(R.id.Phone_EditText)).setText("13900000000");
		// The right title button saves the edits, and the "Saved" toast marks that the save has
		// finished.
		details.findViewById(R.id.main_title_button_Right).performClick();
		waitFor(() -> "Saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		// A fresh activity shows that the edit persisted, not just that it stayed in the old
		// screen's EditTexts.
		DeviceDetailsActivity again = Robolectric.buildActivity(DeviceDetailsActivity.class).setup().get();
		waitFor(() -> text(again, R.id.DeviceName_EditText).equals("Car 2"));
		assertEquals("13900000000", text(again, R.id.Phone_EditText));

		// The alarm row opens the alarm list and marks it as coming from one device, the mark
		// ExcdeptionListTest uses to pick one device's alarms over the user's.
		again.findViewById(R.id.Alarm_LinearLayout).performClick();
		assertEquals(ExcdeptionListActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("DeviceMessage", prefs.getString("AlarmListFromMark", ""));
	}

	@Test
	public void trackingFollowsTheServersPositions() {
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		// nothing has arrived yet: street view waits for the first position
		tracking.findViewById(R.id.Tracking_StreetView_Bnt).performClick();

		// Opening the tracking screen asks for TrackingService; Robolectric only records the
		// intent, so the service is built and started here from that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, started);
		service.create().startCommand(0, 1);
		GoogleMap map = ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.tracking_GoogleMap)).getMap();
		try {
			// Exactly one marker is expected, and after the later report there is still one, so
			// new positions move the car rather than add markers.
			waitFor(() -> map.markers.size() == 1);
			Marker car = map.markers.get(0);
			assertEquals(22.5460, car.getPosition().latitude, 1e-6);
			assertEquals(text(tracking, R.id.Tracking_DeviceName), "Car 1");

			// The server reports a new position; the wait needs a single marker now at the new
			// latitude.
			server.report(1, "2026-12-12 09:00:00", "22.6000", "114.1000", "55");
			waitFor(() -> map.markers.size() == 1 && map.markers.get(0).getPosition().latitude == 22.6);
			assertEquals(114.1, map.markers.get(0).getPosition().longitude, 1e-9);
			assertTrue(text(tracking, R.id.Tracking_Speed).startsWith("55"));
		} finally {
			// Destroyed in finally so the service stops even when an assertion fails, and before
			// the street view step.
			service.destroy();
		}

		// Now that a position exists, street view opens at the last reported one, 22.6, not the
		// first.
		tracking.findViewById(R.id.Tracking_StreetView_Bnt).performClick();
		Intent street = shadowOf(tracking).getNextStartedActivity();
		StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, street).setup().get();
		assertEquals(22.6, ((StreetViewPanoramaView) streetView.findViewById(R.id.StreetView))
				.getStreetViewPanorama().position.latitude, 1e-9);
	}

	@Test
	public void theLineToThePhoneAndNavigation() {
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class,
				shadowOf(app).getNextStartedService());
		service.create().startCommand(0, 1);
		GoogleMap map = ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.tracking_GoogleMap)).getMap();
		try {
			waitFor(() -> map.markers.size() == 1);
		} finally {
			service.destroy();
		}
		// The phone's own fix is fed in through Robolectric's LocationManager shadow.
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(22.55);
		phone.setLongitude(114.05);
		phone.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		waitFor(() -> true);

		((CheckBox) tracking.findViewById(R.id.Tracking_Ranging_CheckBox)).setChecked(true);
		// With both the phone and the car known, the ranging line is a single polyline joining
		// those two points.
		assertEquals(1, map.polylines.size());
		assertEquals(2, map.polylines.get(0).points.size());

		tracking.findViewById(R.id.Tracking_Navigation_Bnt).performClick();
		Intent navigation = shadowOf(tracking).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// Navigation runs from the phone (saddr) to the car (daddr); the stored 22.5460 appears as
		// 22.546 in the string, so the check matches that prefix.
		assertTrue(navigation.getDataString(), navigation.getDataString().contains("saddr=22.55,114.05&daddr=22.546"));
	}

	@Test
	public void theLineAndTheOwnPlaceWaitForTheFirstPositions() {
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		GoogleMap map = ((MapFragment) tracking.getFragmentManager().findFragmentById(R.id.tracking_GoogleMap)).getMap();
		((CheckBox) tracking.findViewById(R.id.Tracking_Ranging_CheckBox)).setChecked(true);
		// No service was started in this test, so the car has no position and ranging draws
		// nothing.
		assertEquals(0, map.polylines.size());

		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(22.55);
		phone.setLongitude(114.05);
		phone.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		((CheckBox) tracking.findViewById(R.id.Tracking_LocationType_CheckBox)).setChecked(true);
		// The second fix is sent after the own-location box is checked, so an update reaches the
		// screen while the box is set; the one marker is then at the phone's latitude.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		waitFor(() -> map.markers.size() == 1);
		assertEquals(22.55, map.markers.get(0).getPosition().latitude, 1e-9);
	}

	@Test
	public void theCommandPageIsTheAddressTheServerGave() throws Exception {
		HtmlCommandListActivity commands = Robolectric.buildActivity(HtmlCommandListActivity.class).setup().get();
		WebView webView = commands.findViewById(R.id.WebView);
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String url = shadowOf(webView).getLastLoadedUrl();
		// The page address comes from the server and carries device id 1; fetching it directly
		// shows that the page is for Car 1.
		assertEquals("http://app.tracker.example/api/CommandPage?DeviceID=1", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>Car 1</h3>"));
		}
	}
}
