/*
 * One end-to-end test of the Update menu against the local NdfdServer. The activity samples the
 * view into grid points, asks the server for each point's hazards, stores rows in grid_points and
 * shows a finish toast. The map is then panned west. The overlay must then hold exactly the stored
 * rows inside the new view, with the winter storm warnings given their icon.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;

import com.evrotro.ndfs.R;
import com.evrotro.stubs.NdfdServer;
import com.google.android.maps.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HazardUpdateTest {
	/**
	 * A fresh server for each test, stopped after it.
	 */
	NdfdServer ndfd;

	@Before
	public void serve() throws Exception {
		ndfd = NdfdServer.start();
	}

	@After
	public void stop() {
		ndfd.stop();
	}

	@Test
	public void updateMenuStoresSampledHazardsThatBecomeMarkers() throws Exception {
		NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		// Notifications are on, so the finish toast that this test checks is shown.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefNotifications", true).commit();
		NDFDApplication app = (NDFDApplication) activity.getApplication();
		MyMapView map = app.mapView;
		// Two frames lay the map out and set its view bounds, which the update samples.
		Device.frames(map, 2);
		View progress = activity.findViewById(R.id.progressBar1);

		shadowOf(activity).clickMenuItem(R.id.updateMenu);
		// The progress bar is visible right after the click, before any result arrives.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Device.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.titleUpdateFinished)));

		// The grid of the view is sampled down to about gridPointsLimit points.
		int requests = ndfd.hazardRequests.get();
		// The number of requests must be above half the limit and at most 10 % over it. With a
		// limit of 50, that allows 26 to 55.
		assertTrue("requests " + requests, requests > app.gridPointsLimit / 2 && requests <= app.gridPointsLimit * 11 / 10);
		SQLiteDatabase db = new dbHelper(activity).getReadableDatabase();
		Cursor rows = db.rawQuery("select hazardcode, svtu, evtu from grid_points", null);
		assertTrue(rows.getCount() > 0);
		while (rows.moveToNext()) {
			assertNotNull(rows.getString(0));
			// Each row starts no later than it ends.
			assertTrue(rows.getLong(1) <= rows.getLong(2));
		}
		rows.close();

		// Moved west, the view drops the rows east of it.
		map.getController().animateTo(new GeoPoint(40500000, -104000000));
		Device.frames(map, 2);
		String inView = "lat6 between ? and ? and lon6 between ? and ?";
		// mapLB gives the lower bounds of the box and mapRU the upper ones, both as drawn after
		// the frames.
		String[] box = {"" + map.mapLB.getLatitudeE6(), "" + map.mapRU.getLatitudeE6(), "" + map.mapLB.getLongitudeE6(), "" + map.mapRU.getLongitudeE6()};
		Cursor shown = db.rawQuery("select hazardcode from grid_points where " + inView, box);
		assertTrue(shown.getCount() > 0);
		Cursor hidden = db.rawQuery("select * from grid_points where not (" + inView + ")", box);
		// Some rows lie outside the view, so the count match below shows the overlay is filtered
		// rather than showing every row.
		assertTrue(hidden.getCount() > 0);
		hidden.close();
		assertEquals(shown.getCount(), NDFDActivity.itemizedOverlay.size());
		for (int i = 0; i < NDFDActivity.itemizedOverlay.size(); i++) {
			MyOverlayItem item = NDFDActivity.itemizedOverlay.createItem(i);
			// No marker lies west of the view's western edge.
			assertTrue(item.getPoint().getLongitudeE6() >= map.mapLB.getLongitudeE6());
			if (item.getTitle().startsWith("Warning Winter Storm")) {
				assertEquals(R.drawable.winterstorm_warning, shadowOf(item.getMarker(0)).getCreatedFromResId());
			}
		}
		shown.close();
	}
}
