/*
 * Opens the simpler menu screens one by one with Robolectric, seeding only the prefs they read,
 * and checks what each shows or starts. A second test checks that the settings screen writes its
 * choices into the prefs. Neither test signs in.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest extends ScreenTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachMenuScreenShowsWhatItSays() {
		// These are all the values the personal centre and about screens read. The device count is
		// stored as an int and shown as the text "3".
		prefs.edit().putString("UserName", "Demo").putString("LoginName", "123456")
				.putString("UserEmail", "demo@tracker.example").putString("TimeZone", "8").putInt("DeviceCount", 3)
				.putString("AppDownloadURL", "http://app.tracker.example/download").commit();
		Activity personal = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("Demo", text(personal, R.id.PersonalCenter_UserName));
		assertEquals("demo@tracker.example", text(personal, R.id.PersonalCenter_Email));
		assertEquals("3", text(personal, R.id.PersonalCenter_DeviceCount));
		personal.findViewById(R.id.main_title_button_left).performClick();
		assertTrue(personal.isFinishing());

		// These pages are only checked for a non-empty title, and the class's simple name labels
		// any failure.
		for (Class<? extends Activity> page : java.util.Arrays.asList(ServiceProviderActivity.class, HelpActivity.class,
				ExplanationActivity.class)) {
			Activity activity = Robolectric.buildActivity(page).setup().get();
			assertTrue(page.getSimpleName(), text(activity, R.id.main_title_textview_left).length() > 0);
		}

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version line is the app's name followed by " 1.0".
		assertEquals(app.getString(R.string.app_name) + " 1.0", text(about, R.id.About_Version));
		assertEquals("http://app.tracker.example/download", text(about, R.id.About_DownloadURL));

		Activity rate = Robolectric.buildActivity(FavorableCommentActivity.class).setup().get();
		// The rate button starts an ACTION_VIEW intent for this package's store entry.
		rate.findViewById(R.id.FavorableComment_Button).performClick();
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
	}

	@Test
	public void theSettingsLandInThePrefsTheirReadersUse() {
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Ticking full screen and choosing the list display set both keys. Choosing a display also
		// sets IsHomeDisplays.
		settings.findViewById(R.id.FullScreen_CheckBox).performClick();
		settings.findViewById(R.id.HomeDisplays_List_RadioButton).performClick();
		assertTrue(prefs.getBoolean("IsFullScreen", false));
		assertEquals("List", prefs.getString("HomeDisplays", ""));
		assertTrue(prefs.getBoolean("IsHomeDisplays", false));

		// a popup confirmed for one setting leaves the others as saved, a cancelled pick too
		prefs.edit().putInt("MonitorRefreshTime", 30).commit();
		settings.findViewById(R.id.MonitorRefreshTime_Layout).performClick();
		latestPopup().getContentView().findViewById(R.id.Cancel_Btn).performClick();
		settings.findViewById(R.id.FenceRadius_Layout).performClick();
		// Confirmed without any change, the radius popup stores 1500. Its label shows the number
		// followed by the metre unit.
		latestPopup().getContentView().findViewById(R.id.Ok_Btn).performClick();
		assertEquals(1500, prefs.getInt("FenceRadius", 0));
		assertEquals(30, prefs.getInt("MonitorRefreshTime", 0));
		assertEquals("1500" + app.getString(R.string.Geofence_Meter), text(settings, R.id.FenceRadius_Text));
	}
}
