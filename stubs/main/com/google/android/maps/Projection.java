/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): turns pixels of the view into
 * points and back, in Web Mercator with 256-pixel tiles, for the view's centre, zoom and size.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final double worldSize;
	private final double centerX;
	private final double centerY;
	private final int width;
	private final int height;

	Projection(GeoPoint center, int zoomLevel, int width, int height) {
		this.worldSize = 256.0 * Math.pow(2, zoomLevel);
		this.centerX = worldX(center.getLongitudeE6() / 1E6);
		this.centerY = worldY(center.getLatitudeE6() / 1E6);
		this.width = width;
		this.height = height;
	}

	private double worldX(double lon) {
		return (lon + 180) / 360 * worldSize;
	}

	private double worldY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public GeoPoint fromPixels(int x, int y) {
		double wx = centerX + x - width / 2.0;
		double wy = centerY + y - height / 2.0;
		double lon = wx / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(worldX(point.getLongitudeE6() / 1E6) - centerX + width / 2.0);
		out.y = (int) Math.round(worldY(point.getLatitudeE6() / 1E6) - centerY + height / 2.0);
		return out;
	}
}
