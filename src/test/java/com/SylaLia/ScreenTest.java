package com.SylaLia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.Peltera_Car_Machine_Logic.LoginDAL;
import com.Peltera_Car_Machine_Model.LoginModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import trackerserver.TrackerServer;

// Shared set-up of the screen tests: the server's replacement on a free port, reached through the
// proxy setting, and the prefs a signed-in session holds.
public abstract class ScreenTest {
	protected TrackerServer server;
	protected Application app;
	protected SharedPreferences prefs;
	private TimeZone savedZone;

	@Before
	public void startServer() throws Exception {
		// the data's times are UTC; the screens show local time
		savedZone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// The server is created before anything signs in. JUnit runs this @Before before those of
		// subclasses, so their signIn finds it up.
		server = new TrackerServer(0, TrackerServer.DATA_FILE);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		// This must be the prefs file the app itself uses, or the seeded session is not seen.
		prefs = app.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@After
	public void stopServer() {
		server.stop();
		// Restored so later tests in the same JVM do not run in UTC.
		TimeZone.setDefault(savedZone);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// signs in as the program does and selects a device, as the map screen does
	protected void signIn(String name, String pass, int deviceId) {
		LoginModel model = new LoginModel();
		model.Name = name;
		model.Pass = pass;
		LoginDAL dal = new LoginDAL();
		dal.Login(model);
		SharedPreferences.Editor editor = prefs.edit().putString("Access_Token", dal.returnAccessToken())
				.putInt("LoginType", dal.returnloginType()).putInt("DeviceID", deviceId);
		// UserID is only stored for login type 0.
		if (dal.returnloginType() == 0) {
			editor.putInt("UserID", dal.returnLoginUserInfoModel().Item.UserId);
		}
		editor.commit();
	}

	// runs the main looper until the condition holds (background tasks run on their own threads)
	public static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 20 ms, about 10 s, before failing.
		for (int i = 0; i < 500; i++) {
			// The looper is idled before the first check, so waitFor(() -> true) just runs posted
			// work once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met");
	}

	// taps the middle of a map's view
	protected static void tapTheCentre(View view) {
		// Width 0 means the view was never laid out; the tap would hit the corner.
		assertTrue(view.getWidth() > 0);
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Released 50 ms after touching down, so it counts as a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected PopupWindow latestPopup() {
		return shadowOf(app).getLatestPopupWindow();
	}
}
