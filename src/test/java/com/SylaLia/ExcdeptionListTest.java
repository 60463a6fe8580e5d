/*
 * Checks the alarm list in its two modes, chosen by the AlarmListFromMark pref before the activity
 * starts: all of the signed-in user's alarms, or only those of the device named in prefs. Also
 * covers filtering by alarm type through the title-bar popup, and the network-error toast when the
 * server is stopped. Rows are read back from the list's adapter.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Peltera_Car_Machine_Model.ExcdeptionListModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExcdeptionListTest extends ScreenTest {
	private ExcdeptionListActivity activity;

	@Before
	public void signInAsUser() {
		signIn("123456", "123456", 2);
		prefs.edit().putString("DeviceName", "Truck 7").commit();
	}

	private ExcdeptionListActivity open(String from) {
		// The mark is committed before the activity is built so the screen sees the mode when it
		// loads.
		prefs.edit().putString("AlarmListFromMark", from).commit();
		return activity = Robolectric.buildActivity(ExcdeptionListActivity.class).setup().get();
	}

	private List<ExcdeptionListModel> rows() {
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list))
				.getRefreshableView().getAdapter();
		List<ExcdeptionListModel> rows = new ArrayList<>();
		// Only model items are collected, so other entries in the adapter do not count toward the
		// sizes the tests wait for.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ExcdeptionListModel) {
				rows.add((ExcdeptionListModel) adapter.getItem(i));
			}
		}
		return rows;
	}

	@Test
	public void theUsersAlarmsNewestFirst() {
		open("UserMessage");
		// Six alarms across devices; both ends are Low battery, the first from Truck 7 and the
		// last from Truck 9.
		waitFor(() -> rows().size() == 6);
		assertEquals("Low battery", rows().get(0).ExceptionName);
		assertEquals("Truck 7", rows().get(0).DeviceName);
		assertEquals("Low battery", rows().get(5).ExceptionName);
		assertEquals("Truck 9", rows().get(5).DeviceName);
	}

	@Test
	public void oneDevicesAlarms() {
		open("DeviceMessage");
		waitFor(() -> rows().size() == 2);
		assertEquals("Truck 7", ((TextView) activity.findViewById(R.id.main_title_textview_center)).getText());
		assertEquals("Speeding", rows().get(1).ExceptionName);
		assertEquals("Truck 7", rows().get(1).DeviceName);
	}

	@Test
	public void anUncheckedTypeLeavesTheList() {
		open("UserMessage");
		waitFor(() -> rows().size() == 6);
		// The right title button opens the type filter popup, whose list holds four types with
		// Speeding first.
		activity.findViewById(R.id.main_title_button_right).performClick();
		View popup = latestPopup().getContentView();
		ListView types = popup.findViewById(R.id.ExceptionType_ListView);
		waitFor(() -> types.getAdapter().getCount() == 4);
		View speeding = types.getAdapter().getView(0, null, types);
		assertEquals("Speeding", ((TextView) speeding.findViewById(R.id.ExteptionTypeName)).getText());
		((CheckBox) speeding.findViewById(R.id.ExteptionType_CheckBox)).performClick();
		popup.findViewById(R.id.Ok_Btn).performClick();

		waitFor(() -> rows().size() == 4);
		assertFalse(rows().stream().anyMatch(row -> row.ExceptionName.equals("Speeding")));
		assertFalse(latestPopup().isShowing());
	}

	@Test
	public void theServerDownShowsTheNetworkMessage() {
		// Stopped before the screen opens, so its first load fails.
		server.stop();
		open("UserMessage");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.app_NetworkError), ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().size());
	}
}
