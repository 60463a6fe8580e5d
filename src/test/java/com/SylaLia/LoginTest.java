/*
 * Tests the login screen: the first-run notice, user and device logins, the demo login, the
 * message for each kind of failure, and the language switch. Each open builds a new LoginActivity,
 * so a later open sees what an earlier one stored in prefs. Results are read from prefs, from the
 * activity started next and from toasts.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ScreenTest {

	private LoginActivity open() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void logIn(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.Login_EMail)).setText(account);
		((EditText) login.findViewById(R.id.Login_Password)).setText(password);
		login.findViewById(R.id.Login_LoginBtn).performClick();
	}

	private String toastAfter(Runnable action) {
		// Reset first so the wait below sees only a toast raised by this action, not one left from
		// an earlier step.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFirstRunNoticeIsShownOnce() {
		open();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alertDialog_setting), shadowOf(notice).getMessage().toString());
		notice.dismiss();
		ShadowDialog.reset();
		open();
		// On the second open no AlertDialog appears, though a dialog of another type is still
		// allowed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
	}

	@Test
	public void aLoginOpensTheMainScreenRegistersPushAndIsFilledInNextTime() {
		LoginActivity login = open();
		logIn(login, "123456", "123456");
		waitFor(login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainSlidingMenuActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, prefs.getInt("UserID", 0));
		assertTrue(prefs.getString("Access_Token", "").length() > 0);
		// The Alias pref holds the user id as text; a device login below stores the device id
		// instead.
		assertEquals("1", prefs.getString("Alias", ""));

		LoginActivity again = open();
		// The next open fills in the saved account and password.
		assertEquals("123456", ((TextView) again.findViewById(R.id.Login_EMail)).getText().toString());
		assertEquals("123456", ((TextView) again.findViewById(R.id.Login_Password)).getText().toString());
	}

	@Test
	public void aDeviceLoginAndTheDemoLogin() {
		LoginActivity login = open();
		// A device account logs in with the device's serial and password, storing DeviceID 2 and
		// alias "2".
		logIn(login, "868120145233602", "602602");
		waitFor(login::isFinishing);
		assertEquals(2, prefs.getInt("DeviceID", 0));
		assertEquals("2", prefs.getString("Alias", ""));

		LoginActivity demo = open();
		// The demo button logs in without typing anything, as user 1.
		demo.findViewById(R.id.Login_Experience).performClick();
		waitFor(demo::isFinishing);
		assertEquals(MainSlidingMenuActivity.class.getName(),
				shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, prefs.getInt("UserID", 0));
	}

	@Test
	public void loginErrorsAreRefusedWithTheirMessages() {
		LoginActivity login = open();
		// The checks run in order on one screen: a blank account counts as empty, then come an
		// empty password, an unknown account, a wrong password and, with the server stopped, the
		// network error. None of them finishes the activity.
		assertEquals(app.getString(R.string.Login_Account_Empty), toastAfter(() -> logIn(login, " ", "123456")));
		assertEquals(app.getString(R.string.Login_Password_Empty), toastAfter(() -> logIn(login, "123456", "")));
		assertEquals(app.getString(R.string.Login_AccountDoesNotExist), toastAfter(() -> logIn(login, "nobody", "123456")));
		assertEquals(app.getString(R.string.Login_PasswordError), toastAfter(() -> logIn(login, "123456", "wrong")));
		server.stop();
		assertEquals(app.getString(R.string.app_NetworkError), toastAfter(() -> logIn(login, "123456", "123456")));
		assertTrue(!login.isFinishing());
	}

	@Test
	public void theLanguageButtonSwitchesToArabic() {
		LoginActivity login = open();
		login.findViewById(R.id.btn_lang).performClick();
		// The button changes the resources' locale, so strings and arrays, the first Direction
		// entry included, resolve from the Arabic set.
		assertEquals("ar", login.getResources().getConfiguration().locale.getLanguage());
		assertEquals("تسجيل الدخول", login.getResources().getString(R.string.Login_Login));
		assertEquals("الشمال", login.getResources().getStringArray(R.array.Direction)[0]);
	}
}
