/*
 * Map overlay item that keeps a hazard URL string alongside the usual point, title and snippet.
 */
package com.evrotro.ndfd;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MyOverlayItem extends OverlayItem {

	public String hazardurl;

	public MyOverlayItem(GeoPoint point, String title, String snippet, String hazardurl) {
		super(point, title, snippet);
		this.hazardurl=hazardurl;
	}
}
