/*
 * Drives the main sliding-menu screen on Robolectric against the local tracker server that
 * ScreenTest starts, signed in with no device chosen yet. The set-up builds the activity and waits
 * until its map holds three markers, one for each device the server returns. Each test then clicks
 * views and checks the shown texts, the prefs the screen writes, and the activities or services it
 * starts. Requests run off the main thread, so a check that follows one goes through waitFor. The
 * helpers look up views and fragments again on every call, so they see what the screen holds at
 * that moment.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.QualeRo.DeviceListHostFragment;
import com.QualeRo.HomeMainFragment;
import com.RalveTra.TimeIntervalService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ScreenTest {
	private ActivityController<MainSlidingMenuActivity> controller;
	private MainSlidingMenuActivity main;

	/**
	 * Runs after ScreenTest's own set-up, so the server and the prefs already exist. A DeviceID of
	 * 0 leaves the choice of device to the screen. The three-marker wait makes every test start
	 * from a fully loaded map.
	 */
	@Before
	public void openTheMainScreen() {
		signIn("123456", "123456", 0);
		// MonitorRefreshTime is in seconds: the 20 stored here reaches the timer service as an
		// interval of 20000 ms.
		prefs.edit().putInt("FirstID", 1).putBoolean("IsPolymerization", true).putInt("MonitorRefreshTime", 20).commit();
		controller = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup();
		main = controller.get();
		waitFor(() -> map().markers.size() == 3);
	}

	private GoogleMap map() {
		return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.GoogleMap)).getMap();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Fragment content() {
		return main.getSupportFragmentManager().findFragmentById(R.id.Content_Frame);
	}

	/**
	 * Takes the intent off the shadow's queue, so consecutive calls answer the started activities
	 * in order. With none queued, the chained calls throw.
	 */
	private String started() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theMapShowsAllDevicesAndRefreshesOnEachTick() {
		assertEquals("Car 1", text(R.id.Home_DeviceName));
		assertEquals(app.getString(R.string.Home_Status1), text(R.id.Status_TextView));
		// The screen starts the timer service itself, and its intent carries the interval in
		// milliseconds.
		Intent ticks = shadowOf(app).getNextStartedService();
		assertEquals(TimeIntervalService.class.getName(), ticks.getComponent().getClassName());
		assertEquals(20000, ticks.getIntExtra("TimeInterval", 0));

		// A new position for device 1 is followed by the broadcast the timer service would send,
		// whose action is the fixed prefix plus the package name. The refresh therefore runs at
		// once instead of after 20 s. Marker 0 is device 1's: its latitude becomes 22.6 while the
		// count stays at three.
		server.report(1, "2026-12-12 09:00:00", "22.6000", "114.1000", "50");
		app.sendBroadcast(new Intent("TimeIntervalService_Action" + app.getPackageName()));
		waitFor(() -> map().markers.size() == 3 && map().markers.get(0).getPosition().latitude == 22.6);
	}

	@Test
	public void aCarWithoutAPositionIsChosenByItsMarker() {
		// Empty coordinates put device 1's marker at latitude 0. OnCar first moves the selection
		// away. The camera is then centred on 0,0 at zoom 20, so a tap in the middle of the map
		// view lands on that marker, selecting Car 1 and saving its id 1.
		server.report(1, "2026-12-12 09:00:00", "", "", "0");
		app.sendBroadcast(new Intent("TimeIntervalService_Action" + app.getPackageName()));
		waitFor(() -> map().markers.size() == 3 && map().markers.get(0).getPosition().latitude == 0);
		main.findViewById(R.id.OnCar).performClick();
		assertEquals("Truck 7", text(R.id.Home_DeviceName));
		map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 20));
		tapTheCentre(main.getSupportFragmentManager().findFragmentById(R.id.GoogleMap).getView());
		assertEquals("Car 1", text(R.id.Home_DeviceName));
		assertEquals(1, prefs.getInt("DeviceID", 0));
	}

	@Test
	public void aRefusedDeviceListClosesTheLoadingDialog() {
		// An unusable token makes the device-list request fail. The latest dialog belongs to the
		// activity built just above, and the test passes once that failure dismisses it.
		prefs.edit().putString("Access_Token", "expired").commit();
		Robolectric.buildActivity(MainSlidingMenuActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void nextAndPreviousCarAndTheTwoZooms() {
		// From Car 1, OnCar selects Truck 7 and stores its id 2, and the car-number label follows.
		// NextCar then returns to Car 1 at zoom 16.
		main.findViewById(R.id.OnCar).performClick();
		assertEquals("Truck 7", text(R.id.Home_DeviceName));
		assertEquals(2, prefs.getInt("DeviceID", 0));
		assertEquals("Truck 7", text(R.id.CarNo_TextView));
		main.findViewById(R.id.NextCar).performClick();
		assertEquals("Car 1", text(R.id.Home_DeviceName));
		assertEquals(16, map().getCameraPosition().zoom, 0.01);

		// The right3 button switches between two zooms: the first press leaves 16 for a wider
		// view, and the second goes to 21.
		main.findViewById(R.id.main_title_button_right3).performClick();
		assertTrue(map().getCameraPosition().zoom < 16);
		main.findViewById(R.id.main_title_button_right3).performClick();
		assertEquals(21, map().getCameraPosition().zoom, 0.01);
	}

	@Test
	public void theFunctionBarOpensTheSelectedCarsScreens() {
		// The two arrays are paired by index, so they must keep the same length and order: button
		// i must start screen i.
		int[] buttons = { R.id.Tracking_LinearLayout, R.id.History_LinearLayout, R.id.Stroke_LinearLayout,
				R.id.Fence_LinearLayout, R.id.Alarm_LinearLayout, R.id.Setting_LinearLayout };
		Class<?>[] screens = { TrackingActivity.class, HistoryActivity.class, StrokeActivity.class,
				GeoFenceListActivity.class, ExcdeptionListActivity.class, HtmlCommandListActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			View button = content().getView().findViewById(buttons[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			assertEquals(screens[i].getName(), started());
		}
		// The alarm button leaves the list marked for device messages, while the title's right2
		// button opens the same list marked for user messages.
		assertEquals("DeviceMessage", prefs.getString("AlarmListFromMark", ""));
		main.findViewById(R.id.main_title_button_right2).performClick();
		assertEquals(ExcdeptionListActivity.class.getName(), started());
		assertEquals("UserMessage", prefs.getString("AlarmListFromMark", ""));
	}

	@Test
	public void theLeftMenuShowsTheUserAndOpensItsScreens() {
		// The left title button shows the menu frame. The user's name arrives from the server,
		// hence the wait. Opening a screen from the menu hides the menu again.
		main.findViewById(R.id.main_title_button_left).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.Menu_Frame).getVisibility());
		waitFor(() -> text(R.id.LeftMenu_Name).equals("Demo"));
		main.findViewById(R.id.Setting_RelativeLayout).performClick();
		assertEquals(SettingActivity.class.getName(), started());
		assertEquals(View.GONE, main.findViewById(R.id.Menu_Frame).getVisibility());
		// Preset to the device value, so the check below proves the message centre writes the user
		// value itself.
		prefs.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
		main.findViewById(R.id.main_title_button_left).performClick();
		main.findViewById(R.id.MessageCenter_RelativeLayout).performClick();
		assertEquals(ExcdeptionListActivity.class.getName(), started());
		assertEquals("UserMessage", prefs.getString("AlarmListFromMark", ""));
		assertEquals(View.GONE, main.findViewById(R.id.Menu_Frame).getVisibility());
	}

	@Test
	public void theDeviceListItsMenuAndBackToTheMapOnAChosenDevice() {
		main.findViewById(R.id.main_title_button_right).performClick();
		// The right title button swaps the content frame to the device list. Devices are counted
		// over every group, so the total of three does not depend on how they are grouped.
		waitFor(() -> content() instanceof DeviceListHostFragment);
		ExpandableListView list = main.findViewById(R.id.DeviceList_ExpandableListView);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		int groupCount = list.getExpandableListAdapter().getGroupCount();
		int devices = 0;
		for (int g = 0; g < groupCount; g++) {
			devices += list.getExpandableListAdapter().getChildrenCount(g);
		}
		assertEquals(3, devices);

		// A child row built straight from the adapter. Its menu button opens a popup whose heading
		// repeats that row's device name.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		row.findViewById(R.id.deviceMenu).performClick();
		View menu = latestPopup().getContentView();
		String name = ((TextView) row.findViewById(R.id.deviceName)).getText().toString();
		assertEquals(name, ((TextView) menu.findViewById(R.id.Function_DeviceName)).getText().toString());
		menu.findViewById(R.id.Info_LinearLayout).performClick();
		assertEquals(DeviceDetailsActivity.class.getName(), started());

		// The last child of the last group is converted from group and child to the list's flat
		// position before the click. Choosing it brings the home fragment back with that device
		// shown.
		int last = list.getExpandableListAdapter().getChildrenCount(groupCount - 1) - 1;
		String chosen = ((TextView) list.getExpandableListAdapter().getChildView(groupCount - 1, last, true, null, list)
				.findViewById(R.id.deviceName)).getText().toString();
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupCount - 1, last)), 0);
		waitFor(() -> content() instanceof HomeMainFragment);
		waitFor(() -> text(R.id.Home_DeviceName).equals(chosen));
	}

	@Test
	public void logOutGoesBackToTheLoginScreen() {
		// Logging out from the left menu opens the login screen, finishes this one and stops push
		// delivery.
		main.findViewById(R.id.main_title_button_left).performClick();
		main.findViewById(R.id.DropOut_RelativeLayout).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		assertTrue(main.isFinishing());
		assertTrue(JPushInterface.isPushStopped(app));
	}
}
