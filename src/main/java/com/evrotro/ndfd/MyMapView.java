/*
 * Shows weather hazards for the visible map area as icon markers and starts a weather lookup on a
 * long press. dispatchDraw runs after each draw: it keeps the zoom between 4 and 15, records the
 * map corners and tracks a panning state. It calls drawOverlays once, on the first still frame
 * after the centre or zoom changed. drawOverlays measures the visible width and height in km and
 * queries hazards inside the bottom-left/top-right box through dbHelper. It then rebuilds the
 * shared NDFDActivity.itemizedOverlay with one MyOverlayItem per row, picking an icon from the
 * hazard code. onTouchEvent timestamps each press and release; a release more than 1.5 s after its
 * press, with the map centre unchanged, sends the touched point's coordinates to
 * NDFDGetWeatherData24.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.evrotro.ndfs.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Projection;

public class MyMapView extends MapView {
	
	
	static final String TAG = "MyMapView";
	/**
	 * Last centre seen while moving. Starting at 0,0 means the first real frame differs unless the
	 * map opens exactly there, so panning goes to 1 and the next still frame builds the initial
	 * markers.
	 */
	GeoPoint oldMapCenter = new GeoPoint(0, 0);
	/**
	 * Centres captured at ACTION_UP and ACTION_DOWN. Both start as the same object, so before any
	 * touch they compare equal.
	 */
	GeoPoint checkuMapCenter = oldMapCenter;
	GeoPoint checkdMapCenter = oldMapCenter;	
	GeoPoint mapLU;
	GeoPoint mapRU;
	GeoPoint mapLB;
	GeoPoint mapRB;	
	GeoPoint mapCenter;
	/**
	 * Built during field initialisation with the view's context. The readable database below is
	 * opened once per view and reused by every drawOverlays query.
	 */
	dbHelper dbhelper = new dbHelper(getContext());
	SQLiteDatabase db = dbhelper.getReadableDatabase();
	/**
	 * Visible width and height in whole km (floored) and the derived resolution. Only drawOverlays
	 * sets them, so they stay 0 until it first runs.
	 */
	public int widthkm;
	public int heigthkm;
	public int resolutionkm;
	MyItemizedOverlay itemizedOverlay;
	/**
	 * Zoom bounds applied in dispatchDraw after the frame is drawn, so one frame can still render
	 * outside them.
	 */
	private int minZoomLevel=4;
	private int maxZoomLevel=15;
	/**
	 * Zoom of the current frame and of the previous one; a difference marks movement for the
	 * panning state.
	 */
	private int zoomLevel=minZoomLevel;
    private int oldZoomLevel=zoomLevel;
	private long taptime=0;
	private Boolean locktap=false;
    /**
     * Times in ms of the latest ACTION_DOWN and ACTION_UP. tendTime keeps the previous gesture's
     * value until the next release.
     */
    private long tstartTime=0, tendTime=0;
	/**
	 * Panning state: 0 idle, 1 centre or zoom changed on the last frame, 2 markers just rebuilt
	 * after movement stopped.
	 */
	int panning=0;	
	
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction()==MotionEvent.ACTION_DOWN) {
			tstartTime = System.currentTimeMillis();
			// Centre at press time, compared with the centre at release to rule out a drag.
			checkdMapCenter=getMapCenter();
		} else if (e.getAction()==MotionEvent.ACTION_UP) {
			tendTime = System.currentTimeMillis();
			checkuMapCenter=getMapCenter();
		}
		// Tested on every event, not only ACTION_UP. A fresh ACTION_DOWN sets tstartTime later
		// than the old tendTime, so the difference stays negative until this press is released.
		// The condition holds for a release at least 1501 ms after its press, with both E6
		// coordinates of the centre unchanged; a difference below 1 between integers means they
		// are equal.
		if (
				( (tendTime-tstartTime) > 1500) &&
				( (Math.abs( checkuMapCenter.getLongitudeE6()-checkdMapCenter.getLongitudeE6())) < 1) &&
				( (Math.abs( checkuMapCenter.getLatitudeE6()-checkdMapCenter.getLatitudeE6())) < 1)) {
			// Uses the position of the current event, the release point, not the press point.
			GeoPoint touchGeoPoint = getProjection().fromPixels((int)e.getX(),(int)e.getY());
			NDFDGetWeatherData24 getwd = new NDFDGetWeatherData24(getContext(),NDFDActivity.progressBar2);
			// Passes "lat,lon" in decimal degrees. For example, latitudeE6 40712800 and
			// longitudeE6 -74006000 give "40.7128,-74.006".
			getwd.execute("" + (touchGeoPoint.getLatitudeE6()/1E6) + "," + (touchGeoPoint.getLongitudeE6()/1E6));	
		}
		return super.onTouchEvent (e);
     }
 
	
	/**
	 * Rebuilds the hazard markers for the area on screen. dispatchDraw calls it once the map stops
	 * moving. It projects the view's pixel corners, so it depends on the current width, height and
	 * projection.
	 */
	public void drawOverlays() {

		Projection mapproj=getProjection();
		// Corners use getWidth()-1 and getHeight()-1, the last pixels inside the view.
		mapLU = mapproj.fromPixels(0, 0);
		mapRU = mapproj.fromPixels(getWidth()-1, 0);
		mapLB = mapproj.fromPixels(0, getHeight()-1);
		mapRB = mapproj.fromPixels(getWidth()-1, getHeight()-1);
		
		Location pointLU = new Location("upperleft");
		Location pointRU = new Location("upperright");
		Location pointLB = new Location("bottomleft");
		
		pointLU.setLatitude(mapLU.getLatitudeE6()/1E6);
		pointLU.setLongitude(mapLU.getLongitudeE6()/1E6);
		pointRU.setLatitude(mapRU.getLatitudeE6()/1E6);
		pointRU.setLongitude(mapRU.getLongitudeE6()/1E6);
		pointLB.setLatitude(mapLB.getLatitudeE6()/1E6);
		pointLB.setLongitude(mapLB.getLongitudeE6()/1E6);
		
		// Location.distanceTo returns metres; dividing by 1000 and flooring gives whole km, e.g.
		// 431870 m becomes 431.
		widthkm = (int)Math.floor(pointLU.distanceTo(pointRU)/1000);
		heigthkm = (int)Math.floor(pointLU.distanceTo(pointLB)/1000);
		
		//round the resolution to multiples of 5km
		resolutionkm=widthkm/25;
		// About 25 cells across the width, cut down to a multiple of 5. For example, widthkm 431
		// gives 17, minus 17%5=2, so 15.
		resolutionkm=resolutionkm-(resolutionkm%5);
        // Narrow views round down to 0 (widthkm 100 gives 4, minus 4, so 0); the floor of 5 keeps
        // the resolution positive.
        if (resolutionkm<5) {
            Log.d(TAG,"Resolution is "+resolutionkm+" it is less than 5. I'm forcing it at 5");
            resolutionkm=5;
        }        
		
		Log.d(TAG,"mapLU: "+pointLU.getLatitude()+","+pointLU.getLongitude());
		Log.d(TAG,"mapRU: "+pointRU.getLatitude()+","+pointRU.getLongitude());
		Log.d(TAG,"mapLB: "+pointLB.getLatitude()+","+pointLB.getLongitude());
		Log.d(TAG,"mapRB: "+mapRB.getLatitudeE6()/1E6+","+mapRB.getLongitudeE6()/1E6);
		Log.d(TAG,"Width: "+widthkm+"km Heigth: "+heigthkm+"km Resolution: "+resolutionkm+"km ZoomLevel: "+getZoomLevel());
		
        // The bounding box is passed as the bottom-left and top-right corners just projected.
        // dbHelper.getHazards fixes the column layout, which is read by index below.
        Cursor hazardcursor = dbhelper.getHazards(db,mapLB,mapRU);
		
        String svt="";
        String evt="";
        String hazardcode="";
        String hazardsignificance="";
        String hazardphenomena="";
        String hazardtype="";
        String hazardurl="";
        int hazardlatstart,hazardlngstart;
        
		// The overlay is a static shared with NDFDActivity. Clearing it and this view's overlay
		// list first keeps markers from piling up across rebuilds.
		NDFDActivity.itemizedOverlay.clear();
		getOverlays().clear();		

		long starttime=0, endtime=0;
		starttime=System.currentTimeMillis();		
        
        // One marker per row, with no de-duplication; columns 4 to 6 are not read here.
        while (hazardcursor.moveToNext()) {
        
        	// Columns 0 and 1 are latitude and longitude already in microdegrees, passed straight
        	// to GeoPoint.
        	hazardlatstart=hazardcursor.getInt(0);
        	hazardlngstart=hazardcursor.getInt(1);

        	svt=hazardcursor.getString(2); //svt
	        evt=hazardcursor.getString(3); //evt

	        hazardcode=hazardcursor.getString(7);
	        hazardphenomena=hazardcursor.getString(8);
	        hazardsignificance=hazardcursor.getString(9);
	        hazardtype=hazardcursor.getString(10);
	        hazardurl=hazardcursor.getString(11);
	        
			GeoPoint point=new GeoPoint(hazardlatstart,hazardlngstart);
        	
			// Title is significance, a space, phenomena, a newline and type. The snippet wraps the
			// start and end strings from columns 2 and 3, and the URL is carried on the item.
			MyOverlayItem overlayitem = new MyOverlayItem(
	        		point, 
	                hazardsignificance+" "+hazardphenomena+"\n"+hazardtype,
	                "starting on:\n" + svt +"\nuntil:\n" + evt,
	                hazardurl);
	        				
	        Drawable d = null;
	        Boolean dosetbounds=true;
	        // Splits on the literal dot into a phenomenon part and a significance part, e.g.
	        // "TO.W" gives ["TO","W"]. Any other number of parts skips icon selection entirely,
	        // and setMarker is not called.
	        String[] tmpvec=hazardcode.split("\\.");
	        if (tmpvec.length==2) {
	        	// Matching uses contains, so branch order decides when a first part holds two
	        	// listed codes: the earlier branch wins. In each branch W picks the warning icon,
	        	// then Y the advisory, then A or S the watch. Several codes share one icon family:
	        	// HW and BW map to highwind, and FA, FF, CF and LS to flood.
	        	if (tmpvec[0].contains("HW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.highwind_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.highwind_advisory);
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
			        	d = getResources().getDrawable(R.drawable.highwind_watch);
					}		            
		        } else if (tmpvec[0].contains("BW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.highwind_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.highwind_advisory);
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
			        	d = getResources().getDrawable(R.drawable.highwind_watch);
					}		            
		        } else if (tmpvec[0].contains("WI")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.wind_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.wind_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.wind_watch);
					}		            
		        } else if (tmpvec[0].contains("SC")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.smallcraft_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.smallcraft_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.smallcraft_watch);
					}		            
		        } else if (tmpvec[0].contains("SW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.smallcraft_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.smallcraft_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.smallcraft_watch);
					}		            
		        } else if (tmpvec[0].contains("SI")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.smallcraft_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.smallcraft_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.smallcraft_watch);
					}		            
		        } else if (tmpvec[0].contains("UP")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.smallcraft_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.smallcraft_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.smallcraft_watch);
					}		            
		        } else if (tmpvec[0].contains("LW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.wind_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.wind_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.wind_watch);
					}		            
		        } else if (tmpvec[0].contains("FA")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.flood_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.flood_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.flood_watch);
					}		            
		        } else if (tmpvec[0].contains("FF")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.flood_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.flood_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.flood_watch);
					}		            
		        } else if (tmpvec[0].contains("CF")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.flood_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.flood_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.flood_watch);
					}		            
		        } else if (tmpvec[0].contains("LS")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.flood_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.flood_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.flood_watch);
					}		            
		        } else if (tmpvec[0].contains("FR")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.frost_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.frost_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.frost_watch);
					}		            
		        } else if (tmpvec[0].contains("FZ")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.frost_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.frost_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.frost_watch);
					}		            
		        } else if (tmpvec[0].contains("HZ")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.frost_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.frost_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.frost_watch);
					}		            
		        } else if (tmpvec[0].contains("BZ")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.frost_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.frost_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.frost_watch);
					}		            
		        } else if (tmpvec[0].contains("FW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.fireweather_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.fireweather_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.fireweather_watch);
					}		            
		        } else if (tmpvec[0].contains("SU")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.highsurf_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.highsurf_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.highsurf_watch);
					}		            
		        } else if (tmpvec[0].contains("GL")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.gale_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.gale_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.gale_watch);
					}		            
		        } else if (tmpvec[0].contains("SR")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.storm_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.storm_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.storm_watch);
					}		            
		        } else if (tmpvec[0].contains("SV")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.storm_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.storm_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.storm_watch);
					}		            
		        } else if (tmpvec[0].contains("FG")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.fog_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.fog_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.fog_watch);
					}		            
		        } else if (tmpvec[0].contains("MF")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.fog_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.fog_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.fog_watch);
					}		            
		        } else if (tmpvec[0].contains("ZF")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.fog_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.fog_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.fog_watch);
					}		            
		        } else if (tmpvec[0].contains("MA")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.marine_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.marine_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.marine_watch);
					}		            
		        } else if (tmpvec[0].contains("SE")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.hazardsea_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.hazardsea_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.hazardsea_watch);
					}		            
		        } else if (tmpvec[0].contains("WS")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.winterstorm_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.winterstorm_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.winterstorm_watch);
					}		            
		        } else if (tmpvec[0].contains("DU")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.blowingdust_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.blowingdust_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.blowingdust_watch);
					}		            
		        } else if (tmpvec[0].contains("WW")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.frost_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.frost_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.frost_watch);
					}		            
		        } else if (tmpvec[0].contains("WC")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.windchill_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.windchill_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.windchill_watch);
					}		            
		        } else if (tmpvec[0].contains("AS")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.airstagnation_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.airstagnation_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.airstagnation_watch);
					}		            
		        } else if (tmpvec[0].contains("ZR")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.rain_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.rain_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.rain_watch);
					}		            
		        } else if (tmpvec[0].contains("TO")) {
			        if (tmpvec[1].contains("W")) {	
			        	d = getResources().getDrawable(R.drawable.tornado_warning);
			        } else if (tmpvec[1].contains("Y")) {
			        	d = getResources().getDrawable(R.drawable.tornado_advisory);						
					} else if (tmpvec[1].contains("A") || tmpvec[1].contains("S") ) {
						d = getResources().getDrawable(R.drawable.tornado_watch);
					}		            
		        } else {
		        	// Unknown phenomenon: d stays null, yet setMarker is still called below.
		        	Log.d(TAG,"uncatalog hazardcode "+hazardcode);
		        	dosetbounds=false;
		        }
		        // Bounds 0,0 to 32,32 px apply only when an icon was found. A known phenomenon
		        // whose second part has no W, Y, A or S also leaves d null.
		        if (dosetbounds && d != null) d.setBounds(0, 0, 32, 32);
	        	// Sets a null marker when no icon matched.
	        	overlayitem.setMarker(d);
		    } else {
		    	Log.d(TAG,"Strange hazardcode......... ["+hazardcode+"]........................");
		    }	        
        	// Every row is added, including those with an unmatched or malformed code.
        	NDFDActivity.itemizedOverlay.addOverlay(overlayitem);
            
        }
        // Attached once, after all items are in the overlay.
        getOverlays().add(NDFDActivity.itemizedOverlay);
        endtime=System.currentTimeMillis();
        Log.d(TAG,"Render Overlay processed in "+(endtime-starttime)+" ms...");
        hazardcursor.close();

	}
	    
	@Override
    protected void dispatchDraw(Canvas c) {
		
		super.dispatchDraw(c);
		
    	Projection mapproj=getProjection();
    	// Refreshes the query corners each frame; drawOverlays recomputes them before querying.
    	mapLB = mapproj.fromPixels(0, getHeight()-1);
    	mapRU = mapproj.fromPixels(getWidth()-1, 0);
		mapCenter=getMapCenter();
		zoomLevel=getZoomLevel();
        // setZoom takes effect on a later frame, so the out-of-range value is still what zoomLevel
        // and oldZoomLevel hold below.
        if (zoomLevel<minZoomLevel) {
        	getController().setZoom(minZoomLevel);
        } else if (zoomLevel>maxZoomLevel) {
        	getController().setZoom(maxZoomLevel);
        }
		// Counts as moving when longitude or latitude changed since the last moving frame.
		if ( (mapCenter.getLongitudeE6()!=oldMapCenter.getLongitudeE6()) || (mapCenter.getLatitudeE6()!=oldMapCenter.getLatitudeE6()) ) {
				oldMapCenter=mapCenter;
				panning=1;
		} else {
			// First still frame after movement: rebuild once and move to 2, so later still frames
			// drop to 0 instead of rebuilding again. Trace: moved, moved, still gives 1, 1, 2 with
			// one rebuild; one more still frame gives 0.
			if (panning==1) {
				panning=2;
				drawOverlays();
			} else {
				panning=0;
			}
		}
		// A new zoom level counts as a move too, so the next still frame rebuilds the overlays.
		if (zoomLevel!=oldZoomLevel) {
			oldZoomLevel=zoomLevel;
			panning=1;
		}
	}
}
