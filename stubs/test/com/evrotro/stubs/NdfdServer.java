/*
 * Stand-in for the NDFD XML web service (graphical.weather.gov), which no machine here reaches.
 * A small working server on 127.0.0.1: the app's own, unchanged URLs reach it through the JVM's
 * proxy setting (http.proxyHost/http.proxyPort), which start() sets. Every answer is computed
 * from the request (its end time bounds the time series), the time of the request and the hazard
 * areas in stubs/ndfd-hazards.csv.
 * It is written from what the app sends and what its SAX handlers read, not from the service.
 */
package com.evrotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class NdfdServer {
	static final String ICONS = "http://graphical.weather.gov/xml/icons/";
	static final int HOURS = 72;
	static final double KM_PER_DEGREE = 111.2;

	private final HttpServer server;
	private final List<String[]> areas = new ArrayList<String[]>();
	/** How many points' hazards were asked for, so that a caller can see the sampling. */
	public final AtomicInteger hazardRequests = new AtomicInteger();

	private NdfdServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				areas.add(line.split(","));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
	}

	/** Serves the stand-in and points the JVM's http proxy at it. */
	public static NdfdServer start() throws IOException {
		NdfdServer ndfd = new NdfdServer(new File(System.getProperty("basedir", "."), "stubs/ndfd-hazards.csv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(ndfd.server.getAddress().getPort()));
		return ndfd;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml";
		if (path.endsWith("/ndfdXMLclient.php") && "LatLonListSquare".equals(q.get("whichClient"))) {
			body = latLonList(q).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/ndfdXMLclient.php") && "wwa".equals(q.get("wwa"))) {
			hazardRequests.incrementAndGet();
			body = hazards(q.get("lat"), q.get("lon"), hoursUntil(q.get("end"), HOURS)).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/ndfdXMLclient.php") && "NDFDgen".equals(q.get("whichClient"))) {
			body = timeSeries(q.get("lat"), q.get("lon"), hoursUntil(q.get("end"), 48) / 3).getBytes(StandardCharsets.UTF_8);
		} else if (path.endsWith("/ndfdBrowserClientByDay.php")) {
			body = byDay(q.get("lat"), q.get("lon"), Integer.parseInt(q.get("numDays"))).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/xml/icons/") && path.endsWith(".png")) {
			// Not image/*: this JVM hands an image producer, not a stream, for those.
			type = "application/octet-stream";
			body = icon(path.substring(11, path.length() - 4));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** Grid points listResolutionSquare km apart over the box centred on the request's point. */
	static String latLonList(Map<String, String> q) {
		// Points are spaced out from the centre at a flat 111.2 km per degree of latitude, not
		// taken from the NDFD grid that the service answers with.
		double lat = Double.parseDouble(q.get("listCenterPointLat"));
		double lon = Double.parseDouble(q.get("listCenterPointLon"));
		double heightKm = Double.parseDouble(q.get("listDistanceLat"));
		double widthKm = Double.parseDouble(q.get("listDistanceLon"));
		double res = Double.parseDouble(q.get("listResolutionSquare"));
		StringBuilder points = new StringBuilder();
		for (int row = 0; row <= (int) (heightKm / res); row++) {
			double plat = lat + (heightKm / 2 - row * res) / KM_PER_DEGREE;
			double kmPerLon = KM_PER_DEGREE * Math.cos(Math.toRadians(plat));
			for (int col = 0; col <= (int) (widthKm / res); col++) {
				double plon = lon + (col * res - widthKm / 2) / kmPerLon;
				points.append(points.length() == 0 ? "" : " ").append(String.format(Locale.US, "%.2f,%.2f", plat, plon));
			}
		}
		return "<?xml version=\"1.0\"?>\n<dwml version=\"1.0\">\n<latLonList>" + points + "</latLonList>\n</dwml>\n";
	}

	private static String head(String lat, String lon) {
		return "<?xml version=\"1.0\"?>\n<dwml version=\"1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n<data>\n"
				+ "<location><location-key>point1</location-key><point latitude=\"" + lat + "\" longitude=\"" + lon + "\"/></location>\n";
	}

	private static String foot(String lat, String lon) {
		return "<moreWeatherInformation applicable-location=\"point1\">http://forecast.weather.gov/MapClick.php?textField1="
				+ lat + "&amp;textField2=" + lon + "</moreWeatherInformation>\n</data>\n</dwml>\n";
	}

	/** The hour the request falls in, as the start of every hourly layout. */
	private static Calendar thisHour() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Hours of data, at most max, from this hour to the request's end: all when end is empty. */
	static int hoursUntil(String end, int max) {
		if (end == null || end.isEmpty()) {
			return max;
		}
		long endMillis = LocalDateTime.parse(end).atZone(ZoneId.of("America/New_York")).toInstant().toEpochMilli();
		return (int) Math.max(0, Math.min(max, (endMillis - thisHour().getTimeInMillis()) / 3600000));
	}

	/** Times of a layout: count steps of stepHours from hour offset first of thisHour(). */
	private static String layout(String key, int first, int stepHours, int count, int endHours) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		StringBuilder s = new StringBuilder("<time-layout time-coordinate=\"local\" summarization=\"" + (endHours > 0 ? "24hourly" : "none") + "\">\n<layout-key>" + key + "</layout-key>\n");
		for (int i = 0; i < count; i++) {
			Calendar c = thisHour();
			c.add(Calendar.HOUR_OF_DAY, first + i * stepHours);
			s.append("<start-valid-time>").append(f.format(c.getTime())).append("</start-valid-time>\n");
			if (endHours > 0) {
				c.add(Calendar.HOUR_OF_DAY, endHours);
				s.append("<end-valid-time>").append(f.format(c.getTime())).append("</end-valid-time>\n");
			}
		}
		return s.append("</time-layout>\n").toString();
	}

	/** The area of the data file that holds the point, if any. */
	private String[] area(double lat, double lon) {
		for (String[] a : areas) {
			if (lat >= Double.parseDouble(a[0]) && lat <= Double.parseDouble(a[1]) && lon >= Double.parseDouble(a[2]) && lon <= Double.parseDouble(a[3])) {
				return a;
			}
		}
		return null;
	}

	/** NDFDgen with wwa: an hourly layout and one hazard-conditions per hour. */
	String hazards(String lat, String lon, int hours) {
		String[] a = area(Double.parseDouble(lat), Double.parseDouble(lon));
		StringBuilder s = new StringBuilder(head(lat, lon)).append(layout("k-p1h-n" + hours + "-1", 0, 1, hours, 0));
		s.append("<parameters applicable-location=\"point1\">\n<hazards time-layout=\"k-p1h-n" + hours + "-1\">\n<name>Watches, Warnings, and Advisories</name>\n");
		for (int h = 0; h < hours; h++) {
			if (a != null && h >= Integer.parseInt(a[9]) && h <= Integer.parseInt(a[10])) {
				s.append("<hazard-conditions><hazard hazardCode=\"").append(a[4]).append("\" phenomena=\"").append(a[5])
						.append("\" significance=\"").append(a[6]).append("\" hazardType=\"").append(a[7])
						.append("\"><hazardTextURL>").append(a[8].replace("&", "&amp;")).append("</hazardTextURL></hazard></hazard-conditions>\n");
			} else {
				s.append("<hazard-conditions/>\n");
			}
		}
		return s.append("</hazards>\n</parameters>\n</data>\n</dwml>\n").toString();
	}

	/** Mean temperature in °F of a day at a latitude: colder to the north and in winter. */
	static double meanTemperature(double lat, int dayOfYear) {
		double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.0);
		return 75 - 1.1 * (lat - 25) + (10 + 0.5 * (lat - 25)) * season;
	}

	/** Chance of precipitation in percent, in steps of 10, from the point and the day. */
	static int precipitation(double lat, double lon, int dayOfYear) {
		return 10 * (int) (Math.abs(Math.sin(lat * 7 + lon * 3 + dayOfYear)) * 10);
	}

	/** Weather summary and icon name for a day's maximum and chance of precipitation. */
	static String[] weather(double max, int pop) {
		boolean snow = max <= 34;
		if (pop >= 60) {
			return snow ? new String[] {"Snow Likely", "snow", "likely", "snow"} : new String[] {"Rain Likely", "rain", "likely", "rain"};
		} else if (pop >= 30) {
			return snow ? new String[] {"Chance Snow", "snow", "chance", "snow"} : new String[] {"Chance Showers", "showers", "chance", "rain showers"};
		}
		return new String[] {"Sunny", "sunny", null, null};
	}

	private static int dayOfYear(int dayOffset) {
		Calendar c = thisHour();
		c.add(Calendar.DAY_OF_YEAR, dayOffset);
		return c.get(Calendar.DAY_OF_YEAR);
	}

	/** NDFDgenByDay, 24 hourly: daily maximum and minimum, chance of precipitation, weather, icons. */
	static String byDay(String lat, String lon, int days) {
		// Any format or startDate in the query is not read: days always start today and come 24
		// hourly, while the service honours both.
		double la = Double.parseDouble(lat);
		double lo = Double.parseDouble(lon);
		int toDay = 6 - thisHour().get(Calendar.HOUR_OF_DAY);
		StringBuilder max = new StringBuilder(), min = new StringBuilder(), pop = new StringBuilder(), wx = new StringBuilder(), icons = new StringBuilder();
		for (int d = 0; d < days; d++) {
			int day = dayOfYear(d);
			double mean = meanTemperature(la, day);
			int p = precipitation(la, lo, day);
			String[] w = weather(mean + 10, p);
			max.append("<value>").append(Math.round(mean + 10)).append("</value>");
			min.append("<value>").append(Math.round(mean - 10)).append("</value>");
			pop.append("<value>").append(p).append("</value><value>").append(p / 2).append("</value>");
			wx.append("<weather-conditions weather-summary=\"").append(w[0]).append("\">");
			if (w[2] != null) {
				wx.append("<value coverage=\"").append(w[2]).append("\" intensity=\"light\" weather-type=\"").append(w[3]).append("\" qualifier=\"none\"/>");
			}
			wx.append("</weather-conditions>\n");
			icons.append("<icon-link>").append(ICONS).append(w[1]).append(".png</icon-link>");
		}
		return head(lat, lon)
				+ layout("k-p24h-n" + days + "-1", toDay, 24, days, 12)
				+ layout("k-p24h-n" + days + "-2", toDay + 12, 24, days, 12)
				+ layout("k-p12h-n" + (2 * days) + "-3", toDay, 12, 2 * days, 12)
				+ "<parameters applicable-location=\"point1\">\n"
				+ "<temperature type=\"maximum\" units=\"Fahrenheit\" time-layout=\"k-p24h-n" + days + "-1\"><name>Daily Maximum Temperature</name>" + max + "</temperature>\n"
				+ "<temperature type=\"minimum\" units=\"Fahrenheit\" time-layout=\"k-p24h-n" + days + "-2\"><name>Daily Minimum Temperature</name>" + min + "</temperature>\n"
				+ "<probability-of-precipitation type=\"12 hour\" units=\"percent\" time-layout=\"k-p12h-n" + (2 * days) + "-3\"><name>12 Hourly Probability of Precipitation</name>" + pop + "</probability-of-precipitation>\n"
				+ "<weather time-layout=\"k-p24h-n" + days + "-1\"><name>Weather Type, Coverage, and Intensity</name>\n" + wx + "</weather>\n"
				+ "<conditions-icon type=\"forecast-NWS\" time-layout=\"k-p24h-n" + days + "-1\"><name>Conditions Icons</name>" + icons + "</conditions-icon>\n"
				+ "</parameters>\n" + foot(lat, lon);
	}

	/** NDFDgen time series, 3 hourly over two days at most: temperature, wind, humidity, weather, waves. */
	static String timeSeries(String lat, String lon, int steps) {
		// The query's element flags are not read: the same six series come back whatever was asked
		// for, while the service returns only the elements requested.
		double la = Double.parseDouble(lat);
		double lo = Double.parseDouble(lon);
		StringBuilder temp = new StringBuilder(), speed = new StringBuilder(), dir = new StringBuilder(), rh = new StringBuilder(), wx = new StringBuilder(), waves = new StringBuilder();
		int startHour = thisHour().get(Calendar.HOUR_OF_DAY);
		for (int i = 0; i < steps; i++) {
			int hour = (startHour + 3 * i) % 24;
			int day = dayOfYear((startHour + 3 * i) / 24);
			double t = meanTemperature(la, day) - 10 * Math.cos(2 * Math.PI * (hour - 3) / 24);
			int pop = precipitation(la, lo, day);
			int knots = 5 + (int) (Math.abs(Math.cos(la * 5 + lo + i)) * 20);
			temp.append("<value>").append(Math.round(t)).append("</value>");
			speed.append("<value>").append(knots).append("</value>");
			dir.append("<value>").append((int) ((lo + 180) * 7 + i * 15) % 360).append("</value>");
			rh.append("<value>").append(Math.min(100, 35 + pop / 2 + (int) Math.abs(Math.sin(hour) * 10))).append("</value>");
			waves.append("<value>").append(knots / 5).append("</value>");
			String[] w = weather(t, pop);
			wx.append("<weather-conditions>");
			if (w[2] != null) {
				wx.append("<value coverage=\"").append(w[2]).append("\" intensity=\"light\" weather-type=\"").append(w[3])
						.append("\" qualifier=\"none\"><visibility units=\"statute miles\">").append(pop >= 60 ? 2 : 6).append("</visibility></value>");
			}
			wx.append("</weather-conditions>\n");
		}
		String key = "k-p3h-n" + steps + "-1";
		return head(lat, lon) + layout(key, 0, 3, steps, 0)
				+ "<parameters applicable-location=\"point1\">\n"
				+ "<temperature type=\"hourly\" units=\"Fahrenheit\" time-layout=\"" + key + "\"><name>Temperature</name>" + temp + "</temperature>\n"
				+ "<wind-speed type=\"sustained\" units=\"knots\" time-layout=\"" + key + "\"><name>Wind Speed</name>" + speed + "</wind-speed>\n"
				+ "<direction type=\"wind\" units=\"degrees true\" time-layout=\"" + key + "\"><name>Wind Direction</name>" + dir + "</direction>\n"
				+ "<humidity type=\"relative\" units=\"percent\" time-layout=\"" + key + "\"><name>Relative Humidity</name>" + rh + "</humidity>\n"
				+ "<weather time-layout=\"" + key + "\"><name>Weather Type, Coverage, and Intensity</name>\n" + wx + "</weather>\n"
				+ "<water-state time-layout=\"" + key + "\"><waves type=\"significant\" units=\"feet\"><name>Wave Height</name>" + waves + "</waves></water-state>\n"
				+ "</parameters>\n" + foot(lat, lon);
	}

	/** A small solid icon, its colour telling the weather. */
	static byte[] icon(String name) throws IOException {
		// Every icon is one flat colour picked by name, while the service's icons are pictures of
		// the weather.
		Color color = name.equals("snow") ? new Color(200, 220, 255) : name.equals("sunny") ? Color.ORANGE : new Color(40, 90, 200);
		BufferedImage image = new BufferedImage(55, 58, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
