/*
 * Tests of the hazard rules below the network. They cover the SAX handlers for the grid-point list
 * and for one point's hazards, and the grid_points table as dbHelper's insertHazard and getHazards
 * keep it. They also cover the marker icons and view bounds that pick the markers, and the
 * NDFDGridPointAsync task against the local NdfdServer. parse is shared with ForecastTest and
 * hands a handler text one character at a time, to show that the handlers join split text. Marker
 * tests insert rows into the map's database and then draw frames so the overlay is rebuilt.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.evrotro.ndfs.R;
import com.evrotro.stubs.NdfdServer;
import com.google.android.maps.GeoPoint;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

@RunWith(RobolectricTestRunner.class)
public class HazardRulesTest {

	/** Parses as a device's parser may: text comes in several characters() calls, here one a character. */
	static void parse(String xml, DefaultHandler handler) throws Exception {
		// Namespace awareness makes the reader pass local names to the handler along with
		// qualified names.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		// The filter sits between the reader and the handler. Only characters is split; every
		// other event passes through unchanged.
		XMLFilterImpl pieces = new XMLFilterImpl(spf.newSAXParser().getXMLReader()) {
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				for (int i = 0; i < length; i++) {
					// Calls super once for each character, with the same array and the offset
					// moved on by i.
					super.characters(ch, start + i, 1);
				}
			}
		};
		pieces.setContentHandler(handler);
		pieces.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void gridPointListSplitsOnSingleSpaces() throws Exception {
		SaxHandler2 handler = new SaxHandler2();
		// Before any parse the handler has no list at all, not an empty one.
		assertNull(handler.getParsedData());
		parse("<dwml><latLonList>40.10,-97.20 41.00,-98.00</latLonList></dwml>", handler);
		assertArrayEquals(new String[] {"40.10,-97.20", "41.00,-98.00"}, handler.getParsedData());
		handler = new SaxHandler2();
		parse("<dwml><latLonList>1,2  3,4 </latLonList></dwml>", handler);
		// Two spaces in a row leave an empty entry between them, while the trailing space adds
		// none.
		assertArrayEquals(new String[] {"1,2", "", "3,4"}, handler.getParsedData());
	}

	@Test
	public void hazardConditionsGiveOneHazardEachEmptyOnesWithoutCode() throws Exception {
		SaxHandler handler = new SaxHandler();
		// There are four hazard-conditions elements: a self-closed one, one with a full hazard, an
		// empty one, and one whose hazard holds only a code. The &amp; entity in the URL must come
		// back as a single &.
		parse("<dwml><data><location><point latitude=\"38.5\" longitude=\"-77.25\"/></location>"
				+ "<time-layout><layout-key>k1</layout-key><start-valid-time>2026-12-16T01:00:00-0500</start-valid-time>"
				+ "<start-valid-time>2026-12-16T02:00:00-0500</start-valid-time><start-valid-time>2026-12-16T03:00:00-0500</start-valid-time></time-layout>"
				+ "<parameters><hazards time-layout=\"k1\"><name>Hazards</name><hazard-conditions/>"
				+ "<hazard-conditions><hazard hazardCode=\"FW.W\" phenomena=\"Red Flag\" significance=\"Warning\" hazardType=\"long duration\">"
				+ "<hazardTextURL>http://h/?a=1&amp;b=2</hazardTextURL></hazard></hazard-conditions>"
				+ "<hazard-conditions></hazard-conditions>"
				+ "<hazard-conditions><hazard hazardCode=\"FW.W\"></hazard></hazard-conditions></hazards></parameters></data></dwml>", handler);
		DataSet_ndfd.Grid_Point point = handler.getParsedData();
		// Coordinates are kept in millionths of a degree: 38.5 becomes 38500000 and -77.25 becomes
		// -77250000.
		assertEquals(38500000, point.lat6);
		assertEquals(-77250000, point.lon6);
		assertEquals(3, point.GetTimeLayout(0).SizeStartValidTime());
		// Each hazard-conditions element gives one hazard, so the two empty ones give hazards
		// without a code at indices 0 and 2.
		assertEquals(4, point.SizeHazard());
		assertNull(point.GetHazard(0).code);
		assertNull(point.GetHazard(2).code);
		DataSet_ndfd.Hazard hazard = point.GetHazard(1);
		assertEquals("FW.W", hazard.code);
		assertEquals("Red Flag", hazard.phenomena);
		assertEquals("Warning", hazard.significance);
		assertEquals("long duration", hazard.type);
		assertEquals("k1", hazard.time_layout);
		// The URL arrives one character at a time, with the entity in between, and must be read
		// back joined.
		assertEquals("http://h/?a=1&b=2", hazard.url);
		// A later hazard keeps the time layout of its hazards element.
		assertEquals("k1", point.GetHazard(3).time_layout);
	}

	@Test
	public void insertHazardKeepsOneRowAPointAndSkipsPointsWithoutHazards() throws Exception {
		dbHelper helper = new dbHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// There are two hazards at the same point. The second replaces the first, so one row
		// remains, carrying the later code.
		helper.insertHazard(db, Device.hazardPoint(40000000, -97000000, "WS.W", 0, 2));
		helper.insertHazard(db, Device.hazardPoint(40000000, -97000000, "HW.A", 1, 5));
		// A point whose hazards all lack a code adds no row.
		DataSet_ndfd.Grid_Point none = Device.hazardPoint(41000000, -97000000, null, 0, 2);
		helper.insertHazard(db, none);
		Cursor rows = db.rawQuery("select hazardcode, evtu - svtu from grid_points", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("HW.A", rows.getString(0));
		// The row spans from its first to its last start time. Hours 1 to 5 give 4 × 3600 s
		// between svtu and evtu.
		assertEquals(4 * 3600, rows.getLong(1));
		rows.close();
		helper.close();
	}

	@Test
	public void getHazardsPurgesEndedRowsAndKeepsToTheBox() throws Exception {
		dbHelper helper = new dbHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insertHazard(db, Device.hazardPoint(40000000, -97000000, "WS.W", 0, 3));
		// Hours -5 to -2 put this hazard entirely in the past, so getHazards removes its row.
		helper.insertHazard(db, Device.hazardPoint(40500000, -97500000, "FG.Y", -5, -2));
		// This point and the next three each lie outside the box on a different side: north,
		// south, east and west.
		helper.insertHazard(db, Device.hazardPoint(45000000, -97000000, "HW.A", 0, 3));
		helper.insertHazard(db, Device.hazardPoint(35000000, -97000000, "TO.A", 0, 3));
		helper.insertHazard(db, Device.hazardPoint(40000000, -90000000, "FA.A", 0, 3));
		helper.insertHazard(db, Device.hazardPoint(40000000, -104000000, "SN.Y", 0, 3));
		// The box runs from 38 to 42 degrees of latitude and from -99 to -95 of longitude. Only
		// the first point is inside it and still in force.
		Cursor shown = helper.getHazards(db, new GeoPoint(38000000, -99000000), new GeoPoint(42000000, -95000000));
		assertEquals(1, shown.getCount());
		shown.moveToFirst();
		// Column 7 of the returned row holds the hazard code.
		assertEquals("WS.W", shown.getString(7));
		shown.close();
		// The ended row is gone from the table itself, not just left out of the cursor.
		Cursor left = db.rawQuery("select * from grid_points where hazardcode = 'FG.Y'", null);
		assertEquals(0, left.getCount());
		left.close();
		helper.close();
	}

	@Test
	public void markersTakeTheIconOfTheirCode() throws Exception {
		NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		MyMapView map = ((NDFDApplication) activity.getApplication()).mapView;
		dbHelper helper = new dbHelper(activity);
		// Rows go into the map's own database, so the next frames read them.
		helper.insertHazard(map.db, Device.hazardPoint(40100000, -97900000, "FW.W", 0, 3));
		helper.insertHazard(map.db, Device.hazardPoint(40200000, -97900000, "SU.Y", 0, 4));
		helper.insertHazard(map.db, Device.hazardPoint(40300000, -97900000, "MA.S", 0, 5));
		// XX.W and BAD come out as 0 below: either there is no marker, or the marker was not made
		// from a resource.
		helper.insertHazard(map.db, Device.hazardPoint(40400000, -97900000, "XX.W", 0, 6));
		helper.insertHazard(map.db, Device.hazardPoint(40500000, -97900000, "BAD", 0, 7));
		// Drawing frames makes the map read its rows again and refill the overlay.
		Device.frames(map, 2);
		// Rows come newest start first: each icon is placed by its row's latitude.
		assertEquals(5, NDFDActivity.itemizedOverlay.size());
		int[] icons = new int[5];
		for (int i = 0; i < 5; i++) {
			MyOverlayItem item = NDFDActivity.itemizedOverlay.createItem(i);
			// Latitudes step by 0.1 degree from 40.1, so this gives each item's row. For example,
			// 40300000 gives (200000 / 100000) = 2.
			int row = (item.getPoint().getLatitudeE6() - 40100000) / 100000;
			icons[row] = item.getMarker(0) == null ? 0 : shadowOf(item.getMarker(0)).getCreatedFromResId();
		}
		assertArrayEquals(new int[] {R.drawable.fireweather_warning, R.drawable.highsurf_advisory, R.drawable.marine_watch, 0, 0}, icons);
	}

	@Test
	public void markersFollowZoomAndPansAlongOneAxis() throws Exception {
		NDFDActivity activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		MyMapView map = ((NDFDApplication) activity.getApplication()).mapView;
		Device.frames(map, 2);
		GeoPoint centre = map.getMapCenter();
		// East of the view by half its half-width: inside once the view is twice as wide.
		int east = map.mapRU.getLongitudeE6() + (map.mapRU.getLongitudeE6() - centre.getLongitudeE6()) / 2;
		new dbHelper(activity).insertHazard(map.db, Device.hazardPoint(centre.getLatitudeE6(), east, "WS.W", 0, 3));
		// Zoom 4 is one step out from the start zoom of 5. The view is twice as wide there and
		// takes the point in.
		map.getController().setZoom(4);
		Device.frames(map, 2);
		assertEquals(1, NDFDActivity.itemizedOverlay.size());
		map.getController().setZoom(5);
		Device.frames(map, 2);
		// Back at zoom 5 the point is outside again, and the overlay is emptied.
		assertEquals(0, NDFDActivity.itemizedOverlay.size());
		// Centring on the point pans along longitude only, since its latitude is the centre's.
		map.getController().animateTo(new GeoPoint(centre.getLatitudeE6(), east));
		Device.frames(map, 2);
		assertEquals(1, NDFDActivity.itemizedOverlay.size());
	}

	@Test
	public void gridPointTaskLogsTheHazardsOfAPoint() throws Exception {
		// This test starts its own server and stops it in finally, because the class has no setup
		// that starts one.
		NdfdServer ndfd = NdfdServer.start();
		try {
			NDFDGridPointAsync task = new NDFDGridPointAsync();
			task.execute("40.18,-97.91");
			DataSet_ndfd.Grid_Point point = task.get(30, TimeUnit.SECONDS);
			// Idling runs onPostExecute, which logs the point's hazards.
			shadowOf(Looper.getMainLooper()).idle();
			// A delta of 1 allows one step of rounding when 40.18 is turned into millionths.
			assertEquals(40180000, point.lat6, 1);
			boolean logged = false;
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NDFDAsync")) {
				logged |= item.msg.contains("code: WS.W phenomena: Winter Storm significance: Warning");
			}
			assertTrue(logged);

			// Unreachable, the task gives null and ends on the main thread without a crash.
			Device.unreachable();
			// The proxy now points at a closed port, so this task's request fails.
			NDFDGridPointAsync failed = new NDFDGridPointAsync();
			failed.execute("40.18,-97.91");
			// The failed task gives null. Idling then runs its onPostExecute with that null.
			assertNull(failed.get(30, TimeUnit.SECONDS));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			ndfd.stop();
		}
	}
}
