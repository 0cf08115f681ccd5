/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): moves and zooms its MapView.
 * animateTo jumps to the point at once.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
