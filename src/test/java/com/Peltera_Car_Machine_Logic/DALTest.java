/*
 * Runs the client's DAL classes against a local TrackerServer loaded from its data file. The JVM's
 * HTTP proxy properties point at that server, so the DALs' requests land there. The server is
 * started once for the class, so edits made by one test, such as a renamed device, a fence or a
 * saved alarm choice, stay on the server for the tests that run after it. Each test logs in
 * through token() or LoginDAL and then checks a DAL's parsed results against the data the server
 * holds.
 */
package com.Peltera_Car_Machine_Logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.Peltera_Car_Machine_Model.*;
import com.RalveTra.Constant;
import com.RalveTra.ResolveData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import trackerserver.TrackerServer;

// The DALs against the server's replacement, reached through the JVM proxy setting.
public class DALTest {
	/**
	 * One server is shared by every test in the class and lives from startServer to stopServer.
	 */
	private static TrackerServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and server.port() reports the port it chose.
		server = new TrackerServer(0, TrackerServer.DATA_FILE);
		proxy(server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing both properties keeps later test classes in the same JVM from sending requests
		// to the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void proxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * A failed login leaves the token "", as loginRefusesUnknownAccountAndWrongPassword shows. A
	 * test that uses such a token then fails on the server's refusal rather than here.
	 */
	static String token(String name, String pass) {
		LoginModel model = new LoginModel();
		model.Name = name;
		model.Pass = pass;
		LoginDAL dal = new LoginDAL();
		dal.Login(model);
		return dal.returnAccessToken();
	}

	@Test
	public void loginAsUserAndAsDevice() {
		LoginModel model = new LoginModel();
		model.Name = "123456";
		model.Pass = "123456";
		LoginDAL dal = new LoginDAL();
		dal.Login(model);
		// The expected ids and counts come from the server's data file: user 1 owns three devices.
		assertEquals(Constant.State_0, dal.returnState());
		assertEquals(Constant.LoginType_User, dal.returnloginType());
		assertEquals(1, dal.returnLoginUserInfoModel().Item.UserId);
		assertEquals(3, dal.returnLoginUserInfoModel().Item.DeviceCount);
		assertFalse(dal.returnAccessToken().isEmpty());

		model.Name = "868120145233602";
		model.Pass = "602602";
		// The same DAL is reused. Each Login replaces the results of the one before, so the login
		// type now reports a device login.
		dal.Login(model);
		assertEquals(Constant.LoginType_Device, dal.returnloginType());
		assertEquals(2, dal.returnLoginDeviceInfoModel().Item.DeviceId);
		assertEquals("Truck 7", dal.returnLoginDeviceInfoModel().Item.DeviceName);
	}

	@Test
	public void loginRefusesUnknownAccountAndWrongPassword() {
		LoginModel model = new LoginModel();
		model.Name = "nobody";
		model.Pass = "123456";
		LoginDAL dal = new LoginDAL();
		dal.Login(model);
		// State_1000 marks an unknown account and State_1004 a wrong password. A refused login
		// gives no token.
		assertEquals(Constant.State_1000, dal.returnState());
		model.Name = "123456";
		model.Pass = "654321";
		dal.Login(model);
		assertEquals(Constant.State_1004, dal.returnState());
		assertEquals("", dal.returnAccessToken());
	}

	@Test
	public void callsWithoutAValidTokenAreRefused() {
		DeviceListForMapModel model = new DeviceListForMapModel();
		model.Keyword = "";
		DeviceListForMapDAL dal = new DeviceListForMapDAL();
		// The Token field has never been set, and the server refuses such a request just as it
		// refuses an invalid token.
		dal.DeviceListForMap(model);
		assertEquals(TrackerServer.STATE_BAD_TOKEN, dal.returnState());
		model.Token = "not-a-token";
		dal.DeviceListForMap(model);
		assertEquals(TrackerServer.STATE_BAD_TOKEN, dal.returnState());
		// Even a refused call leaves a non-null, empty DeviceList, so callers can iterate it
		// without a null check.
		assertTrue(dal.returnDeviceListReturnModel().DeviceList.isEmpty());
	}

	@Test
	public void serverDownGivesNetworkError() throws Exception {
		int port;
		// The socket is closed before use, so nothing listens on that port and requests sent
		// through the proxy fail to connect.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		proxy(port);
		try {
			UserInfoDAL dal = new UserInfoDAL();
			// With no connection, UserInfo returns "NetworkError", the state is -1 and UserInfo
			// stays null.
			assertEquals("NetworkError", dal.UserInfo(new SetUserInfoModel()));
			assertEquals(-1, dal.returnState());
			assertEquals(null, dal.returnUserInfoReturnModel().UserInfo);
		} finally {
			// The finally block points the proxy back at the shared server even when an assertion
			// fails, so later tests still reach it.
			proxy(server.port());
		}
	}

	@Test
	public void deviceListForMapFiltersByUserAndKeyword() {
		DeviceListForMapModel model = new DeviceListForMapModel();
		model.Token = token("123456", "123456");
		model.Keyword = "";
		DeviceListForMapDAL dal = new DeviceListForMapDAL();
		dal.DeviceListForMap(model);
		// An empty keyword matches all three of the user's devices. "Truck" narrows the list to
		// two.
		assertEquals(3, dal.returnDeviceListReturnModel().DeviceList.size());
		model.Keyword = "Truck";
		dal.DeviceListForMap(model);
		DeviceListModel truck = dal.returnDeviceListReturnModel().DeviceList.get(0);
		assertEquals(2, dal.returnDeviceListReturnModel().DeviceList.size());
		assertEquals(2, truck.Status);
		assertEquals(1, truck.ShowStopTime);
		// OLat comes back as the text "22.5330", not as a number.
		assertEquals("22.5330", truck.OLat);
	}

	@Test
	public void deviceListForGroupGroupsTheUsersDevices() {
		DeviceListForGroupModel model = new DeviceListForGroupModel();
		model.Token = token("123456", "123456");
		model.Keyword = "";
		DeviceListForGroupDAL dal = new DeviceListForGroupDAL();
		dal.DeviceListForGroup(model);
		DeviceListForGroupReturnModel groups = dal.returnDeviceListForGroupReturnModel();
		// Two groups come back. The first has an empty name and the second is "Trucks", whose
		// second device carries the serial number checked below.
		assertEquals(2, groups.Items.size());
		assertEquals("", groups.Items.get(0).GroupName);
		assertEquals("Trucks", groups.Items.get(1).GroupName);
		assertEquals("868120145233603", groups.Items.get(1).Items.get(1).Serialnumber);
	}

	@Test
	public void userInfoGivesTheUserName() {
		SetUserInfoModel model = new SetUserInfoModel();
		model.Token = token("fleet@tracker.example", "fleet2026");
		model.UserId = 2;
		UserInfoDAL dal = new UserInfoDAL();
		// The token belongs to the second account, and user id 2 is asked for with it.
		dal.UserInfo(model);
		assertEquals(Constant.State_0, dal.returnState());
		assertEquals("Fleet Ops", dal.returnUserInfoReturnModel().UserInfo.Username);
	}

	@Test
	public void editDeviceChangesWhatGetDeviceInfoGives() {
		String token = token("123456", "123456");
		SetEditDeviceModel edit = new SetEditDeviceModel();
		edit.Token = token;
		edit.DeviceId = 3;
		edit.DeviceName = "Truck 9b";
		edit.CarNum = "B-90000";
		edit.Contact = "Wu";
		edit.ContactPhone = "139";
		EditDeviceDAL editDAL = new EditDeviceDAL();
		// The saved name, plate and contact stay on the shared server for the rest of the class.
		editDAL.EditDevice(edit);
		assertEquals(Constant.State_0, editDAL.returnState());
		assertEquals("Saved", editDAL.returnMessage());

		SetDeviceInfoModel model = new SetDeviceInfoModel();
		model.Token = token;
		model.DeviceId = 3;
		GetDeviceInfoDAL dal = new GetDeviceInfoDAL();
		dal.GetDeviceInfo(model);
		GetDeviceInfoReturnModel.Item item = dal.returnGetDeviceInfoReturnModel().Item;
		assertEquals("Truck 9b", item.Name);
		assertEquals("B-90000", item.CarNum);
		assertEquals("868120145233603", item.Sn);

		// Device 4 exists but belongs to another user, so the server reports STATE_NO_DEVICE
		// rather than returning its data.
		model.DeviceId = 4; // another user's device
		dal.GetDeviceInfo(model);
		assertEquals(TrackerServer.STATE_NO_DEVICE, dal.returnState());
	}

	@Test
	public void geofencesAreCreatedEditedAndDeleted() {
		// The token comes from a device login; device 2 starts with one fence.
		String token = token("868120145233602", "602602");
		GeofenceListRequestModel list = new GeofenceListRequestModel();
		list.Token = token;
		list.DeviceId = 2;
		GeofenceListDAL listDAL = new GeofenceListDAL();
		listDAL.PersonDeviceList(list);
		assertEquals(1, listDAL.returnGeofenceListReturnModel().Items.size());

		GeofenceRequestModel request = new GeofenceRequestModel();
		request.Token = token;
		request.Item = new GeoFenceModel();
		request.Item.DeviceId = 2;
		request.Item.FenceName = "Port";
		request.Item.Radius = 2000;
		request.Item.AlarmType = 3;
		CreateGeofenceDAL create = new CreateGeofenceDAL();
		create.CreateGeofence(request);
		assertEquals(0, create.returnState());
		listDAL.PersonDeviceList(list);
		// The new fence is appended after the existing one, at index 1.
		GeoFenceModel port = listDAL.returnGeofenceListReturnModel().Items.get(1);
		assertEquals("Port", port.FenceName);

		port.Radius = 1000;
		// The fence is sent back as it was read, with its server-side identity, so the edit
		// changes it instead of adding another one.
		request.Item = port;
		new EditGeofenceDAL().EditGeofence(request);
		listDAL.PersonDeviceList(list);
		assertEquals(1000, listDAL.returnGeofenceListReturnModel().Items.get(1).Radius);

		// DeleteGeofence takes the fence model itself, so the token has to be set on the fence.
		port.Token = token;
		DeleteGeofenceDAL delete = new DeleteGeofenceDAL();
		delete.DeleteGeofence(port);
		assertEquals(0, delete.returnState());
		listDAL.PersonDeviceList(list);
		assertEquals(1, listDAL.returnGeofenceListReturnModel().Items.size());
		delete.DeleteGeofence(port);
		// A second delete of the same fence gives State_100 instead of 0.
		assertEquals(Constant.State_100, delete.returnState());
	}

	@Test
	public void historyPagesFromTheLastPointsTime() {
		HistoryModel model = new HistoryModel();
		model.Token = token("123456", "123456");
		model.DeviceId = 1;
		model.StartTime = "2026-12-10 00:00";
		model.EndTime = "2026-12-10 23:59";
		model.ShowLbs = 1;
		// SelectCount sets the page size to 30.
		model.SelectCount = 30;
		HistoryDAL dal = new HistoryDAL();
		dal.History(model);
		ReturnHistoryListModel first = dal.returnReturnHistoryListModel();
		assertEquals(30, first.Items.size());
		// The next page starts from the time of the last point on the first page. Of the day's 42
		// points, 30 were returned, and the second page holds the remaining 12, so the point at
		// that start time is not returned again.
		model.StartTime = first.Items.get(29).Time;
		dal.History(model);
		ReturnHistoryListModel second = dal.returnReturnHistoryListModel();
		assertEquals(12, second.Items.size()); // 42 points that day
		assertEquals("2026-12-10 17:06:00", second.Items.get(0).Time);

		model.StartTime = "2026-12-10 00:00";
		// With ShowLbs set to 0, only points of DataType "1" are returned.
		model.ShowLbs = 0;
		dal.History(model);
		for (HistoryListModel point : dal.returnReturnHistoryListModel().Items) {
			assertEquals("1", point.DataType);
		}
	}

	@Test
	public void devicePageAddressServesTheCommands() throws Exception {
		DeviceModel model = new DeviceModel();
		model.SN = "868120145233602";
		model.DeviceID = 2;
		DeviceModelDAL dal = new DeviceModelDAL();
		dal.Device(model);
		assertEquals(Constant.State_0, dal.returnState());
		// The returned message is a page address. Opening it goes through the same proxy, so the
		// shared server serves the page that lists the commands.
		HttpURLConnection page = (HttpURLConnection) new URL(dal.returnMessage()).openConnection();
		try (Scanner body = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			assertTrue(body.next().contains("<li>Cut oil</li>"));
		}
		// An unknown serial number gives STATE_NO_DEVICE.
		model.SN = "000";
		dal.Device(model);
		assertEquals(TrackerServer.STATE_NO_DEVICE, dal.returnState());
	}

	@Test
	public void tripsOfADayAndOneTripsSpeedBands() {
		String token = token("123456", "123456");
		ObdTravelListGetModel day = new ObdTravelListGetModel();
		day.Token = token;
		day.DeviceId = 1;
		day.Start = "2026-12-10 00:00:00";
		day.End = "2026-12-10 23:59:59";
		ObdTravelListDAL list = new ObdTravelListDAL();
		list.ObdTravelList(day);
		ObdTravelListResultModel trips = list.returnObdTravelListResultModel();
		// The day holds two trips, and the first one listed starts at 08:00.
		assertEquals(2, trips.Items.size());
		assertEquals("2026-12-10 08:00:00", trips.Items.get(0).StartTime);

		SingleTravelRequestModel model = new SingleTravelRequestModel();
		model.Token = token;
		model.DeviceId = 1;
		model.TravelId = trips.Items.get(0).TravelId;
		SingleTravelDAL dal = new SingleTravelDAL();
		dal.SingleTravel(model);
		SingleTravelModel trip = dal.returnSingleTravelModel();
		// The trip has 24 track points. TotalTime is checked against 23 * 60, which is 1380.
		assertEquals(24, trip.TravelTrack.Items.size());
		SingleTravelTravelInfoModel info = trip.TravelInfo;
		assertEquals(23 * 60, Long.parseLong(info.TotalTime));
		// The low, middle, high, speeding and idling distances together must equal TotalDistance,
		// and speeding must be more than zero.
		long bands = Long.parseLong(info.LowDistance) + Long.parseLong(info.MiddleDistance)
				+ Long.parseLong(info.HighDistance) + Long.parseLong(info.SpeedingDistance)
				+ Long.parseLong(info.IdlingDistance);
		assertEquals(Long.parseLong(info.TotalDistance), bands);
		assertTrue(Long.parseLong(info.SpeedingDistance) > 0);
	}

	@Test
	public void trackingGivesTheLiveDataThatResolveDataReads() {
		TrackingRequestModel model = new TrackingRequestModel();
		model.Token = token("123456", "123456");
		model.DeviceId = 3;
		String answer = new TrackingDAL().Tracking(model);
		// TrackingDAL returns the raw answer. It is read with the com.RalveTra ResolveData, which
		// has the returnTrackingReturnModel method used below.
		assertEquals(Constant.State_0, new ResolveData().returnState(answer));
		TrackingReturnModel.Item item = new ResolveData().returnTrackingReturnModel(answer).Item;
		assertEquals(3, item.Status);
		assertEquals(2, item.Dismantlestatus);
		// Device 3 reports status 3, dismantle status 2 and a positive OfflineTime.
		assertTrue(Long.parseLong(item.OfflineTime) > 0);
	}

	@Test
	public void alarmsFollowTheUsersChosenTypes() {
		String token = token("123456", "123456");
		ExceptionTypeRequestModel types = new ExceptionTypeRequestModel();
		types.Token = token;
		ExceptionTypeDAL typeDAL = new ExceptionTypeDAL();
		typeDAL.ExceptionType(types);
		ReturnExceptionTypeModel chosen = typeDAL.returnReturnExceptionTypeModel();
		// The user has four alarm types, and the first is checked.
		assertEquals(4, chosen.Items.size());
		assertTrue(chosen.Items.get(0).IsCheck);

		ExcdeptionListRequestModel model = new ExcdeptionListRequestModel();
		model.Token = token;
		model.Language = "en";
		ExcdeptionListDAL dal = new ExcdeptionListDAL();
		dal.ExcdeptionList(model);
		// With no DeviceId set, six alarms come back, and the fifth is a power cut.
		assertEquals(6, dal.returnExcdeptionListReturnModel().Items.size());
		assertEquals("Power cut", dal.returnExcdeptionListReturnModel().Items.get(4).ExceptionName);
		model.DeviceId = 3;
		model.PageNo = 1;
		// For device 3, page 1 with a page size of 1 returns a single alarm.
		model.PageCount = 1;
		dal.ExcdeptionList(model);
		assertEquals(1, dal.returnExcdeptionListReturnModel().Items.size());
		assertEquals("2026-12-08 18:19:00", dal.returnExcdeptionListReturnModel().Items.get(0).CreateDate);

		chosen.Items.get(1).IsCheck = false; // no more power-cut alarms
		types.Items = chosen.Items;
		// The changed choices are saved on the shared server. Items is cleared before the reread,
		// so the result below comes from the server and not from this request.
		typeDAL.SaveExceptionType(types);
		types.Items = null;
		typeDAL.ExceptionType(types);
		assertFalse(typeDAL.returnReturnExceptionTypeModel().Items.get(1).IsCheck);
		model.PageCount = 0;
		dal.ExcdeptionList(model);
		// With PageCount 0, device 3 still returns one alarm, now "Low battery", so the unchecked
		// type is no longer listed.
		assertEquals(1, dal.returnExcdeptionListReturnModel().Items.size());
		assertEquals("Low battery", dal.returnExcdeptionListReturnModel().Items.get(0).ExceptionName);
	}
}
