/*
 * Exercises the older map screens, each started with a session set in the application object
 * before the test. A screen that asks for a background service gets it run by runStartedService,
 * which takes the started intent, builds and creates the service, and keeps its controller so the
 * after-step destroys it. Markers are read from the map view's itemized overlays. Tests wait for
 * them, because screens and services load from the local server off the main thread. Further tests
 * cover the cached home list of groups and devices, setting a geofence on the map, and the paged
 * alarm list.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SylaLia.DeviceDetailsActivity;
import com.SylaLia.ScreenTest;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.GroupSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.service.NowLocationService;
import com.peltera.NewGps2013_Google_OBD.service.TrackingService;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// The older version's map screens, each started with the session it reads from AppData.
@RunWith(RobolectricTestRunner.class)
public class OldMapScreensTest extends ScreenTest {
	private AppData appData;
	/**
	 * Controllers of the services started during a test, destroyed after it so none keeps running
	 * into the next test.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@Before
	public void session() {
		appData = (AppData) app;
		// Login type 0 with user 1 and device 1. The zone "8" converts the server's UTC times, and
		// RefreshTime 1 is the refresh time the screens read.
		appData.setLoginType(0);
		appData.setUserID(1);
		appData.setDeviceID(1);
		appData.setDeviceName("Car 1");
		appData.setTimeZone("8");
		appData.setRefreshTime(1);
	}

	@org.junit.After
	public void stopServices() {
		for (ServiceController<? extends Service> service : services) {
			service.destroy();
		}
	}

	// runs the service the screen asked for, as Android would
	private <S extends Service> void runStartedService(Class<S> type, String action) {
		// The screen must have started exactly this action inside this package. Only create is run
		// on the controller, so no start command is delivered.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(action, started.getAction());
		assertEquals(app.getPackageName(), started.getPackage());
		ServiceController<S> service = Robolectric.buildService(type, started).create();
		services.add(service);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the items of every itemized overlay in overlay order and skips other overlays, so
	 * index 0 is the first item of the first itemized overlay.
	 */
	private static List<GeoPoint> markers(MapView map) {
		List<GeoPoint> points = new ArrayList<>();
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				for (int i = 0; i < ((ItemizedOverlay<?>) overlay).size(); i++) {
					points.add(((ItemizedOverlay<?>) overlay).getItem(i).getPoint());
				}
			}
		}
		return points;
	}

	/**
	 * Takes the next started activity off the queue, so consecutive calls check the clicks in
	 * order.
	 */
	private String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theDeviceHubFollowsTheCarAndOpensItsScreens() {
		NewTrackingActivity hub = Robolectric.buildActivity(NewTrackingActivity.class).setup().get();
		runStartedService(TrackingService.class, "com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		MapView map = hub.findViewById(R.id.trackingMapview_google);
		waitFor(() -> !markers(map).isEmpty() && text(hub, R.id.trackingLocationAddress).length() > 0);
		// Latitudes are in millionths of a degree: 22546000 is 22.546.
		assertEquals(22546000, markers(map).get(0).getLatitudeE6());
		assertEquals("Futian, Shenzhen", text(hub, R.id.trackingLocationAddress));
		// Car 1's last contact, 08:30 UTC, in the session's zone (+8)
		assertEquals("2026-12-12 16:30:00", text(hub, R.id.popcarstatus_time));

		server.report(1, "2026-12-12 09:00:00", "22.5500", "114.0700", "30");
		// The new report reaches the hub with no action by the test. Once the marker is at 22.55,
		// the map holds more than one overlay.
		waitFor(() -> markers(map).get(0).getLatitudeE6() == 22550000);
		assertTrue(map.getOverlays().size() > 1);

		// The map-type button switches the view to satellite, and each order button opens its
		// screen. The details button also stores device id 1 in the prefs, and the warning button
		// opens the alarm list with Type 1.
		hub.findViewById(R.id.tracking_changeMapTypeBtn).performClick();
		assertTrue(map.satellite);
		hub.findViewById(R.id.trickingOrder).performClick();
		assertEquals(NewNowLocationActivity.class.getName(), nextStarted(hub));
		hub.findViewById(R.id.historyOrder).performClick();
		assertEquals(DeviceHistoryTimePickerActivity.class.getName(), nextStarted(hub));
		hub.findViewById(R.id.detailesOrder).performClick();
		assertEquals(DeviceDetailsActivity.class.getName(), nextStarted(hub));
		assertEquals(1, prefs.getInt("DeviceID", 0));
		hub.findViewById(R.id.warningOrder).performClick();
		Intent alarms = shadowOf(hub).getNextStartedActivity();
		assertEquals(WarmActivity.class.getName(), alarms.getComponent().getClassName());
		assertEquals(1, alarms.getIntExtra("Type", 0));
	}

	@Test
	public void liveTrackingShowsTheCarAndItsDetails() {
		appData.setDeviceID(2);
		NewNowLocationActivity live = Robolectric.buildActivity(NewNowLocationActivity.class).setup().get();
		runStartedService(TrackingService.class, "com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		MapView map = live.findViewById(R.id.trackingMapview_google);
		waitFor(() -> !markers(map).isEmpty());
		// Device 2's last position is at latitude 22.533, and its details button stores that
		// device's id 2.
		assertEquals(22533000, markers(map).get(0).getLatitudeE6());
		live.findViewById(R.id.maploc_popcarstatus_btn).performClick();
		assertEquals(DeviceDetailsActivity.class.getName(), nextStarted(live));
		assertEquals(2, prefs.getInt("DeviceID", 0));
	}

	@Test
	public void theNowLocationScreenShowsThePlaceAndItsAddress() {
		NowLocationActivity now = Robolectric.buildActivity(NowLocationActivity.class).setup().get();
		runStartedService(NowLocationService.class, "com.peltera.NewGps2013_android_Google_OBD.service.action.NowLocation");
		MapView map = now.findViewById(R.id.nowLocationMapview_google);
		waitFor(() -> !markers(map).isEmpty());
		// Longitude 114.064, in millionths of a degree.
		assertEquals(114064000, markers(map).get(0).getLongitudeE6());
		assertEquals("Futian, Shenzhen", text(now, R.id.nowLocationAddress));
	}

	@Test
	public void liveTrackingOfTheSessionsDevice() {
		appData.setDeviceID(2);
		TrackingActivity tracking = Robolectric.buildActivity(TrackingActivity.class).setup().get();
		runStartedService(TrackingService.class, "com.peltera.NewGps2013_android_Google_OBD.service.action.Tracking");
		MapView map = tracking.findViewById(R.id.trackingMapview_google);
		waitFor(() -> !markers(map).isEmpty());
		assertEquals(22533000, markers(map).get(0).getLatitudeE6());

		// A new report for device 2 moves its marker to 22.54.
		server.report(2, "2026-12-12 09:00:00", "22.5400", "114.0300", "20");
		waitFor(() -> markers(map).get(0).getLatitudeE6() == 22540000);

		// the car button listens again, with one receiver however often it is pressed
		tracking.findViewById(R.id.tracking_getCarLocation).performClick();
		tracking.findViewById(R.id.tracking_getCarLocation).performClick();
		// Two presses leave a single tracking receiver registered with the application.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof TrackingActivity.TrackingReceiver).count());
	}

	@Test
	public void theMapScreensOpenWithEveryLocationProviderOff() {
		// Every provider the location manager knows is turned off. The test passes when each
		// screen and button copes without throwing.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : locations.getAllProviders()) {
			shadowOf(locations).setProviderEnabled(provider, false);
		}
		Robolectric.buildActivity(NewTrackingActivity.class).setup();
		Robolectric.buildActivity(NewNowLocationActivity.class).setup();
		Robolectric.buildActivity(TrackingActivity.class).setup();
		// with no cached devices the buttons have nothing to show
		MapLocationActivity cars = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
		cars.findViewById(R.id.forwardBtn).performClick();
		cars.findViewById(R.id.backwardBtn).performClick();
		cars.findViewById(R.id.getLocationBtn).performClick();
		cars.findViewById(R.id.getLocationBtn).performClick();
	}

	/**
	 * Names of every device row, group by group and child by child, built from the adapter without
	 * expanding the list.
	 */
	private static List<String> deviceNames(ExpandableListView list) {
		List<String> names = new ArrayList<>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				View row = list.getExpandableListAdapter().getChildView(g, c, false, null, list);
				names.add(((TextView) row.findViewById(R.id.deviceStatus_Name)).getText().toString());
			}
		}
		return names;
	}

	private static List<String> groupNames(ExpandableListView list) {
		List<String> names = new ArrayList<>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
			names.add(((TextView) row.findViewById(R.id.group_Name)).getText().toString());
		}
		return names;
	}

	// the home list downloads the user's groups and devices into the cache on its first use
	private ExpandableListView homeList(int statusType) {
		// StatusType 0 lists every device, 1 the online ones, and 2 the rest, as the checks below
		// show.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
				new Intent().putExtra("StatusType", statusType)).setup().get();
		return home.findViewById(R.id.deviceExList);
	}

	@Test
	public void theHomeListShowsTheGroupsDevicesAndTheOnlineOnes() {
		ExpandableListView all = homeList(0);
		waitFor(() -> deviceNames(all).size() == 3);
		// the client keeps the default group itself: Car 1 is under it, and no group is nameless
		assertEquals(List.of("Car 1", "Truck 7", "Truck 9"), deviceNames(all));
		// Group labels are the name, two spaces and the device count in brackets. The trucks group
		// holds 2 devices, 1 of them online.
		assertEquals(List.of("Default group  [1]", "Trucks  [2]"), groupNames(all));
		ExpandableListView online = homeList(1);
		assertEquals(List.of("Car 1", "Truck 7"), deviceNames(online));
		assertEquals(List.of("Default group  [1]", "Trucks  [1]"), groupNames(online));
		assertEquals(List.of("Truck 9"), deviceNames(homeList(2)));

		// Expanding the last group and clicking its first child opens the tracking hub for Truck 7
		// and stores that name in the session.
		int group = all.getExpandableListAdapter().getGroupCount() - 1;
		all.expandGroup(group);
		all.performItemClick(null, all.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
		assertEquals(NewTrackingActivity.class.getName(), nextStarted((Activity) all.getContext()));
		assertEquals("Truck 7", appData.getDeviceName());
	}

	@Test
	public void theHomeListDownloadsAgainWhenItsCacheIsOutOfStep() {
		// a first download that failed: no longer the first use, and no download time kept
		SharedPreferences times = app.getSharedPreferences("FIRSTUSE", 0);
		// Keys of this cache carry the suffix _10, the same id the groups are deleted under below.
		times.edit().putBoolean("firstUse_10", false).commit();
		ExpandableListView first = homeList(0);
		waitFor(() -> deviceNames(first).size() == 3);

		// a status refresh that finds the cached groups differ from the server's
		new GroupSQLiteDAL().delGroupByUserId(app, "10");
		// The last status refresh is set 10 minutes back (10 × 60000 ms). With the cached groups
		// removed, the list has to download them again.
		times.edit().putString("getStatusDataLastTime_10", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 10 * 60000))).commit();
		ExpandableListView again = homeList(0);
		waitFor(() -> groupNames(again).size() == 2);
		assertEquals(List.of("Default group  [1]", "Trucks  [2]"), groupNames(again));
	}

	@Test
	public void theMapOfTheCachedDevicesCyclesThroughThem() {
		ExpandableListView home = homeList(0);
		waitFor(() -> deviceNames(home).size() == 3);
		// Built after the home list has filled the cache; the three markers come from the cached
		// devices.
		MapLocationActivity cars = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
		MapView map = cars.findViewById(R.id.mapview_google);
		waitFor(() -> markers(map).size() == 3);
		String first = text(cars, R.id.maploc_popcarstatus_name);
		// Forward shows a different device, and backward returns to the first.
		cars.findViewById(R.id.forwardBtn).performClick();
		String second = text(cars, R.id.maploc_popcarstatus_name);
		assertTrue(!first.equals(second));
		cars.findViewById(R.id.backwardBtn).performClick();
		assertEquals(first, text(cars, R.id.maploc_popcarstatus_name));
	}

	@Test
	public void aGeofenceIsSetOnTheMapAndSent() {
		appData.setDeviceID(2);
		GeoFecneMapSet fence = Robolectric.buildActivity(GeoFecneMapSet.class).setup().get();
		MapView map = fence.findViewById(R.id.geofenceMapview_google);
		// Two overlays appear once the device's position arrives: its marker and its circle.
		waitFor(() -> map.getOverlays().size() == 2);
		// Taps 60 px right of centre, then 60 px left. Only the last tap is kept as the fence's
		// marker.
		tap(map, map.getWidth() / 2f + 60, map.getHeight() / 2f);
		tap(map, map.getWidth() / 2f - 60, map.getHeight() / 2f);
		// the device's marker and the last tapped one, each with its circle
		assertEquals(4, map.getOverlays().size());
		assertEquals(2, markers(map).size());
		// The kept marker's longitude matches the map projection of the left tap's pixel, within
		// 100 millionths of a degree.
		assertEquals(map.getProjection().fromPixels(map.getWidth() / 2 - 60, map.getHeight() / 2).getLongitudeE6(),
				markers(map).get(1).getLongitudeE6(), 100);
		((SeekBar) fence.findViewById(R.id.geoFenceSeekBar)).setProgress(5);
		// Each seek step is 100 m, so progress 5 shows 500M.
		assertEquals("500M", text(fence, R.id.geoFence_SeekBar_CurrentTxt));
		fence.findViewById(R.id.geoFenceComfirmBtn).performClick();
		// String.valueOf turns a missing toast into "null", so the comparison does not throw
		// before the answer arrives.
		waitFor(() -> app.getString(R.string.state_0).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		com.Peltera_Car_Machine_Model.GeofenceListRequestModel request = new com.Peltera_Car_Machine_Model.GeofenceListRequestModel();
		// A signed-in token for device 2 lets the test ask the server directly. The new fence is
		// the second item, with radius 500.
		signIn("123456", "123456", 2);
		request.DeviceId = 2;
		request.Token = prefs.getString("Access_Token", "");
		com.Peltera_Car_Machine_Logic.GeofenceListDAL list = new com.Peltera_Car_Machine_Logic.GeofenceListDAL();
		list.PersonDeviceList(request);
		assertEquals(500, list.returnGeofenceListReturnModel().Items.get(1).Radius);
	}

	@Test
	public void aFenceWithoutTheDevicesPositionIsNotSent() {
		// Device 99 has no position: a "No Data" toast appears, no overlays are drawn, and
		// confirming leaves no dialog showing.
		appData.setDeviceID(99);
		GeoFecneMapSet fence = Robolectric.buildActivity(GeoFecneMapSet.class).setup().get();
		MapView map = fence.findViewById(R.id.geofenceMapview_google);
		waitFor(() -> "No Data".equals(ShadowToast.getTextOfLatestToast()));
		((SeekBar) fence.findViewById(R.id.geoFenceSeekBar)).setProgress(5);
		assertEquals(0, map.getOverlays().size());
		fence.findViewById(R.id.geoFenceComfirmBtn).performClick();
		waitFor(() -> true);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * A down and an up at one point, 50 ms apart, as a single tap.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static List<String> alarmNames(WarmActivity alarms) {
		android.widget.ListView list = alarms.findViewById(R.id.warmList_ListView);
		List<String> rows = new ArrayList<>();
		// Footer views are subtracted from the adapter's count, so only alarm rows are read.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.warmList_notificationType)).getText().toString());
		}
		return rows;
	}

	// the list asks for its next page when it stops at its end
	private static void scrollToTheEnd(WarmActivity alarms) {
		android.widget.ListView list = alarms.findViewById(R.id.warmList_ListView);
		// Selecting the last row and idling lets the list settle before its scroll listener is
		// told that scrolling stopped.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theUsersAlarmsPagedAndRefreshed() {
		// background work runs at once, so page 1's cache is renewed before the next check
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Pages of 4: the first load shows 4 rows, and reaching the end adds the remaining 2, for
		// 6.
		appData.setPageSize(4);
		WarmActivity alarms = Robolectric.buildActivity(WarmActivity.class).setup().get();
		waitFor(() -> alarmNames(alarms).size() == 4);
		// newest first: Truck 7's low battery
		assertEquals(app.getString(R.string.warmlist_notificationType) + "Low battery", alarmNames(alarms).get(0));
		List<String> firstPage = alarmNames(alarms);
		scrollToTheEnd(alarms);
		waitFor(() -> alarmNames(alarms).size() >= 6);
		assertEquals(6, alarmNames(alarms).size());
		// The second page is appended after the first, whose rows keep their places.
		assertEquals(firstPage, alarmNames(alarms).subList(0, 4));
		scrollToTheEnd(alarms);

		// Refresh goes back to a single page of 4, and paging to 6 works again afterwards.
		alarms.findViewById(R.id.main_title_button_right).performClick();
		waitFor(() -> alarmNames(alarms).size() == 4);
		scrollToTheEnd(alarms);
		waitFor(() -> alarmNames(alarms).size() == 6);

		// a refresh that fails leaves the next one free to load
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes every request through the proxy fail. The test waits for the toast count to
		// grow, then restores the port.
		System.setProperty("http.proxyPort", "1");
		int toasts = ShadowToast.shownToastCount();
		alarms.findViewById(R.id.main_title_button_right).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		System.setProperty("http.proxyPort", port);
		// After the failed refresh, the next one loads the first page of 4 again.
		alarms.findViewById(R.id.main_title_button_right).performClick();
		waitFor(() -> alarmNames(alarms).size() == 4);
	}

	@Test
	public void oneDevicesAlarmAndItsPlace() {
		appData.setDeviceID(2);
		// Type 1 limits the list to device 2's alarms, which gives two rows; clicking position 1
		// opens the place of alarm 3.
		WarmActivity alarms = Robolectric.buildActivity(WarmActivity.class, new Intent().putExtra("Type", 1)).setup().get();
		waitFor(() -> alarmNames(alarms).size() == 2);
		android.widget.ListView list = alarms.findViewById(R.id.warmList_ListView);
		list.performItemClick(null, 1, 1);
		Intent place = shadowOf(alarms).getNextStartedActivity();
		assertEquals(3, place.getIntExtra("ExceptionID", 0));

		WarmLocationActivity where = Robolectric.buildActivity(WarmLocationActivity.class, place).setup().get();
		MapView map = where.findViewById(R.id.warmLocation_MapView_google);
		waitFor(() -> !markers(map).isEmpty());
		// The alarm's marker lies within 0.1 degree (100000 millionths) of 22.533.
		assertTrue(Math.abs(markers(map).get(0).getLatitudeE6() - 22533000) < 100000);
	}
}
