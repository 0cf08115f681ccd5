/*
 * Fetches a seven-day, 24-hourly forecast for one "lat,lon" point in the background and shows it
 * in a dialog. onPreExecute reveals the progress bar passed to the constructor. doInBackground
 * builds the NDFDgenByDay query, parses the possibly gzip-compressed XML with SaxHandler4, and
 * returns its Grid_Point_Weather or null. onPostExecute hides the bar and, when there is a result,
 * fills an inflated weatherdialog layout with the first maximum and minimum temperatures, the
 * first condition icon and the first weather summary. The dialog has a Cancel button and adds a
 * button that opens the more-information link only when one was parsed.
 */
package com.evrotro.ndfd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotro.ndfd.DataSet_ndfd.Grid_Point_Weather;
import com.evrotro.ndfs.R;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NDFDGetWeatherData24 extends AsyncTask<String, Integer, Grid_Point_Weather> {
    static final String TAG="NDFDGetWeatherData";
	Context mContext;
	ProgressBar progressBar;
	NDFDApplication ndfdApplication;

	@Override
	protected void onPreExecute() {
		Log.d(TAG, "************************************ HERE WE ARE *******************************");
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts, so the bar stays visible for the
		// whole download and parse.
		progressBar.setVisibility(View.VISIBLE);

	}
	
    @Override
    protected void onPostExecute(final Grid_Point_Weather result) {
    	super.onPostExecute(result);

    	// The bar is hidden before the null check, so a failed fetch does not leave it showing.
    	progressBar.setVisibility(View.INVISIBLE);

		if (result == null){
			Log.d(TAG,"****************************************************** gridpointweather is null *****************************************************");
			return;
		}
		AlertDialog.Builder customDialog = new AlertDialog.Builder(mContext);
		// lat6 and lon6 are divided by one million for display; for example lat6 = 38990000 shows
		// as 38.99.
		customDialog.setTitle("Weather data for " + result.lat6/1000000.00 + "," + result.lon6/1000000.00);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.weatherdialog, null);
		customDialog.setView(layout);

		ImageView weather = (ImageView) layout.findViewById(R.id.imageView3);
		ImageView icontemp = (ImageView) layout.findViewById(R.id.imageView1);
		TextView tmax_temp = (TextView) layout.findViewById(R.id.textView1);
		TextView tmin_temp = (TextView) layout.findViewById(R.id.textView2);
		TextView tweather = (TextView) layout.findViewById(R.id.textView3);
		
		// Series 0 is shown as the maximum and series 1 as the minimum, so both must exist; with
		// fewer than two series both fields show the no-data text.
		if (result.SizeTemperature() < 2) {
			Log.d(TAG,"No temperature. Vector is [" + String.valueOf(result.SizeTemperature()) + "] size");
			tmax_temp.setText(R.string.strNoData);
			tmin_temp.setText(R.string.strNoData);
		}
		else if (result.GetTemperature(0).SizeValues() > 0  && result.GetTemperature(1).SizeValues() > 0  ) {
			// Only the first value of each series is shown, labelled °F because the request asks
			// for Unit=e.
			tmax_temp.setText(result.GetTemperature(0).GetValue(0) + " °F");
			tmin_temp.setText(result.GetTemperature(1).GetValue(0) + " °F");
		} 
		else {
			Log.d(TAG,"No temperature. Max temp vector is [" + String.valueOf(result.GetTemperature(0).SizeValues()) + "] " + 
					  "Min temp Vector is [" + String.valueOf(result.GetTemperature(1).SizeValues()) + "]" );
			tmax_temp.setText(R.string.strNoData);
			tmin_temp.setText(R.string.strNoData);
		}
		
		ImgFromWeb imgfromweb;
		if (result.conditionsicons.SizeConditionsIcons() > 0) {
			// The first icon link is used whenever the icon list is not empty.
			imgfromweb = new ImgFromWeb(result.conditionsicons.GetIconLink(0),mContext);
		} else {
			imgfromweb = new ImgFromWeb("",mContext);
			Log.d(TAG,"No icons. Vector is [" + String.valueOf(result.conditionsicons.SizeConditionsIcons()) + "] size");		}
	
		Log.d(TAG,"------------------>" + String.valueOf(icontemp.getWidth()) + "<---------------->" + String.valueOf(icontemp.getHeight()) + "<-----------------");
		// The layout was inflated just above and has not been measured before show(), so these
		// sizes are normally 0 and the unsized getDrawable branch runs.
		if (icontemp.getWidth() > 0 && icontemp.getHeight() > 0) {
			weather.setImageDrawable(imgfromweb.getDrawable(icontemp.getWidth(),icontemp.getHeight()));
		} else {
			weather.setImageDrawable(imgfromweb.getDrawable());
		}
			
		if (result.SizeWeatherConditions() > 0) {
			// Only the first condition's summary is shown, and the leading space is part of the
			// displayed text.
			tweather.setText(" " + result.GetWeatherCondition(0).weather_summary);	
		} else {
			tweather.setText(R.string.strNoData);
			Log.d(TAG,"No icons. Vector is [" + String.valueOf(result.SizeWeatherConditions()) + "] size");		}
		
		customDialog.setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener() {

		@Override
		 public void onClick(DialogInterface dialog, int id) {
		    dialog.cancel();
		}
		});
		
		// The extra button is added only for a non-null, non-empty link. result is declared final
		// so that the listener can still read it when the button is tapped.
		if ((result.moreweatherinformation != null) && !result.moreweatherinformation.equals("")) {	
			customDialog.setPositiveButton(R.string.buttonMoreWeatherInfo, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int id) {
				    Intent i = new Intent(Intent.ACTION_VIEW); 
				    // ACTION_VIEW with the parsed link hands it to whichever installed app handles
				    // that URI.
				    i.setData(Uri.parse(result.moreweatherinformation)); 
				    mContext.startActivity(i); 
				}
			});
		}
		customDialog.show();
    }
    
    NDFDGetWeatherData24(Context nContext, ProgressBar pb) {
    	mContext = nContext;
    	progressBar = pb;
    	// The cast requires the app's Application class to be NDFDApplication, or it throws
    	// ClassCastException.
    	ndfdApplication = (NDFDApplication) mContext.getApplicationContext();
    }

	@Override
	protected Grid_Point_Weather doInBackground(String... sLatLon) {

		String[] tmpstr = sLatLon[0].split(","); 
		String lat = tmpstr[0];
		String lon = tmpstr[1]; 
		// mydate stays empty, so startDate is sent with no value; numDays=7 and the 24-hourly
		// format set the span of the request.
		String mydate = "";

		Log.d(TAG,"----->" + sLatLon[0] + "<-----------");
		String start       = "http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdBrowserClientByDay.php?whichClient=";
		String whichClient = "NDFDgenByDay";
		String middle       = "&lat=";
		String middle2     = "&lon=" ;
		String end         = "&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&endPoint1Lat=&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=&centerPointLat=&centerPointLon=&distanceLat=&distanceLon=&resolutionSquare=&zipCodeList=&citiesLevel=&format=24+hourly&startDate=" + mydate + "&numDays=7&Unit=e&Submit=Submit";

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
			SaxHandler4 forecastHandler = new SaxHandler4();
			xr.setContentHandler(forecastHandler);

			// Connect to the weather server to request the information
			URLConnection connection = url.openConnection();
			InputStream httpInput = connection.getInputStream();
			if ("gzip".equals(connection.getContentEncoding())) {
		        httpInput = new GZIPInputStream(httpInput);
		      }
			InputSource wmResponse = new InputSource(httpInput);

			long starttime = System.currentTimeMillis();
			Log.d(TAG,"Start parsing response");
			xr.parse(wmResponse);
			httpInput.close();
			// Elapsed time uses integer division, so 2500 ms is logged as 2 seconds, and anything
			// under a second is logged as 0.
			Log.d(TAG,"Parse completed in " + String.valueOf((System.currentTimeMillis() - starttime)/1000) + " seconds");
			parsedData = forecastHandler.getParsedData();
			// A null from the handler is passed on unchanged, and onPostExecute then only hides
			// the progress bar.
			if (parsedData != null) {
				Log.d(TAG,"result seems ok*********************************" + parsedData.SizeTemperature());
			} else {
				Log.d(TAG,"*************************result is NULL*********************************");
			}
 		} catch (Exception e) {
			Log.d(TAG,"parse exception " + e.fillInStackTrace());
			Log.e(TAG, "error parsing", e);
			// Any exception yields null, which onPostExecute treats as no data after hiding the
			// bar.
			parsedData = null;
		}

		return parsedData;
	}
 
}
