/*
 * Tests of the main activity's start and menus. They check the map's start centre, zoom and
 * satellite mode, the update service started on launch, and the city database installed on first
 * start. They also check the no-network toast, the city search returning to the map, the
 * preferences screen, and a tap on a hazard marker. Every test builds the activity through its
 * launch lifecycle and makes it visible, so the map has a size.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrotro.ndfs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NDFDActivityTest {

	private NDFDActivity start() {
		return Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
	}

	@Test
	public void startCentresTheUsAndInstallsTheCities() {
		NDFDActivity activity = start();
		MyMapView map = ((NDFDApplication) activity.getApplication()).mapView;
		// These start values are fixed; other tests compare positions against this latitude.
		assertEquals(40178873, map.getMapCenter().getLatitudeE6());
		assertEquals(-97910156, map.getMapCenter().getLongitudeE6());
		assertEquals(5, map.getZoomLevel());
		assertTrue(map.isSatellite());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());
		// Launching the activity also starts the update service.
		assertEquals(NDFDUpdateService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// The city database is installed under this file name in the app's database folder.
		assertTrue(activity.getDatabasePath("NDFD_cities.db.jpeg").exists());
		dbHelper2 cities = new dbHelper2(activity);
		// An empty search string matches all 64 cities of the installed database.
		assertEquals(64, cities.findCity(cities.getReadableDatabase(), "").getCount());
		cities.close();
	}

	@Test
	public void startWithoutNetworkSaysSo() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, the device counts as offline at start.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(app.getString(R.string.strNoConnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void citySearchNarrowsAndCentresTheMapOnTheClickedCity() {
		NDFDActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.itemSearchCity);
		// The search activity is built from the intent the menu started.
		citySearchActivity search = Robolectric.buildActivity(citySearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(64, list.getAdapter().getCount());

		((EditText) search.findViewById(R.id.searchEditText)).setText("opek");
		// The search runs on the button click, and "opek" matches one city out of 64.
		search.findViewById(R.id.searchButton).performClick();
		assertEquals(1, list.getAdapter().getCount());
		// populateItems lays out the list rows, so that child 0 exists for the click.
		shadowOf(list).populateItems();
		// Clicking the row centres the map on that city at zoom 10 and finishes the search
		// activity.
		list.performItemClick(list.getChildAt(0), 0, 0);

		MyMapView map = ((NDFDApplication) activity.getApplication()).mapView;
		assertEquals(39047300, map.getMapCenter().getLatitudeE6());
		assertEquals(-95675200, map.getMapCenter().getLongitudeE6());
		assertEquals(10, map.getZoomLevel());
		assertTrue(search.isFinishing());
	}

	@Test
	public void optionsMenuOpensThePreferences() {
		NDFDActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.itemPrefs);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefsActivity.class.getName(), intent.getComponent().getClassName());
		PreferenceActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		// The screen holds exactly four preferences, each of which is found below by its key.
		assertEquals(4, prefs.getPreferenceScreen().getPreferenceCount());
		for (String key : new String[] {"prefUpdate", "prefSatellite", "prefGridPointsLimit", "prefNotifications"}) {
			assertNotNull(key, prefs.findPreference(key));
		}
	}

	@Test
	public void tappingAHazardMarkerOpensItsDialogAndReport() throws Exception {
		NDFDActivity activity = start();
		MyMapView map = ((NDFDApplication) activity.getApplication()).mapView;
		// The hazard sits exactly at the start centre, in the middle of the map.
		new dbHelper(activity).insertHazard(map.db, Device.hazardPoint(40178873, -97910156, "WS.W", 0, 5));
		Device.frames(map, 2);
		// Screen pixel position of that point.
		Point at = map.getProjection().toPixels(map.getMapCenter(), null);

		// A quick tap 16 pixels right of and below the point still lands on the marker.
		Device.press(map, at.x + 16, at.y + 16, 0, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title puts significance before phenomena, then the hazard type on a second line.
		assertEquals("Warning Winter Storm\nlong duration", shadowOf(dialog).getTitle().toString());
		// The message begins with the start-time text.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("starting on:"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, report.getAction());
		// The Report button views the hazard's own URL, as hazardPoint built it from the code.
		assertEquals("http://forecast.weather.gov/WS.W", report.getDataString());
	}
}
