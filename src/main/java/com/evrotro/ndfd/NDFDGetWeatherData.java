/*
 * Fetches a time-series point forecast for one latitude/longitude pair on a background thread and
 * writes it to the debug log. doInBackground builds the NDFDgen query from the "lat,lon" argument.
 * It streams the response through a SAX parser driven by SaxHandler3, unzipping it first when the
 * server reports gzip. It returns the handler's Grid_Point_Weather, or null if any exception
 * occurs. onPostExecute then runs on the UI thread and logs the temperature series, weather
 * conditions, more-information link and the wind, humidity and wave series; it shows nothing on
 * screen.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.evrotro.ndfd.DataSet_ndfd.Grid_Point_Weather;
import com.evrotro.ndfd.DataSet_ndfd.WeatherItem;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NDFDGetWeatherData extends AsyncTask<String, Integer, Grid_Point_Weather> {
    static final String TAG="NDFDGetWeatherData";

	Context mContext;
	ProgressBar progressBar;
	NDFDApplication ndfdApplication;

    @Override
    protected void onPostExecute(Grid_Point_Weather result) {
    	super.onPostExecute(result);

		// A null result means doInBackground caught an exception, so there is nothing to log.
		if (result == null){
			Log.d(TAG,"****************************************************** gridpointweather is null *****************************************************");
			return;
		}
		
		Log.d(TAG,"Temperatures\n------------------------");
		// Each temperature series carries its own time layout, type and units, followed by its
		// values indexed from 0.
		for (int i=0; i< result.SizeTemperature();  i++) {
			Log.d(TAG,"timelayout: " + result.GetTemperature(i).time_layout + " type: " + result.GetTemperature(i).type + " units: " + result.GetTemperature(i).units);
			for (int j=0; j < result.GetTemperature(i).SizeValues();  j++) {
				Log.d(TAG,"\t [" + j + "] " + result.GetTemperature(i).GetValue(j));				
			}
		}

		Log.d(TAG,"WeatherConditions\n------------------------");
		for (int i=0; i< result.SizeWeatherConditions();  i++) {
			Log.d(TAG,"[" + i + "] timelayout: " + result.GetWeatherCondition(i).time_layout);
			for (int j=0; j < result.GetWeatherCondition(i).SizeValues();  j++) {
				WeatherItem wc = result.GetWeatherCondition(i).GetValue(j);
				Log.d(TAG,"\t[" + j + "] coverage: " + wc.Coverage + " Intensity: " + wc.Intensity + 
						" qualify: " + wc.Qualify + " visibility: " + wc.Visibility + " weathertype: " + wc.Weather_Type);			
			}
		}
		
		Log.d(TAG,"More Weather Information\n------------------------");
		Log.d(TAG,"url: " + result.moreweatherinformation);
		
		Log.d(TAG,"WindSpeed\n------------------------");
		// Unlike temperatures and conditions, wind speed, wind direction, humidity and waves are
		// single series read straight from fields, so each gets one header line and then its
		// values.
		Log.d(TAG,"timelayout: " + result.windspeed.time_layout + " type: " + result.windspeed.type + " " + result.windspeed.units);
		for (int i=0;i<result.windspeed.SizeValues(); i++) {
			Log.d(TAG,"[" + i + "] : " + result.windspeed.GetValue(i));
		}

		Log.d(TAG,"WindDirection\n------------------------");
		Log.d(TAG,"timelayout: " + result.winddirection.time_layout + " type: " + result.winddirection.type + " " + result.winddirection.units);
		for (int i=0;i<result.winddirection.SizeValues(); i++) {
			Log.d(TAG,"[" + i + "] : " + result.winddirection.GetValue(i));
		}

		Log.d(TAG,"Humidity\n------------------------");
		Log.d(TAG,"timelayout: " + result.humidity.time_layout + " type: " + result.humidity.type + " " + result.humidity.units);
		for (int i=0;i<result.humidity.SizeValues(); i++) {
			Log.d(TAG,"[" + i + "] : " + result.humidity.GetValue(i));
		}

		Log.d(TAG,"Waves\n------------------------");
		Log.d(TAG,"timelayout: " + result.waves.time_layout + " type: " + result.waves.type + " " + result.waves.units);
		for (int i=0;i<result.waves.SizeValues(); i++) {
			Log.d(TAG,"[" + i + "] : " + result.waves.GetValue(i));
		}

    }
    
    NDFDGetWeatherData(Context nContext, ProgressBar pb) {
    	mContext = nContext;
    	progressBar = pb;
    	// The cast requires the app's Application class to be NDFDApplication; any other
    	// application class throws ClassCastException here.
    	ndfdApplication = (NDFDApplication) mContext.getApplicationContext();
    }

	@Override
	protected Grid_Point_Weather doInBackground(String... sLatLon) {

		// sLatLon[0] must be "lat,lon"; for example "38.99,-77.01" gives lat "38.99" and lon
		// "-77.01". The split runs before the try, so a string without a comma throws an exception
		// that the catch below does not handle.
		String[] tmpstr = sLatLon[0].split(","); 
		String lat = tmpstr[0];
		String lon = tmpstr[1]; 

		Log.d(TAG,"----->" + sLatLon[0] + "<-----------");
		String start       = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?whichClient=";
		String whichClient = "NDFDgen";
		String middle       = "&lat=";
		String middle2     = "&lon=" ;
		// The blank parameters are sent empty. The request uses a fixed begin, an empty end (up to
		// the last forecast time) and Unit=e, and only the element flags named here are requested,
		// so the handler has to cope with each of them.
		String end         = "&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&listLat1=&listLon1=&listLat2=&listLon2=&" +
						     "resolutionList=&endPoint1Lat=&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=&listEndPoint1Lat=&" + 
						     "listEndPoint1Lon=&listEndPoint2Lat=&listEndPoint2Lon=&zipCodeList=&listZipCodeList=&centerPointLat=&" + 
						     "centerPointLon=&distanceLat=&distanceLon=&resolutionSquare=&listCenterPointLat=&listCenterPointLon=&" + 
						     "listDistanceLat=&listDistanceLon=&listResolutionSquare=&citiesLevel=&listCitiesLevel=&sector=&" + 
						     "gmlListLatLon=&featureType=&requestedTime=&startTime=&endTime=&compType=&propertyName=&product=time-series&" + 
						     "begin=2004-01-01T00%3A00%3A00&end=&Unit=e&wspd=wspd&wdir=wdir&" + 
						     "wx=wx&waveh=waveh&rh=rh&appt=appt&precipa_r=precipa_r&sky_r=sky_r&td_r=td_r&temp_r=temp_r&" + 
						     "wdir_r=wdir_r&wspd_r=wspd_r&wgust=&Submit=Submit";

		// The coordinates are inserted exactly as given, between the fixed client name and the
		// long parameter tail.
		String myurl = start + whichClient + middle + lat + middle2 + lon + end; 
		Log.d(TAG,"----->" + myurl + "<-----------");
		Grid_Point_Weather parsedData;
	    try {	
	    	
		    URL url = new URL(myurl);		
			
			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
		
			// Get the XMLReader of the SAXParser we created
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities in the downloaded document
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Create a new ContentHandler and apply it to the XMLReader
			SaxHandler3 weatherHandler = new SaxHandler3();
			xr.setContentHandler(weatherHandler);

			// Connect to the weather server to request the information
			URLConnection connection = url.openConnection();
			InputStream httpInput = connection.getInputStream();
			// Only a gzip Content-Encoding header triggers decompression; a missing or different
			// encoding leaves the stream as sent.
			if ("gzip".equals(connection.getContentEncoding())) {
		        httpInput = new GZIPInputStream(httpInput);
		      }
			InputSource wmResponse = new InputSource(httpInput);

			// parse blocks until the whole document has been read and SaxHandler3 has seen every
			// element, so getParsedData is called only after the handler is complete.
			xr.parse(wmResponse);
			httpInput.close();
			parsedData = weatherHandler.getParsedData();

 		} catch (Exception e) {
			Log.d(TAG,"parse exception " + e.fillInStackTrace());
			Log.e(TAG, "error parsing", e);
			// Any failure, from a malformed URL through network errors to malformed XML, ends in a
			// null result for onPostExecute.
			parsedData = null;
		}

		return parsedData;
	}
 
}
