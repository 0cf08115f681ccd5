/*
 * Robolectric tests of hazard refreshes against a local NdfdServer. They cover the update service
 * across the whole country, and the NDFDGetPointsServiceAsync task for one area. They check that
 * updates are refused while updateinstances counts two running, that a failed refresh leaves no
 * count, and that preferences apply as they change. Every test starts a fresh server and stops it
 * afterwards. Stored results are read back from dbHelper's grid_points table.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.evrotro.ndfs.R;
import com.evrotro.stubs.NdfdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRefreshTest {
	/**
	 * hazardRequests on this server counts the hazard queries it has answered, which several tests
	 * compare against.
	 */
	NdfdServer ndfd;
	NDFDApplication app;

	@Before
	public void serve() throws Exception {
		ndfd = NdfdServer.start();
		app = (NDFDApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		ndfd.stop();
	}

	/**
	 * Returns the distinct hazard codes across all stored rows. The caller closes the cursor.
	 */
	private Cursor codes() {
		SQLiteDatabase db = new dbHelper(app).getReadableDatabase();
		return db.rawQuery("select distinct hazardcode from grid_points", null);
	}

	/**
	 * Finds the service's worker thread by its name among all live threads. Gives null when no
	 * such thread is running.
	 */
	private static Thread updater() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("UpdaterService-Updater")) {
				return thread;
			}
		}
		return null;
	}

	@Test
	public void serviceRefreshesTheWholeUsUntilDestroyed() throws Exception {
		// Notifications are switched on, so the finish toast that this test waits for is shown at
		// all.
		app.getPreferences().edit().putBoolean("prefNotifications", true).commit();
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<NDFDUpdateService> service = Robolectric.buildService(NDFDUpdateService.class).create().startCommand(0, 1);
		String finished = app.getString(R.string.titleServiceUpdateFinished);
		// The toast is matched with startsWith, since the finished toast carries more text after
		// the title.
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(finished));
		// Once the service has finished its pass, the count of running updates is back at zero.
		assertEquals(0, app.updateinstances);
		// Hazard areas from coast to coast were reached.
		Cursor codes = codes();
		assertTrue(codes.getCount() >= 6);
		codes.close();

		// The thread is looked up before destroy, because afterwards it may have ended and could
		// no longer be found by name.
		Thread updater = updater();
		service.destroy();
		// join waits at most 5 s. The next assertion fails if destroying the service did not end
		// the thread.
		updater.join(5000);
		assertFalse(updater.isAlive());
	}

	@Test
	public void updatesAreRefusedWhileTwoRun() throws Exception {
		NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		Device.frames(app.mapView, 2);
		app.getPreferences().edit().putBoolean("prefNotifications", true).commit();
		// Two counted updates, set by hand, stand for two refreshes already running. updatehazards
		// must then start nothing and leave the count at 2.
		app.updateinstances = 2;
		app.updatehazards();
		assertEquals(2, app.updateinstances);

		View progress = activity.findViewById(R.id.progressBar1);
		// The menu's update is refused too: the progress bar goes back to invisible and the
		// cannot-update toast is shown.
		shadowOf(activity).clickMenuItem(R.id.updateMenu);
		Device.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		assertEquals(app.getString(R.string.titleCantUpdate), ShadowToast.getTextOfLatestToast());

		NDFDGetPointsServiceAsync task = new NDFDGetPointsServiceAsync(app);
		// This is the same area argument as in the storing test below. Here the task is cancelled
		// before it makes any hazard request, so the server counts none.
		task.execute("40.18,-97.91,45,500,500");
		Device.waitFor(() -> app.getString(R.string.titleServiceCantUpdate).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(task.isCancelled());
		assertEquals(2, app.updateinstances);
		assertEquals(0, ndfd.hazardRequests.get());
	}

	@Test
	public void aFailedRefreshLeavesNoUpdateCounted() throws Exception {
		Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		// Every request of the refresh now goes through a proxy port that nothing listens on, so
		// it fails.
		Device.unreachable();
		app.updatehazards();
		// The failed refresh must still bring its count back down to zero.
		assertEquals(0, app.updateinstances);
	}

	@Test
	public void serviceTaskStoresTheHazardsOfTheArea() throws Exception {
		NDFDGetPointsServiceAsync task = new NDFDGetPointsServiceAsync(app);
		task.execute("40.18,-97.91,45,500,500");
		// Waiting for FINISHED on the main looper ensures that onPostExecute has run before the
		// table is read.
		Device.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertEquals(0, app.updateinstances);
		// The whole area lies in one winter storm warning: every point asked for has its row.
		Cursor rows = new dbHelper(app).getReadableDatabase().rawQuery("select hazardcode from grid_points where hazardcode = 'WS.W'", null);
		// Each hazard request stores exactly one row, so the two counts match. The area yields 144
		// points, all inside the warning.
		assertEquals(ndfd.hazardRequests.get(), rows.getCount());
		assertEquals(144, rows.getCount());
		rows.close();
	}

	@Test
	public void preferencesTakeEffectAsTheyChange() throws Exception {
		NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		MyMapView map = app.mapView;
		ShadowApplication shadowApp = shadowOf(app);
		// The empty loop drains the services started during activity setup, so the checks below
		// see only what the preference changes start.
		while (shadowApp.getNextStartedService() != null) {
		}
		SharedPreferences prefs = app.getPreferences();

		// Turning prefUpdate off stops the update service and starts nothing. Turning it back on
		// starts the service again.
		prefs.edit().putBoolean("prefUpdate", false).commit();
		assertEquals(NDFDUpdateService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertNull(shadowApp.getNextStartedService());
		prefs.edit().putBoolean("prefUpdate", true).commit();
		assertEquals(NDFDUpdateService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		prefs.edit().putBoolean("prefSatellite", false).commit();
		assertFalse(map.isSatellite());
		prefs.edit().putBoolean("prefSatellite", true).commit();
		assertTrue(map.isSatellite());

		prefs.edit().putBoolean("prefNotifications", true).commit();
		assertTrue(app.notifications);
		prefs.edit().putBoolean("prefNotifications", false).commit();
		assertFalse(app.notifications);

		// The next Update samples the new number of points, and without notifications shows no toast.
		prefs.edit().putString("prefGridPointsLimit", "50").commit();
		// The limit is written as a string preference and read back as a number.
		assertEquals(50, (int) app.gridPointsLimit);
		Device.frames(map, 2);
		View progress = activity.findViewById(R.id.progressBar1);
		shadowOf(activity).clickMenuItem(R.id.updateMenu);
		Device.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
		// Idling once more after the wait lets any toast posted at the end of the update appear
		// before the toast count is checked.
		ShadowLooper.idleMainLooper();
		int requests = ndfd.hazardRequests.get();
		// Sampling is approximate, so a range around the limit of 50 is accepted rather than one
		// exact count.
		assertTrue("requests " + requests, requests >= 40 && requests <= 55);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
