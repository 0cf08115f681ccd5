/*
 * Sets up the main map screen: it places the banner ad and the map, hands the map view to the
 * shared application object so preference changes can restyle it, and applies the saved update and
 * satellite settings. The options menu either fetches forecast markers for the visible area
 * through an async task, built from the map's center and extent, or opens the preferences and city
 * search screens. The background update service is started in onCreate and stopped in onDestroy
 * under the same preference, so both must read the same key with the same default.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotro.ndfs.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;

import java.io.IOException;
import java.util.List;

public class NDFDActivity extends MapActivity {
	NDFDApplication ndfdApplication;
	MapController mc;
	List<Overlay> mapOverlays;
	private final static String TAG = "NDFDActivity";
	private SharedPreferences prefs;
	static MyItemizedOverlay itemizedOverlay;
	
	ProgressBar progressBar;

	static ProgressBar progressBar2;

	private AdView adView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come first: every findViewById below returns null until the layout is set.
		setContentView(R.layout.main);
		//*************************************
		// ADD ADV
		//*************************************
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainlayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		//*************************************

		//----------------------------------------------------------------

		ndfdApplication = (NDFDApplication) getApplication();
		// Stored on the application because its preference listener calls setSatellite and
		// invalidate on this view, so a satellite change before this assignment would find mapView
		// null.
		ndfdApplication.mapView = (MyMapView) findViewById(R.id.mapview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);

		ndfdApplication.mapView.setBuiltInZoomControls(true);
	
		prefs = ndfdApplication.getPreferences();

		// "Hack" to start service update
		if (prefs.getBoolean("prefUpdate", true)) {
			// Stopping first means the start below finds the service stopped and creates it anew,
			// rather than sending another start to a running instance.
			stopService(new Intent(getApplicationContext(),NDFDUpdateService.class));
			Log.d(TAG, "Starting Service......");
			startService(new Intent(getApplicationContext(),NDFDUpdateService.class));
		}

		if (prefs.getBoolean("prefSatellite", true)) {
			Log.d(TAG, "Using satellite map......");
			ndfdApplication.mapView.setSatellite(true);
		}
		else {
			Log.d(TAG, "Disabling satellite map......");
			ndfdApplication.mapView.setSatellite(false);

		}


		mc = ndfdApplication.mapView.getController();
		mc.setZoom(5); 

		// default USA Center....
		GeoPoint p = new GeoPoint(40178873, -97910156);
		mc.animateTo(p);

		this.mapOverlays = ndfdApplication.mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.mark8);
		this.itemizedOverlay = new MyItemizedOverlay(drawable, this);

		ndfdApplication.mapView.invalidate();

		// A failed createDataBase is only printed, and startup carries on.
		dbHelper2 dbhelper2 = new dbHelper2(getApplicationContext());
		try {
			dbhelper2.createDataBase();
		} catch (IOException e) {

			e.printStackTrace();
		}

		// Being offline only shows a notice; nothing on the screen is disabled.
		if(!isOnline()) {
			Toast.makeText(this, getString(R.string.strNoConnection), Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected boolean isRouteDisplayed() {

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.updateMenu:

			// GET MARKERS
			NDFDGetPointsAsync getpoints = new NDFDGetPointsAsync(getApplicationContext(),progressBar);
			// Parameters travel as one comma string "lat,lon,resolution,height,width". The E6
			// values divided by 1E06 give degrees, e.g. 40178873 becomes 40.178873.
			getpoints.execute(Double.toString(ndfdApplication.mapView.mapCenter.getLatitudeE6() / 1E06) 
					+ "," + Double.toString(ndfdApplication.mapView.mapCenter.getLongitudeE6() / 1E06) + "," + ndfdApplication.mapView.resolutionkm + "," + ndfdApplication.mapView.heigthkm + "," + ndfdApplication.mapView.widthkm);
			break;

		case R.id.itemPrefs:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		case R.id.itemSearchCity:
			Intent i = new Intent(this,citySearchActivity.class);
			startActivity(i);
			break;
		}

		// True is returned for every item, including ids that match no case.
		return true;
	}  



	@Override
	public void onDestroy() {
		adView.destroy();
		// Same key and default as onCreate, so the service is stopped only under the setting that
		// started it there.
		if (prefs.getBoolean("prefUpdate", true)) {
			Log.d(TAG, "Stoping Service......");
			stopService(new Intent(getApplicationContext(),NDFDUpdateService.class));}

		super.onDestroy();
	}


	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active; a connection still being set up counts as online.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
