package com.RalveTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysApplicationTest {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
	}

	@Test
	public void applicationStartsAsTheInstance() {
		Context app = RuntimeEnvironment.getApplication();
		assertSame(app, SysApplication.getInstance());
		assertSame(AppExceptionHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void setPushRegistersTheAliasOfTheLoginType() {
		prefs().edit().putInt("UserID", 42).putInt("DeviceID", 7)
				.putInt("LoginType", Constant.LoginType_User).commit();
		SysApplication.getInstance().setPush();
		assertEquals("42", prefs().getString("Alias", null));

		prefs().edit().putInt("LoginType", Constant.LoginType_Device).commit();
		SysApplication.getInstance().setPush();
		assertEquals("7", prefs().getString("Alias", null));

		prefs().edit().remove("Alias").putInt("LoginType", 5).commit();
		SysApplication.getInstance().setPush();
		assertFalse(prefs().contains("Alias"));
	}
}
