/*
 * Checks the trip screens of a user signed in on device 1 against the local server. The tests
 * cover the trip list for a day picked in the title's date popup, an opened trip's map and totals,
 * and the web page listing a day's trips. Expected values for the opened trip come from sending
 * the screen's request directly, so the test follows the server's data rather than fixed counts.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.Peltera_Car_Machine_Logic.SingleTravelDAL;
import com.Peltera_Car_Machine_Model.ObdTravelListModel;
import com.Peltera_Car_Machine_Model.SingleTravelRequestModel;
import com.Peltera_Car_Machine_Model.SingleTravelTravelInfoModel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StrokeTest extends ScreenTest {

	@Before
	public void signInAsUser() {
		// The serial number becomes the IMEI parameter in the trip page's address.
		signIn("123456", "123456", 1);
		prefs.edit().putString("SerialNumber", "868120145233601").commit();
	}

	// picks a day in the title's date popup
	private void pickDay(android.app.Activity activity, int year, int month, int day) {
		// DatePicker months count from 0, so callers pass 11 for December.
		activity.findViewById(R.id.main_title_button_right).performClick();
		View popup = latestPopup().getContentView();
		((DatePicker) popup.findViewById(R.id.DatePicker)).updateDate(year, month, day);
		popup.findViewById(R.id.Ok_Btn).performClick();
	}

	/**
	 * Keeps only the adapter's trip rows; any other items it holds are skipped.
	 */
	private List<ObdTravelListModel> trips(StrokeActivity activity) {
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list))
				.getRefreshableView().getAdapter();
		List<ObdTravelListModel> trips = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ObdTravelListModel) {
				trips.add((ObdTravelListModel) adapter.getItem(i));
			}
		}
		return trips;
	}

	@Test
	public void theTripsOfAPickedDayAndALaterDayRefused() {
		StrokeActivity activity = Robolectric.buildActivity(StrokeActivity.class).setup().get();
		pickDay(activity, 2026, 11, 10);
		// The picked day has two trips, and the first row is trip 3. The title shows the day as
		// year-month-day.
		waitFor(() -> trips(activity).size() == 2);
		assertEquals(3, trips(activity).get(0).TravelId);
		assertEquals("2026-12-10", ((TextView) activity.findViewById(R.id.main_title_textview_center)).getText());

		// Tomorrow is taken from the clock in UTC, the zone ScreenTest sets. A later day is
		// refused with a toast, and the title keeps the day already shown.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		pickDay(activity, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		assertEquals(app.getString(R.string.app_ExceedDay), ShadowToast.getTextOfLatestToast());
		assertEquals("2026-12-10", ((TextView) activity.findViewById(R.id.main_title_textview_center)).getText());
	}

	@Test
	public void anOpenedTripShowsItsTrackAndItsBands() throws Exception {
		StrokeActivity list = Robolectric.buildActivity(StrokeActivity.class).setup().get();
		pickDay(list, 2026, 11, 10);
		waitFor(() -> trips(list).size() == 2);
		((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView()
				.performItemClick(null, 1, 1);
		// Position 1 opens the first trip, id 3, which is the one requested directly below. The
		// started intent builds the trip screen.
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<OBDActivity> trip = Robolectric.buildActivity(OBDActivity.class, intent).setup();

		// Rebuilt with the signed-in token to learn the point count and totals the screen should
		// show.
		SingleTravelRequestModel request = new SingleTravelRequestModel();
		request.TravelId = 3;
		request.DeviceId = 1;
		request.Token = prefs.getString("Access_Token", "");
		SingleTravelDAL dal = new SingleTravelDAL();
		dal.SingleTravel(request);
		int points = dal.returnSingleTravelModel().TravelTrack.Items.size();
		SingleTravelTravelInfoModel bands = dal.returnSingleTravelModel().TravelInfo;

		BaiduMap map = ((MapView) trip.get().findViewById(R.id.bmapView)).getMap();
		// Three overlays appear once loaded; the third is the track, with one point per track
		// item.
		waitFor(() -> map.overlays.size() == 3);
		assertEquals(points, ((PolylineOptions) map.overlays.get(2)).points.size());
		assertEquals("Site 3", ((TextView) trip.get().findViewById(R.id.EndAddress_TextView)).getText());
		waitFor(() -> ((TextView) trip.get().findViewById(R.id.Total_Km)).getText().length() > 0);
		// The server's distance is divided by 1000 and followed by the km unit: a TotalDistance of
		// "12345" shows as 12.345 and the unit.
		assertEquals(Double.parseDouble(bands.TotalDistance) / 1000 + app.getString(R.string.app_KM),
				((TextView) trip.get().findViewById(R.id.Total_Km)).getText().toString());

		// back on the trip, the track is drawn once, not twice
		trip.pause().resume();
		// Gives any reload started by resume time to finish. A waitFor whose condition always
		// holds idles the main looper once.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(3, map.overlays.size());
	}

	@Test
	public void theTripPageOfADayIsLoadedAndServed() throws Exception {
		// The date popup is opened and confirmed as in pickDay. The web view's last loaded address
		// ends with the user, device, serial and picked day.
		StrokeWebViewActivity activity = Robolectric.buildActivity(StrokeWebViewActivity.class).setup().get();
		activity.findViewById(R.id.main_title_button_right).performClick();
		View popup = latestPopup().getContentView();
		((DatePicker) popup.findViewById(R.id.DatePicker)).updateDate(2026, 11, 10);
		popup.findViewById(R.id.Ok_Btn).performClick();
		String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.WebView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("UserID=1&DeviceID=1&IMEI=868120145233601&CheckDate=2026-12-10"));

		String page;
		// Fetched straight from the server through the proxy properties ScreenTest sets, so the
		// page's content itself can be checked.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// the day is the device's (UTC+8): trips 2 and 3
		assertTrue(page, page.contains("2026-12-10 01:00 Depot 1 - 2026-12-10 01:17 Site 2"));
		assertTrue(page, page.contains("2026-12-10 16:00 Depot 1 - 2026-12-10 16:23 Site 3"));
		assertTrue(page, !page.contains("Site 4"));
	}
}
