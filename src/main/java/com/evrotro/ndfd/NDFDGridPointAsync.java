/*
 * Fetches the wwa and critfireo elements for one "lat,lon" grid point in the background and logs
 * any hazards found. doInBackground builds an NDFDgen time-series query, parses the possibly
 * gzip-compressed response with SaxHandler, and returns its Grid_Point, or null when any exception
 * occurs. onPostExecute runs on the UI thread and logs the point's coordinates and every hazard
 * whose code is set.
 */
package com.evrotro.ndfd;

import android.os.AsyncTask;
import android.util.Log;

import com.evrotro.ndfd.DataSet_ndfd.Grid_Point;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NDFDGridPointAsync extends AsyncTask<String, String, Grid_Point> {
    static final String TAG="NDFDAsync";

    @Override
    protected void onPostExecute(Grid_Point result) {
    	super.onPostExecute(result);
    	// A failed fetch or parse gives null, and there is nothing to log.
    	if (result == null) {
    		return;
    	}

    	// lat6 and lon6 are logged exactly as stored, with no scaling.
    	Log.d(TAG, "lat: " + Double.toString(result.lat6)+" lon: " + Double.toString(result.lon6));
    
    	for (int i=0; i< result.SizeHazard();  i++) {
    		// Hazards without a code are skipped, so an entry that has only phenomena or
    		// significance is never logged.
    		if (result.GetHazard(i).code != null) {
    			Log.d(TAG, "Hazard found  at [" + Double.toString(result.lat6) + "," + Double.toString(result.lon6) +
    						"\n\tcode: " + result.GetHazard(i).code + " phenomena: " + result.GetHazard(i).phenomena + 
    						" significance: " + result.GetHazard(i).significance + " type: " + result.GetHazard(i).type +
    						" timelayout: " + result.GetHazard(i).time_layout);
    		}	
    	}
    }
 
	@Override
	protected Grid_Point doInBackground(String... gridpoint) {

		// Index 0 is latitude and index 1 is longitude, the same order the forecast tasks use.
		// Input without a comma throws here, before the try block.
		String[] tmpstr = gridpoint[0].split(","); 
		String longridpoint= tmpstr[1];
		String latgridpoint = tmpstr[0];

		String start       = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?whichClient=";
		String whichClient = "NDFDgen";
		String middle       = "&lat=";
		String middle2     = "&lon=" ;
		// Unlike the forecast queries, this tail requests only the critfireo and wwa elements.
		String end         = "&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&listLat1=&" + 
							"listLon1=&listLat2=&listLon2=&resolutionList=&endPoint1Lat=&endPoint1Lon=&" + 
							"endPoint2Lat=&endPoint2Lon=&listEndPoint1Lat=&listEndPoint1Lon=&listEndPoint2Lat=&" + 
							"listEndPoint2Lon=&zipCodeList=&listZipCodeList=&centerPointLat=&centerPointLon=&" + 
							"distanceLat=&distanceLon=&resolutionSquare=&listCenterPointLat=&listCenterPointLon=&" + 
							"listDistanceLat=&listDistanceLon=&listResolutionSquare=&citiesLevel=&" + 
							"listCitiesLevel=&sector=&gmlListLatLon=&featureType=&requestedTime=&startTime=&" + 
							"endTime=&compType=&propertyName=&product=time-series&begin=2004-01-01T00%3A00%3A00&" + 
							"end=&Unit=e&critfireo=critfireo&wwa=wwa&Submit=Submit";

		String myurl = start + whichClient + middle + latgridpoint + middle2 + longridpoint + end; 

	
		Grid_Point parsedData;
	    try {	
		    URL url = new URL(myurl);		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities in the downloaded document
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SaxHandler hazardHandler = new SaxHandler();
			xr.setContentHandler(hazardHandler);

			URLConnection connection = url.openConnection();
			InputStream httpInput = connection.getInputStream();
			if ("gzip".equals(connection.getContentEncoding())) {
		        httpInput = new GZIPInputStream(httpInput);
		      }
			InputSource wmResponse = new InputSource(httpInput);
			// The parse blocks until the whole response is read, so getParsedData sees the
			// handler's complete result.
			xr.parse(wmResponse);
			httpInput.close();
			parsedData = hazardHandler.getParsedData();
 		} catch (Exception e) {
			Log.d(TAG,"parse exception " + e.fillInStackTrace());
			// The failure is recorded only in the debug log, and the caller receives null.
			parsedData = null;
		}

		return parsedData;
	}
 
}
