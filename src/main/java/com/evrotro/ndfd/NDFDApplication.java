/*
 * Holds state shared across the app: the preferences, the map view set by the main activity, the
 * notification flag and a count of update runs in progress. Preference changes are mirrored here
 * as they happen: the update service is started or stopped, the map's satellite layer is switched,
 * and the grid point cap and notification flag are refreshed. updatehazards runs a two-phase
 * fetch. One request returns the list of grid points in a fixed area, then each chosen point is
 * requested on its own, parsed and stored in the hazard database, and the seconds taken by each
 * phase feed an optional closing toast.
 */
package com.evrotro.ndfd;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.evrotro.ndfs.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NDFDApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener{

	static final String TAG = "NDFDApplication";
	/**
	 * Set by NDFDActivity.onCreate and null until then; the prefSatellite branch of
	 * onSharedPreferenceChanged dereferences it.
	 */
	MyMapView mapView;
	private SharedPreferences prefs;
	private boolean serviceRunning;

	public Boolean updaterunning = false;
	/**
	 * Number of hazard updates in progress; a new run is skipped once this reaches 2.
	 */
	public int updateinstances = 0;
	//defaults to 150
	public Integer gridPointsLimit = 150;


	/**
	 * Mirrors prefNotifications; read at the end of an update to decide whether to show the toast.
	 */
	public Boolean notifications = false;

	public boolean isServiceRunning() {
		return serviceRunning;
	}

	public void setServiceRunning(boolean serviceRunning) {
		this.serviceRunning = serviceRunning;
	}


	public SharedPreferences getPreferences() {
		return prefs;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		// prefs is null until this runs, so getPreferences returns null if called earlier.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		if(prefs.getBoolean("prefNotifications", false))
		{ notifications = true;
		}
		else
		{ notifications = false; 
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// Each key is checked on its own, and only the key that changed is acted on.
		if(key.equals("prefUpdate")) {
			if(prefs.getBoolean("prefUpdate", false))
			{	startService(new Intent(getApplicationContext(),NDFDUpdateService.class));
			}
			else
			{ stopService(new Intent(getApplicationContext(),NDFDUpdateService.class)); }
		}


		if(key.equals("prefSatellite")) {
			if(prefs.getBoolean("prefSatellite", false))
			{mapView.setSatellite(true);}
			else
			{mapView.setSatellite(false);}
			mapView.invalidate();
		}



		if(key.equals("prefGridPointsLimit")) {
			// The value is kept as a string preference, so it is parsed here; text that is not an
			// integer makes parseInt throw. The new cap takes effect at the next update.
			this.gridPointsLimit = Integer.parseInt(prefs.getString("prefGridPointsLimit", "150"));
		}

		if(key.equals("prefNotifications")) {
			if(prefs.getBoolean("prefNotifications", false))
			{ notifications = true;
			}
			else
			{ notifications = false; 
			}
		}

	}


	// Update ALL in the bounding box

	public synchronized void updatehazards()
	{
		// The method is synchronized on the application object, so a second caller waits until the
		// current run returns.
		Log.d(TAG,"********************************************************************************************************");
		Log.d(TAG,"                                     STARTING SERVICE UPDATE");
		Log.d(TAG,"********************************************************************************************************");

		// Same "lat,lon,resolution,latDistance,lonDistance" layout the menu passes to
		// NDFDGetPointsAsync, but with a fixed center and extent that do not depend on the map.
		hackNDFDGetPointsServiceAsync("40.1788733,-97.9101562,90,5000,4000");

	}

	private void hackNDFDGetPointsServiceAsync(String params) {

		// Fields are read by position: 0 latitude, 1 longitude, 2 resolution, 3 and 4 the
		// distances used in the request.
		String[] tmpstr = params.split(",");

		String lat = tmpstr[0];
		String lon = tmpstr[1];
		String res = tmpstr[2];

		String latw = tmpstr[3];
		String lonw = tmpstr[4];

		String myurl = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?whichClient=LatLonListSquare&lat=&lon=&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&listLat1=&listLon1=&listLat2=&listLon2=&resolutionList=&endPoint1Lat=&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=&listEndPoint1Lat=&listEndPoint1Lon=&listEndPoint2Lat=&listEndPoint2Lon=&zipCodeList=&listZipCodeList=&centerPointLat=&centerPointLon=&distanceLat=&distanceLon=&resolutionSquare=&listCenterPointLat="+ lat + "&listCenterPointLon=" + lon + "&listDistanceLat=" + latw + "&listDistanceLon=" + lonw + "&listResolutionSquare=" + res + "&citiesLevel=&listCitiesLevel=&sector=&gmlListLatLon=&featureType=&requestedTime=&startTime=&endTime=&compType=&propertyName=&product=time-series&begin=2004-01-01T00%3A00%3A00&end=2015-09-24T00%3A00%3A00&Unit=e&maxt=maxt&Submit=Submit";

		String mytimes = "";

		// Count of 2 or more means enough runs are already under way, so this call only logs and
		// returns.
		if (updateinstances >= 2)
		{
			Log.d(TAG,"Exiting ....gridpointlist already updating ......" + " " + updateinstances);
		}
		else
		{

			synchronized (getApplicationContext()) 
			{
				// Raised before any network work; it is lowered at the end of the success path and
				// in the outer catch, so a failed run does not keep later runs blocked.
				updateinstances++;
			}

			try {
				Log.d(TAG, myurl);

				URL url = new URL(myurl);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);

				SAXParser sp = spf.newSAXParser();

				XMLReader xr = sp.getXMLReader();

				/* Create a new ContentHandler and apply it to the XML-Reader*/
				SaxHandler2 gridPointsHandler = new SaxHandler2();

				xr.setContentHandler(gridPointsHandler);

				long starttime = System.currentTimeMillis();
				URLConnection  connection = url.openConnection();
				InputStream stream = connection.getInputStream();
				Log.d(TAG, "Content Encoding: " + connection.getContentEncoding());
				// The stream is wrapped for decompression only when the server reports gzip;
				// otherwise the raw stream is parsed.
				if ("gzip".equals(connection.getContentEncoding()))
				{
					stream = new GZIPInputStream(stream);
				}				

				InputSource wmResponse = new InputSource(stream);

				Log.d(TAG, "HTTP GET processed in " + (System.currentTimeMillis() - starttime) /1000 + " seconds");

				/* Parse the xml-data from our URL. */
				Log.d(TAG, "Start parsing response");
				xr.parse(wmResponse);
				stream.close();
				// Each entry is split on commas below, with index 0 used as latitude and index 1
				// as longitude.
				String[] gridpoints = gridPointsHandler.getParsedData();

				Log.d(TAG, "Parse completed in " + (System.currentTimeMillis() - starttime) /1000 + " seconds");

				//save  time elapsed
				mytimes = mytimes + Long.toString((System.currentTimeMillis() - starttime) /1000) ;

				//*********************************************
				// Ok have points.. let get data each ....
				// store in database...
				//*********************************************

				mytimes = mytimes + ",";

			// Timer is reset so the second figure in mytimes covers only the per-point phase;
			// mytimes ends up as "listSeconds,pointsSeconds".
			starttime = System.currentTimeMillis();

				Log.d(TAG, "Sarting to fech " + gridpoints.length + " grid points......");

				dbHelper dbhelper = new dbHelper(getApplicationContext());
				// One writable database is shared by every insert in the loop and closed after it.
				SQLiteDatabase db = dbhelper.getWritableDatabase();

				int step = 1;
				int startingidx = 0;
				// Effective cap is 150 plus the preference, e.g. 300 with the default of 150.
				int gridpointslimit = 150+gridPointsLimit;

				// too many points: sample every step-th point from a random start
				if(gridpoints.length > gridpointslimit)
				{
					// Example: 1000 points with a cap of 300 give step 1000/300 = 3 and
					// startingidx a random 1, 2 or 3, so the loop visits indexes such as 1, 4, 7
					// and so on.
					step = (gridpoints.length/gridpointslimit);
					startingidx = (int) (step * Math.random())+1;

					Log.d(TAG,"too much grid points reduce them from " + gridpoints.length + " to " + gridpointslimit + ". Stepping at " + step + " Random offset is " + startingidx);

				}



				// Without reduction, step is 1 and startingidx is 0, so every point is fetched.
				for (int i=startingidx+0; i < gridpoints.length; i = i + step)
				{

					String[] tmpgridpoint = gridpoints[i].split(",");

					String mygridurl = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?whichClient=NDFDgen&lat=" + tmpgridpoint[0] +  "&lon=" + tmpgridpoint[1] + "&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&listLat1=&listLon1=&listLat2=&listLon2=&resolutionList=&endPoint1Lat=&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=&listEndPoint1Lat=&listEndPoint1Lon=&listEndPoint2Lat=&listEndPoint2Lon=&zipCodeList=&listZipCodeList=&centerPointLat=&centerPointLon=&distanceLat=&distanceLon=&resolutionSquare=&listCenterPointLat=&listCenterPointLon=&listDistanceLat=&listDistanceLon=&listResolutionSquare=&citiesLevel=&listCitiesLevel=&sector=&gmlListLatLon=&featureType=&requestedTime=&startTime=&endTime=&compType=&propertyName=&product=time-series&begin=2004-01-01T00%3A00%3A00&end=&Unit=e&critfireo=critfireo&wwa=wwa&Submit=Submit";
					// A failure for one point is logged and the loop moves on to the next point.
					try {
						/* Create a URL we want to load some xml-data from. */
						URL url2 = new URL(mygridurl);

						/* Get a SAXParser from the SAXPArserFactory. */
						SAXParserFactory spf2 = SAXParserFactory.newInstance();
						spf2.setNamespaceAware(true);
						SAXParser sp2 = spf2.newSAXParser();

						/* Get the XMLReader of the SAXParser we created. */
						XMLReader xr2 = sp2.getXMLReader();
						/* Create a new ContentHandler and apply it to the XML-Reader*/
						SaxHandler hazardHandler = new SaxHandler();
						xr2.setContentHandler(hazardHandler);

						URLConnection  connection2 = url2.openConnection();
						InputStream stream2 = connection2.getInputStream();
						if ("gzip".equals(connection2.getContentEncoding()))
						{
							stream2 = new GZIPInputStream(stream2);
						}	

						try {
							InputSource wmResponse2 = new InputSource(stream2);
							xr2.parse(wmResponse2);

							// record data in the DB.
							DataSet_ndfd.Grid_Point parsedGridPoint = hazardHandler.getParsedData();

							dbhelper.insertHazard(db, parsedGridPoint);

						} catch (Exception e2) {
							Log.d(TAG, "parse exception " + e2.fillInStackTrace());
						} finally {
							// Closes the point's stream whether parsing and the insert succeeded
							// or not.
							stream2.close();
						}

					} catch (Exception e) {
						Log.d(TAG, "parse exception " + e.fillInStackTrace());
					}

				} // ******** Parse data each point and recording in db *******
				

			    db.close();
				
				Log.d(TAG, "Processed in " + (System.currentTimeMillis() - starttime) /1000 + " seconds...");

				mytimes = mytimes + Long.toString((System.currentTimeMillis() - starttime) /1000);

				synchronized (getApplicationContext()) 
				{
					updateinstances--;
				}

				if(notifications)
				{
					// tmpstr2[1] is the per-point phase time in seconds, which is the figure the
					// toast shows.
					final String[] tmpstr2 = mytimes.split(",");
					// The Updater thread has no looper, so the toast is shown from the main one.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.titleServiceUpdateFinished) + " " + tmpstr2[1] + " " + getApplicationContext().getString(R.string.strSeconds), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			catch (Exception e2) {
				// Reached on any failure in the list request, its parse or the database open; the
				// counter is lowered here as well.
				Log.d(TAG, "parse exception " + e2.fillInStackTrace());
				synchronized (getApplicationContext()) 
				{
					updateinstances--;
				}
			}

		}

	}

}
