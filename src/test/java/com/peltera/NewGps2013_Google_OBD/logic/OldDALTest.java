/*
 * Tests each data-access class of this package by calling its fetch or send method with the
 * inherited app context, then reading the results through its return accessors, so each accessor
 * is read only after the call that fills it. A state of 0 is checked as success before the parsed
 * models are inspected. Two tests also exercise the SQLite caches for groups and tracking
 * positions. The last test stops the inherited server to check the failure path.
 */
package com.peltera.NewGps2013_Google_OBD.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.SylaLia.ScreenTest;
import com.peltera.NewGps2013_Google_OBD.model.DeviceHistoryModel;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.util.ResolveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

// The older version's DALs against the server's replacement of its SOAP service.
@RunWith(RobolectricTestRunner.class)
public class OldDALTest extends ScreenTest {

	@Test
	public void trackingAndTheAddressOfAPosition() {
		GetLocationDAL location = new GetLocationDAL();
		location.getDeviceLocData(app, 1, "8", "Google");
		assertEquals(0, location.returnState());
		TrackingModel car = location.returnTrackingModel();
		assertEquals("22.5460", car.latitude);
		assertEquals(1, car.isStop);

		// The address lookup takes the position's Olat and Olng fields, not its latitude field.
		GetAddressDAL address = new GetAddressDAL();
		address.getAddressData(app, car.Olat, car.Olng, "en-US");
		assertEquals("Futian, Shenzhen", address.returnAddress());
		// For a coordinate pair that has no place, the lookup must give an empty string rather
		// than null or an error text.
		address.getAddressData(app, "40.0", "116.0", "en-US");
		assertEquals("", address.returnAddress());
	}

	@Test
	public void groupsAndDevicesOfAUserAndOfADevice() {
		GroupDAL groups = new GroupDAL();
		groups.getGroupData(app, 1);
		assertEquals(0, groups.returnState());
		// the nameless default group is the client's own, group -1
		assertEquals(1, groups.returnGroupList().size());
		assertEquals("Trucks", groups.returnGroupList().get(0).name);
		// a group stored in a fresh cache is kept
		GroupSQLiteDAL cache = new GroupSQLiteDAL();
		// The group is cached under user id "10", and selGroupByUserIdRInt returns a row count, so
		// 1 means exactly one row for that user.
		cache.addGroup(app, groups.returnGroupList().get(0), "10");
		assertEquals(1, cache.selGroupByUserIdRInt(app, "10"));

		DeviceDAL devices = new DeviceDAL();
		devices.getDeviceData(app, 1, 0, true);
		assertEquals(0, devices.returnState());
		assertEquals(3, devices.returnDeviceList().size());
		assertEquals("Truck 7", devices.returnDeviceList().get(1).name);
		// The list order is part of what is checked: entry 0 is in the default group -1 and entry
		// 1 carries the name.
		assertEquals(-1, devices.returnDeviceList().get(0).groupID);
		// A second call on the same DAL fills returnDeviceSEList, which should hold one entry
		// whose id equals the 4 passed in.
		devices.getDeviceData(app, 4, 1, false);
		assertEquals(1, devices.returnDeviceSEList().size());
		assertEquals(4, devices.returnDeviceSEList().get(0).id);
	}

	@Test
	public void alarmsPagedAndAnAlarmsPlace() {
		GetWarmListDAL alarms = new GetWarmListDAL();
		alarms.getWarmListData(app, 1, 1, 2, 0, "0");
		assertEquals(0, alarms.returnState());
		ArrayList<WarmListModel> page = alarms.returnWarmList();
		assertEquals(2, page.size());
		assertEquals("2026-12-11 17:40:00", page.get(0).createDate);
		alarms.getWarmListData(app, 2, 1, 10, 1, "8");
		assertEquals(2, alarms.returnWarmList().size());
		assertEquals("2026-12-12 01:40:00",
				alarms.returnWarmList().get(0).createDate);

		GetWarmLocationDAL place = new GetWarmLocationDAL();
		place.getWarmLocationData(app, 1);
		// The place comes back as one comma-separated string: a known alarm gives two parts, and
		// the unknown id 999 gives "0,0" rather than an empty string.
		assertEquals(2, place.returnWarmLocationStr().split(",").length);
		place.getWarmLocationData(app, 999);
		assertEquals("0,0", place.returnWarmLocationStr());
	}

	@Test
	public void aMonthsStatisticsAndTheHistoryInBatches() {
		MonthStatisDAL month = new MonthStatisDAL();
		month.getMonthStatisData(app, 1, "2026-12", "8");
		assertEquals(0, month.returnState());
		assertTrue(Double.parseDouble(month.returnMonthStatisModel().totalDistanceStr) > 0);

		DeviceHistoryDAL history = new DeviceHistoryDAL();
		history.getDeviceData(app, 1, "2026-12-09 0:00", "2026-12-11  23:59", "0", 1, "Baidu");
		assertEquals(0, history.returnState());
		ArrayList<DeviceHistoryModel> batch = history.returnDeviceHistoryList();
		assertEquals(100, batch.size());
		// This batch starts at the date of the first batch's 100th record. Expecting 126 - 99 = 27
		// means the boundary record comes back again, followed by the 26 after it.
		history.getDeviceData(app, 1, batch.get(99).date, "2026-12-11  23:59", "0", 1, "Baidu");
		assertEquals(126 - 99, history.returnDeviceHistoryList().size());
	}

	@Test
	public void aGeofenceSentIsKeptAndTheLastPositionIsCached() {
		SendGeoFenceDAL fence = new SendGeoFenceDAL();
		fence.sendGeoFence(app, 2, "22.55", "114.05", 5);
		assertEquals(app.getString(com.peltera.NewGps2013_Google_OBD.R.string.state_0), fence.returnStateStr(app));
		fence.sendGeoFence(app, 99, "22.55", "114.05", 5);
		assertNotEquals(app.getString(com.peltera.NewGps2013_Google_OBD.R.string.state_0), fence.returnStateStr(app));

		TrackingSQLiteDAL cache = new TrackingSQLiteDAL();
		TrackingModel car = new TrackingModel();
		car.latitude = "22.5";
		// Before any add the count is 0, and after the add and the update it must be 1, so the
		// update changes the existing row rather than inserting another.
		assertEquals(0, cache.selTrackingByIDRInt(app, "10", 1));
		cache.addTracking(app, car, 1, "10");
		car.latitude = "22.6";
		cache.updateTrackingByID(app, car, "10", 1);
		assertEquals(1, cache.selTrackingByIDRInt(app, "10", 1));
	}

	@Test
	public void aBadOrMissingAnswerGivesANonZeroState() {
		// "anyType{}" and an empty answer both map to STATE_BAD_ANSWER, and unparsable text gives
		// an empty list rather than an exception.
		assertEquals(ResolveData.STATE_BAD_ANSWER, new ResolveData().returnState("anyType{}"));
		assertEquals(ResolveData.STATE_BAD_ANSWER, new ResolveData().returnState(""));
		assertEquals(0, new ResolveData().returnWarmList("not json").size());
		// With the server stopped the request fails, so the DAL must report a non-zero state and
		// leave the tracking model null.
		server.stop();
		GetLocationDAL location = new GetLocationDAL();
		location.getDeviceLocData(app, 1, "8", "Google");
		assertNotEquals(0, location.returnState());
		assertEquals(null, location.returnTrackingModel());
	}
}
