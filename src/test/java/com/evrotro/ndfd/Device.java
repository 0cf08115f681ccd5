/*
 * Test helpers that drive the app as a device would under Robolectric. waitFor polls the main
 * looper, frames draws the map so its overlay and view bounds update, and press sends touch
 * sequences. unreachable breaks HTTP, and hazardPoint builds a grid point ready for
 * dbHelper.insertHazard without the network. The helpers share no state, but unreachable sets a
 * JVM-wide system property that nothing here resets.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The device's part of the tests: frames, touches and the main loop. */
final class Device {
	private Device() {
	}

	/** Runs the main loop until the condition holds, for 60 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Sleeping between idles gives background threads time to post their results to the
			// main looper.
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so a timeout fails with a message
		// instead of returning quietly.
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** Points the http proxy at a port of this machine that nothing listens on. */
	static void unreachable() throws IOException {
		// Port 0 lets the system choose a free port. Closing the socket at the end of the try
		// block leaves that port with no listener.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", Integer.toString(socket.getLocalPort()));
		}
	}

	/** Draws the map as the device would, frame after frame. */
	static void frames(MyMapView map, int count) {
		// The bitmap takes the map's size, so the map must already be laid out with a non-zero
		// width and height.
		Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < count; i++) {
			map.draw(new Canvas(bitmap));
		}
	}

	/** A point with one hazard, in force from now on for the given hours, as SaxHandler builds it. */
	static DataSet_ndfd.Grid_Point hazardPoint(int lat6, int lon6, String code, int fromHour, int toHour) {
		DataSet_ndfd set = new DataSet_ndfd();
		DataSet_ndfd.Grid_Point point = set.new Grid_Point();
		point.lat6 = lat6;
		point.lon6 = lon6;
		DataSet_ndfd.Time_Layout layout = set.new Time_Layout();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// Gives one start time and one hazard per hour, with both ends included. For example,
		// fromHour 0 and toHour 2 give three entries, the last starting two hours from now.
		for (int hour = fromHour; hour <= toHour; hour++) {
			layout.AddStartValidTime(format.format(new Date(System.currentTimeMillis() + hour * 3600000L)));
			// The same code repeats every hour. A null code gives hazards without a code, like the
			// empty hazard-conditions elements that SaxHandler parses.
			point.AddHazard(set.new Hazard("k-p1h", code, "Winter Storm", "long duration", "Warning", "http://forecast.weather.gov/" + code));
		}
		point.AddTimeLayout(layout);
		return point;
	}

	/** A press at (x, y) held for heldMs, moving by (dx, dy) before it is lifted. */
	static void press(MyMapView map, float x, float y, long heldMs, float dx, float dy) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0 || dy != 0) {
			map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		}
		Thread.sleep(heldMs);
		// The real sleep and the looper's idleFor both advance by heldMs, so a long-press timer
		// posted on the main looper can fire before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMs));
		// The up event comes at the moved position. Its event time stays at the down time.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
