/*
 * Starts the tracking and interval services under Robolectric with a fresh TrackerServer for each
 * test, reached through the JVM proxy properties. The tests then collect the broadcasts those
 * services send. broadcasts() keeps running the main looper and polls until enough intents with
 * the wanted action have arrived. trackOnce starts TrackingService, returns the text of its first
 * broadcast and destroys the service.
 */
package com.RalveTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.Peltera_Car_Machine_Logic.LoginDAL;
import com.Peltera_Car_Machine_Model.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import trackerserver.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Application app;
	/**
	 * Each test gets its own server, since one test stops it and the next test must still find a
	 * server running.
	 */
	private TrackerServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, and the proxy properties below are set to the
		// port it chose.
		server = new TrackerServer(0, TrackerServer.DATA_FILE);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/**
	 * The loop polls up to 200 times, 50 ms apart, which is about 10 s. It runs the main looper's
	 * pending work before each check and fails with an AssertionError when fewer than count
	 * matching intents have arrived.
	 */
	private List<Intent> broadcasts(String action, int count) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			sent.removeIf(intent -> !action.equals(intent.getAction()));
			if (sent.size() >= count) {
				return sent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + action);
	}

	private String trackOnce() throws InterruptedException {
		ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class);
		// startCommand is called with flags 0 and start id 1, right after create.
		service.create().startCommand(0, 1);
		try {
			// The action is the package name followed by "TrackingService_Action", and the answer
			// is read from the "TrackingString" extra.
			return broadcasts(app.getPackageName() + "TrackingService_Action", 1).get(0)
					.getStringExtra("TrackingString");
		} finally {
			// The service is destroyed in a finally block, so it stops even when no broadcast
			// arrives.
			service.destroy();
		}
	}

	@Test
	public void trackingServiceBroadcastsTheServersAnswer() throws Exception {
		LoginModel login = new LoginModel();
		login.Name = "123456";
		login.Pass = "123456";
		LoginDAL loginDAL = new LoginDAL();
		loginDAL.Login(login);
		// The service reads the device id and token from these preferences, so they must be stored
		// before it starts. Device 2's latitude on the server is "22.5330".
		app.getSharedPreferences("globalvariable", Context.MODE_PRIVATE).edit()
				.putInt("DeviceID", 2).putString("Access_Token", loginDAL.returnAccessToken()).commit();
		String answer = trackOnce();
		assertEquals(Constant.State_0, new ResolveData().returnState(answer));
		assertEquals("22.5330", new ResolveData().returnTrackingReturnModel(answer).Item.Latitude);
	}

	@Test
	public void trackingServiceBroadcastsNetworkErrorWhenTheServerIsDown() throws Exception {
		// The server is stopped before the service runs, so its request fails and it broadcasts
		// "NetworkError".
		server.stop();
		assertEquals("NetworkError", trackOnce());
	}

	@Test
	public void timeIntervalServiceTicksEveryInterval() throws Exception {
		// This action puts the package name last, unlike the tracking action.
		String action = "TimeIntervalService_Action" + app.getPackageName();
		ServiceController<TimeIntervalService> service = Robolectric.buildService(
				TimeIntervalService.class, new Intent().putExtra("TimeInterval", 5000));
		service.create().startCommand(0, 1);
		// 4900 ms is short of the 5000 ms interval, so no tick has been sent yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> action.equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10100));
		// The total is now 15 000 ms, which covers ticks at 5000, 10 000 and 15 000 ms, so three
		// have been sent.
		assertEquals(3, broadcasts(action, 3).size());
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
		// Another 20 000 ms after destroy still leaves three ticks, so destroying the service
		// stops them.
		assertEquals(3, broadcasts(action, 3).size());
	}
}
