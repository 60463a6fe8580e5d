/*
 * Exercises the geofence list and editor: adding, editing and deleting fences, and refusing an
 * empty name. Each test starts signed in with a stored position and a 1000 m radius, and waits for
 * the two fences the server returns. The editor is opened by hand from the intent the list
 * recorded, with the list paused as it would be behind it. After the editor finishes, the list is
 * resumed and the tests wait for it to show the change. Saving goes through a name dialog,
 * confirmed in the latest popup.
 */
package com.SylaLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.Peltera_Car_Machine_Model.GeoFenceModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest extends ScreenTest {
	private ActivityController<GeoFenceListActivity> list;

	@Before
	public void openList() {
		signIn("123456", "123456", 1);
		prefs.edit().putString("Latitude", "22.5460").putString("Longitude", "114.0640")
				.putInt("FenceRadius", 1000).commit();
		list = Robolectric.buildActivity(GeoFenceListActivity.class).setup();
		// Waiting here means every test starts from the same two fences.
		waitFor(() -> fences().size() == 2);
	}

	private ListView listView() {
		return ((PullToRefreshListView) list.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	private List<GeoFenceModel> fences() {
		List<GeoFenceModel> fences = new ArrayList<>();
		for (int i = 0; i < listView().getAdapter().getCount(); i++) {
			if (listView().getAdapter().getItem(i) instanceof GeoFenceModel) {
				fences.add((GeoFenceModel) listView().getAdapter().getItem(i));
			}
		}
		return fences;
	}

	// opens the editor the way the list does, and waits until it has drawn the car
	private GeoFenceEditActivity openEditor(Intent intent) {
		// Pausing the list first follows the lifecycle order seen when one activity starts over
		// another.
		list.pause();
		GeoFenceEditActivity editor = Robolectric.buildActivity(GeoFenceEditActivity.class, intent).setup().get();
		// The tests act on the editor's map only after carMarker has been set.
		waitFor(() -> editor.carMarker != null);
		return editor;
	}

	private GoogleMap map(GeoFenceEditActivity editor) {
		return ((MapFragment) editor.getFragmentManager().findFragmentById(R.id.fence_GoogleMap)).getMap();
	}

	private void save(GeoFenceEditActivity editor, String name) {
		editor.findViewById(R.id.main_title_button_right).performClick();
		View dialog = latestPopup().getContentView();
		((EditText) dialog.findViewById(R.id.GeofenceName_EditText)).setText(name);
		dialog.findViewById(R.id.Confirm_TextView).performClick();
	}

	private void backToList(GeoFenceEditActivity editor) {
		// Resuming only after the editor finishes follows a real return to the list, after which
		// the tests wait for the list to reflect the change.
		waitFor(editor::isFinishing);
		list.resume();
	}

	@Test
	public void aNewFenceIsCreatedAroundTheMapCentreAndListed() {
		list.get().findViewById(R.id.main_title_button_right).performClick();
		Intent intent = shadowOf(list.get()).getNextStartedActivity();
		assertEquals("Add", intent.getStringExtra("FromMark"));
		GeoFenceEditActivity editor = openEditor(intent);
		// The seek bar starts at 100 for the stored 1000 m, and setting 80 below yields 800 m, so
		// one step is 10 m.
		assertEquals(100, ((SeekBar) editor.findViewById(R.id.Radius_SeekBar)).getProgress());

		// Moving the camera sets the new fence's centre: the saved fence ends up with exactly
		// these coordinates.
		map(editor).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(22.6, 114.1)));
		assertEquals(1000, map(editor).circles.get(0).radius, 0.001);
		save(editor, "School");
		backToList(editor);

		waitFor(() -> fences().size() == 3);
		GeoFenceModel school = fences().get(2);
		assertEquals("School", school.FenceName);
		assertEquals(1000, school.Radius);
		assertEquals(22.6, Double.parseDouble(school.Latitude), 1e-6);
		assertEquals(114.1, Double.parseDouble(school.Longitude), 1e-6);
	}

	@Test
	public void aTappedFenceIsEditedWithTheSeekBarAndKeepsItsCentre() {
		// List position 2 is the fence other than Home, as the delete test shows.
		listView().performItemClick(null, 2, 2);
		GeoFenceEditActivity editor = openEditor(shadowOf(list.get()).getNextStartedActivity());
		((SeekBar) editor.findViewById(R.id.Radius_SeekBar)).setProgress(80);
		save(editor, "Office 2");
		backToList(editor);

		waitFor(() -> fences().stream().anyMatch(f -> f.FenceName.equals("Office 2")));
		GeoFenceModel office = fences().stream().filter(f -> f.FenceName.equals("Office 2")).findFirst().get();
		assertEquals(800, office.Radius);
		assertEquals(22.54, Double.parseDouble(office.Latitude), 1e-6);
		assertEquals(113.95, Double.parseDouble(office.Longitude), 1e-6);
		// Still two fences, so saving an existing fence updates it rather than adding another.
		assertEquals(2, fences().size());
	}

	@Test
	public void aFenceIsDeletedAfterTheQuestion() {
		listView().performItemClick(null, 2, 2);
		GeoFenceEditActivity editor = openEditor(shadowOf(list.get()).getNextStartedActivity());
		editor.findViewById(R.id.main_title_button_right2).performClick();
		View dialog = latestPopup().getContentView();
		// A visible dialog title marks this as the delete question, which shares the Confirm view
		// id with the name dialog.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.DialogTitle_TextView).getVisibility());
		dialog.findViewById(R.id.Confirm_TextView).performClick();
		backToList(editor);

		waitFor(() -> fences().size() == 1);
		assertEquals("Home", fences().get(0).FenceName);
	}

	@Test
	public void anEmptyNameIsRefused() {
		list.get().findViewById(R.id.main_title_button_right).performClick();
		GeoFenceEditActivity editor = openEditor(shadowOf(list.get()).getNextStartedActivity());
		save(editor, "");
		// With an empty name the editor neither finishes nor closes the dialog, so the user can
		// type a name and confirm again.
		assertEquals(app.getString(R.string.Geofence_Name_NULL), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertTrue(latestPopup().isShowing());
	}
}
