/*
 * Checks what the application sets up at start-up and two of its behaviours under Robolectric. A
 * crash is written to crash.log and then handed to the handler that was the default before init.
 * setPush stores in the "globalvariable" preferences an alias taken from the user or device id,
 * according to the login type.
 */
package com.RalveTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SysApplicationTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@Test
	public void applicationStartsAsTheInstance() {
		Context app = RuntimeEnvironment.getApplication();
		// Robolectric creates the application at start-up. getInstance returns that object, and
		// AppExceptionHandler is already installed as the default handler.
		assertSame(app, SysApplication.getInstance());
		assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void aCrashIsRecordedAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// The recording handler is installed before init, so it becomes the handler that
		// AppExceptionHandler hands crashes on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = e;
			}
		});
		AppExceptionHandler.getInstance().init();
		IllegalStateException crash = new IllegalStateException("boom");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		String log = new String(Files.readAllBytes(
				new File(SysApplication.getInstance().getFilesDir(), "crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("IllegalStateException: boom"));
	}

	@Test
	public void setPushRegistersTheAliasOfTheLoginType() {
		// A user login makes the alias the UserID, here "42", and a device login makes it the
		// DeviceID, here "7".
		prefs().edit().putInt("UserID", 42).putInt("DeviceID", 7)
				.putInt("LoginType", Constant.LoginType_User).commit();
		SysApplication.getInstance().setPush();
		assertEquals("42", prefs().getString("Alias", null));

		prefs().edit().putInt("LoginType", Constant.LoginType_Device).commit();
		SysApplication.getInstance().setPush();
		assertEquals("7", prefs().getString("Alias", null));

		// Login type 5 is neither kind. The old alias is removed first, so the check shows that
		// setPush writes no alias for that type.
		prefs().edit().remove("Alias").putInt("LoginType", 5).commit();
		SysApplication.getInstance().setPush();
		assertFalse(prefs().contains("Alias"));
	}
}
