/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps). No map renderer is rebuilt:
 * the view keeps a centre and a zoom level, draws a plain background (another colour in
 * satellite mode) and then its overlays. A drag pans the centre; a tap goes to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private static final int MAP_COLOR = 0xffe8e0c8;
	private static final int SATELLITE_COLOR = 0xff23402e;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = 1;
	private boolean satellite;
	private float lastX, lastY;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		// No API key is read from the attributes in this stub, while the add-on's MapView throws
		// when its layout gives none.
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(center, zoomLevel, getWidth(), getHeight());
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	/** The stand-in has no zoom controls; zoom changes through the MapController. */
	public void setBuiltInZoomControls(boolean on) {
	}

	int setZoom(int level) {
		zoomLevel = Math.max(1, Math.min(21, level));
		invalidate();
		return zoomLevel;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once, with shadow false, while the add-on's MapView first
			// makes a pass with shadow true.
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = e.getX();
			lastY = e.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - lastX;
			float dy = e.getY() - lastY;
			if (dragging || Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				dragging = true;
				setCenter(getProjection().fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
				lastX = e.getX();
				lastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint tapped = getProjection().fromPixels((int) e.getX(), (int) e.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(tapped, this)) {
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(e);
	}
}
