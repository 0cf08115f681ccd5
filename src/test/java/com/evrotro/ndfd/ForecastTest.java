/*
 * Tests of the point forecast. A long press on the map fetches the weather at that point from the
 * local NdfdServer and shows it in a dialog, while a short tap or a moving press fetches nothing.
 * Other tests check every series that NDFDGetWeatherData parses, both weather handlers with text
 * split across characters() calls, and the dialog of NDFDGetWeatherData24 when parts are missing.
 * Setup starts a server and an activity, then draws two frames so the map has its size and bounds.
 */
package com.evrotro.ndfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotro.ndfs.R;
import com.evrotro.stubs.NdfdServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
	NdfdServer ndfd;
	NDFDActivity activity;
	MyMapView map;

	@Before
	public void start() throws Exception {
		ndfd = NdfdServer.start();
		activity = Robolectric.buildActivity(NDFDActivity.class).setup().visible().get();
		// The map view is held by the application object, not by the activity.
		map = ((NDFDApplication) activity.getApplication()).mapView;
		Device.frames(map, 2);
	}

	@After
	public void stop() {
		ndfd.stop();
	}

	/**
	 * Reads the text of a view inside the dialog's own layout.
	 */
	private String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void longPressShowsTheForecastOfThePoint() throws Exception {
		View spinner = activity.findViewById(R.id.progressBar2);
		// A 1600 ms hold at the centre without movement counts as a long press.
		Device.press(map, map.getWidth() / 2, map.getHeight() / 2, 1600, 0, 0);
		// The spinner shows while the fetch runs and turns invisible once the dialog is built.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		Device.waitFor(() -> spinner.getVisibility() == View.INVISIBLE);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title carries the pressed point near the start centre, with at least two decimals.
		assertTrue(shadowOf(dialog).getTitle().toString().matches("Weather data for 40\\.1\\d+,-97\\.9\\d+"));
		// Temperatures are shown with a trailing unit, which is stripped before parsing.
		int max = Integer.parseInt(text(dialog, R.id.textView1).replace(" °F", ""));
		int min = Integer.parseInt(text(dialog, R.id.textView2).replace(" °F", ""));
		// The server's data puts the maximum 20 degrees above the minimum.
		assertEquals(20, max - min);
		// The summary text begins with a space, and the accepted words are those the server
		// serves.
		assertTrue(text(dialog, R.id.textView3).matches(" (Sunny|Chance Showers|Chance Snow|Rain Likely|Snow Likely)"));
		// The icon came from its link, not the nodata fallback.
		assertEquals(55, ((ImageView) dialog.findViewById(R.id.imageView3)).getDrawable().getIntrinsicWidth());
		// The positive button opens the point's more-information link.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("http://forecast.weather.gov/MapClick.php?textField1=40.1"));
	}

	@Test
	public void shortTapOrMovingPressFetchesNothing() throws Exception {
		View spinner = activity.findViewById(R.id.progressBar2);
		// With a hold of zero, down and up come at once, so there is no long press.
		Device.press(map, 100, 100, 0, 0, 0);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		// This press is held 1600 ms but moves by (60, 40). The move drags the map, so its centre
		// leaves the start latitude, and no fetch starts.
		Device.press(map, 100, 100, 1600, 60, 40);
		assertNotEquals(40178873, map.getMapCenter().getLatitudeE6());
		assertEquals(View.INVISIBLE, spinner.getVisibility());
	}

	@Test
	public void weatherDataTaskParsesEverySeriesOfAPoint() throws Exception {
		// The task runs with null in place of a progress view.
		NDFDGetWeatherData task = new NDFDGetWeatherData(activity, null);
		task.execute("40.18,-97.91");
		// get blocks for up to 30 s on the background result. The main looper is then idled so
		// onPostExecute runs.
		DataSet_ndfd.Grid_Point_Weather point = task.get(30, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertEquals(1, point.SizeTemperature());
		// The server gives every series 16 values.
		assertEquals(16, point.GetTemperature(0).SizeValues());
		assertEquals("knots", point.windspeed.units);
		assertEquals(16, point.windspeed.SizeValues());
		assertEquals(16, point.winddirection.SizeValues());
		assertEquals(16, point.humidity.SizeValues());
		assertEquals("feet", point.waves.units);
		assertEquals(16, point.waves.SizeValues());
		assertEquals(16, point.SizeWeatherConditions());
		for (int i = 0; i < point.SizeWeatherConditions(); i++) {
			for (int j = 0; j < point.GetWeatherCondition(i).SizeValues(); j++) {
				// In the server's data, each weather value's Visibility field is a single digit, 2
				// or 6.
				assertTrue(point.GetWeatherCondition(i).GetValue(j).Visibility.matches("[26]"));
			}
		}
		assertEquals("http://forecast.weather.gov/MapClick.php?textField1=40.18&textField2=-97.91", point.moreweatherinformation);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NDFDGetWeatherData.TAG)) {
			// The task logs each series with its time-layout key and type. This log line belongs
			// to the waves series in feet.
			logged |= item.msg.startsWith("timelayout: k-p3h-n16-1 type: significant feet");
		}
		assertTrue(logged);
	}

	@Test
	public void valuesSplitByTheParserAreReadWhole() throws Exception {
		// The temperature holds two values. parse delivers each character in its own call, so a
		// handler that kept only the last piece of text would read 3 instead of 123.
		String xml = "<dwml><parameters><temperature type=\"maximum\" time-layout=\"k1\"><name>Max</name>"
				+ "<value>47</value><value>123</value></temperature></parameters></dwml>";
		SaxHandler3 series = new SaxHandler3();
		HazardRulesTest.parse(xml, series);
		SaxHandler4 forecast = new SaxHandler4();
		HazardRulesTest.parse(xml, forecast);
		// The series handler and the forecast handler must give the same result.
		for (DataSet_ndfd.Grid_Point_Weather point : new DataSet_ndfd.Grid_Point_Weather[] {series.getParsedData(), forecast.getParsedData()}) {
			assertEquals(2, point.GetTemperature(0).SizeValues());
			assertEquals(Integer.valueOf(123), point.GetTemperature(0).GetValue(1));
		}
	}

	@Test
	public void dialogShowsNoDataForMissingParts() {
		DataSet_ndfd set = new DataSet_ndfd();
		NDFDGetWeatherData24 task = new NDFDGetWeatherData24(activity, NDFDActivity.progressBar2);
		String noData = activity.getString(R.string.strNoData);

		// This point has a maximum with one value, no minimum and no conditions. All three texts
		// fall back to no data, an icon is still set, and the more-information button is hidden.
		DataSet_ndfd.Grid_Point_Weather one = set.new Grid_Point_Weather();
		one.AddTemperature(set.new Temperature("maximum", "Fahrenheit", "k1"));
		one.GetTemperature(0).AddValue(50);
		// onPostExecute is called directly on the main thread, without running the background
		// part.
		task.onPostExecute(one);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(noData, text(dialog, R.id.textView1));
		assertEquals(noData, text(dialog, R.id.textView2));
		assertEquals(noData, text(dialog, R.id.textView3));
		assertNotNull(((ImageView) dialog.findViewById(R.id.imageView3)).getDrawable());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());

		// Here the minimum series exists but has no value, so both temperatures still show no
		// data. The summary of the one condition is shown with its leading space.
		DataSet_ndfd.Grid_Point_Weather empty = set.new Grid_Point_Weather();
		empty.AddTemperature(set.new Temperature("maximum", "Fahrenheit", "k1"));
		empty.AddTemperature(set.new Temperature("minimum", "Fahrenheit", "k2"));
		empty.GetTemperature(0).AddValue(50);
		DataSet_ndfd.WeatherConditions sunny = set.new WeatherConditions("k1");
		sunny.setWeatherSummary("Sunny");
		empty.AddWeatherContition(sunny);
		task.onPostExecute(empty);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(noData, text(dialog, R.id.textView1));
		assertEquals(noData, text(dialog, R.id.textView2));
		assertEquals(" Sunny", text(dialog, R.id.textView3));
	}
}
