/*
 * Downloads a list of forecast grid points around a center and extent, then fetches hazard data
 * for each point (or an evenly spaced sample of them) and stores every parsed point through
 * dbHelper.insertHazard, while driving a visible ProgressBar. The comma-separated request in
 * params[0] runs through two SAX passes: SaxHandler2 yields the grid point list, and a fresh
 * SaxHandler parses each point's response. NDFDApplication is shared state: its updateinstances
 * counter caps concurrent updates, and its notifications and gridPointsLimit fields shape the
 * toasts and the sampling. doInBackground returns "parseSeconds,fetchSeconds", which onPostExecute
 * splits for the completion toast.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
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

/**
 * Runs on the AsyncTask executor: String input, Integer percent progress, String timing result.
 */
public class NDFDGetPointsAsync extends AsyncTask<String, Integer, String>
{

	/**
	 * Application-wide state read and updated by every update task; the cast in the constructor
	 * requires the application class to be NDFDApplication.
	 */
	NDFDApplication ndfdApplication;

	/**
	 * Besides building toasts and strings, this Context is the monitor for changes to
	 * updateinstances, so those updates only exclude each other for tasks given the same Context
	 * object.
	 */
	Context mContext;

	/**
	 * Shown in onPreExecute, advanced from onProgressUpdate and hidden again in onPostExecute.
	 */
	ProgressBar progressBar;

	static final String TAG = "NFDAsyncGetPoints";

	NDFDGetPointsAsync(Context context, ProgressBar progress)
	{
		mContext = context;
		progressBar = progress;
		ndfdApplication = (NDFDApplication) mContext
				.getApplicationContext();

	}

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		// True only if cancel() was called before execute() ran; the bar then stays hidden.
		if (isCancelled())
		{
			if(ndfdApplication.notifications==true)
				Toast.makeText(mContext,
					mContext.getString(R.string.titleCantUpdate),
					Toast.LENGTH_LONG).show();
			Log.d(TAG,
					"onPostExecute ... cancell() detected ..... exiting......");
		}
		else
		{
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// Hidden before the branch, so both cancelled and finished runs clear the bar.
		progressBar.setVisibility(View.INVISIBLE);
		// Reached through onCancelled as well, including when doInBackground cancels itself; this
		// toast ignores the notifications setting.
		if (isCancelled())
		{
			Toast.makeText(mContext,
					mContext.getString(R.string.titleCantUpdate),
					Toast.LENGTH_LONG).show();
			Log.d(TAG,
					"onPostExecute ... cancell() detected ..... exiting......");
		}
		else
		{
			// Balances the increment in doInBackground; a run that cancelled itself never
			// incremented, so skipping the decrement here keeps the counter even.
			synchronized (mContext)
			{
				ndfdApplication.updateinstances--;
			}
			if (result != null)
			{
				if(ndfdApplication.notifications==true)
				{
					// Index 1 is the grid loop time in seconds, or "none" when the background work
					// failed; a result without a comma would throw here.
					String tmpstr[]= result.split(",");
					Toast.makeText(mContext,
						mContext.getString(R.string.titleUpdateFinished)+" "+ tmpstr[1]+" "+mContext.getString(R.string.strSeconds),
						Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// A cancelled task gets onCancelled instead of onPostExecute, whose cancel branch handles it.
	@Override
	protected void onCancelled(String result)
	{
		onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		// Receives counter*100/length from the grid loop, so the value runs from near 0 to below
		// 100.
		progressBar.setProgress(values[0]);
	}

	@Override
	protected String doInBackground(String... params)
	{
		Integer counter;
		String myurl;
		// Expects at least five comma-separated fields (lat, lon, resolution, lat width, lon
		// width); fewer throw before any network work.
		String tmpstr[]=params[0].split(",");
		String lat =tmpstr[0];
		String lon =tmpstr[1];
		String res =tmpstr[2];
		String latw=tmpstr[3];
		String lonw=tmpstr[4];
		String mytimes="";
		
		// Puts the center, distances and resolution into the square-list query; every other
		// parameter is sent empty or fixed.
		myurl="http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?" +
				"whichClient=LatLonListSquare&lat=&lon=&listLatLon=&lat1=&lon1=&lat2=&lon2=&resolutionSub=&listLat1=&" +
				"listLon1=&listLat2=&listLon2=&resolutionList=&endPoint1Lat=&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=" +
				"&listEndPoint1Lat=&listEndPoint1Lon=&listEndPoint2Lat=&listEndPoint2Lon=&zipCodeList=&listZipCodeList=" +
				"&centerPointLat=&centerPointLon=&distanceLat=&distanceLon=&resolutionSquare=&listCenterPointLat="+lat+
				"&listCenterPointLon="+lon+"&listDistanceLat="+latw+"&listDistanceLon="+lonw+"&listResolutionSquare="+res+
				"&citiesLevel=&listCitiesLevel=&sector=&gmlListLatLon=&featureType=&requestedTime=&startTime=&endTime=" +
				"&compType=&propertyName=&product=time-series&begin=2004-01-01T00%3A00%3A00&end=2015-09-24T00%3A00%3A00" +
				"&Unit=e&maxt=maxt&Submit=Submit";

		
		// Allows at most two running updates; a third run cancels itself without incrementing the
		// counter.
		if(ndfdApplication.updateinstances>=2)
		{
			Log.d(TAG, "Exiting ....gridpointlist already updating ...... "+ndfdApplication.updateinstances);
			cancel(true);
			// Only reaches onCancelled, since cancel(true) sends the result there instead of
			// onPostExecute.
			mytimes="none,none";
		}
		else
		{
			synchronized (mContext)
			{
				ndfdApplication.updateinstances++;
			}


	
			try
			{
	
	
			    Log.d(TAG,myurl);
				URL url = new URL(myurl);	      
	
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
	
				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
	
				/*
				 * Create a new ContentHandler and apply it to the XML-Reader
				 */
				SaxHandler2 gridPointsHandler = new SaxHandler2();
				xr.setContentHandler(gridPointsHandler);
	
				// Set before the connection is opened, so both logged timings include connecting.
				long starttime=System.currentTimeMillis();
				/* Parse */
				InputSource wmResponse = null;

				
		        URLConnection connection = url.openConnection();	        
	        
		        InputStream in = connection.getInputStream();
		        // handle gzip
		        Log.d(TAG,"Content Encoding: "+connection.getContentEncoding());
		        // Inflates only when the server reports gzip encoding; any other encoding is read
		        // as is.
		        if("gzip".equals(connection.getContentEncoding()))
			        in = new GZIPInputStream(in);

				wmResponse = new InputSource(in);

				long endtime=System.currentTimeMillis();
			
				Log.d(TAG,"HTTP GET processed in " + ((endtime - starttime)/1000)
						+ " seconds");
				Log.d(TAG, "Start parsing response");
				// Reading of the response body happens during parsing, after the HTTP timing has
				// been logged.
				xr.parse(wmResponse);				
				in.close();
				
				String[] gridpointlist = gridPointsHandler.getParsedData();
				endtime=System.currentTimeMillis();
				Log.d(TAG,"Parse completed in " + ((endtime - starttime)/1000)
						+ " seconds");	
					
				// First field of the result: whole seconds for connect plus parse, truncated (2999
				// ms gives 2).
				mytimes=mytimes+Long.toString(((endtime - starttime)/1000));
				mytimes=mytimes+",";
				starttime=System.currentTimeMillis();
				
				
				Log.d(TAG, "Sarting to fech " + gridpointlist.length + " grid points......");
				
				//now loop trouht list of grid points and download weather info for all of them
				dbHelper dbhelper=new dbHelper(mContext);
				SQLiteDatabase db=dbhelper.getWritableDatabase();
				// above the limit, sample the list at a fixed step starting from a random offset
				int step=1;
				int offset=0;
				int gridpointslimit=ndfdApplication.gridPointsLimit;
				// With 1000 points and a limit of 300, step is 3 and offset is 1 to 3, so counter
				// visits 1, 4, 7 and so on, about 333 points.
				if(gridpointlist.length>gridpointslimit)
				{
					step=gridpointlist.length/gridpointslimit;
					offset=(int)((step*Math.random()))+1;
					Log.d(TAG,"too much grid points reduce them from "+gridpointlist.length+" to "+gridpointslimit+". Stepping at "+step+" Random offset is "+offset);
				}
				
				for (counter=0+offset; counter < gridpointlist.length;counter=counter+step)
				{
					// Each list entry must hold latitude and longitude as its first two
					// comma-separated fields.
					String tmpgridpoint[] = gridpointlist[counter].split(",");
					String mygridurl="http://graphical.weather.gov/xml/sample_products/browser_interface/ndfdXMLclient.php?" +
							"whichClient=NDFDgen&lat="+tmpgridpoint[0]+"&lon="+tmpgridpoint[1]+"&listLatLon=&lat1=&lon1=&" +
							"lat2=&lon2=&resolutionSub=&listLat1=&listLon1=&listLat2=&listLon2=&resolutionList=&endPoint1Lat=" +
							"&endPoint1Lon=&endPoint2Lat=&endPoint2Lon=&listEndPoint1Lat=&listEndPoint1Lon=&listEndPoint2Lat=" +
							"&listEndPoint2Lon=&zipCodeList=&listZipCodeList=&centerPointLat=&centerPointLon=&distanceLat=&" +
							"distanceLon=&resolutionSquare=&listCenterPointLat=&listCenterPointLon=&listDistanceLat=&listDistanceLon=" +
							"&listResolutionSquare=&citiesLevel=&listCitiesLevel=&sector=&gmlListLatLon=&featureType=&requestedTime=&" +
							"startTime=&endTime=&compType=&propertyName=&product=time-series&begin=2004-01-01T00%3A00%3A00&" +
							"end=&Unit=e&critfireo=critfireo&wwa=wwa&Submit=Submit";
			
		    	  	// Failures are caught per point, so one bad point is logged and the loop moves
		    	  	// on to the next.
		    	  	try 
		    	  	{
			            URL url2 = new URL(mygridurl);
			    	  	  
			    	  	  /* Get a SAXParser from the SAXPArserFactory. */
			    	  	SAXParserFactory spf2 = SAXParserFactory.newInstance();
			    	  	spf2.setNamespaceAware(true);
			    	  	SAXParser sp2 = spf2.newSAXParser();
	
			    	  	/* Get the XMLReader of the SAXParser we created. */
			    		XMLReader xr2 = sp2.getXMLReader();
			    	  	/*
			    	  	  * Create a new ContentHandler and apply it to the XML-Reader
			    	  	  */
			    	  	SaxHandler hazardHandler = new SaxHandler();
			    		xr2.setContentHandler(hazardHandler);
					

		    			/* Parse */
		    			URLConnection connection2 = url2.openConnection();			    			
		    			InputStream in2 = connection2.getInputStream();

	    		        
		    			if("gzip".equals(connection2.getContentEncoding()))
		    				in2 = new GZIPInputStream(in2);
		    			
		    			// The finally closes the stream even when parsing or inserting fails.
		    			try
		    			{
		    				InputSource wmResponse2 = new InputSource(in2);
		    				xr2.parse(wmResponse2);

		    				DataSet_ndfd.Grid_Point parsedGridPoint = hazardHandler.getParsedData();
							dbhelper.insertHazard(db, parsedGridPoint);	
		    			}
		    			catch (Exception e) 
		    			{ 
		    				Log.d(TAG,"parse exception "+ e.fillInStackTrace());
		    			}
		    			finally
		    			{
		    				in2.close();
		    			}
		    			
		    		}
		    	  	catch (Exception e) 
		    	  	{			    	  		
		    	  		Log.d(TAG,"parse exception "+ e.fillInStackTrace());
		    	  	}
					
					// Published after every point, failed or not; counter 500 of 1000 gives 50.
					int p = counter * 100 / gridpointlist.length;
					publishProgress(p);
		
				}
				
				// Closed only on the success path, after all inserts share this one writable
				// handle.
				db.close();
				
				endtime=System.currentTimeMillis();
				Log.d(TAG,"Processed in " + ((endtime - starttime)/1000)
							+ " seconds...");		
				mytimes=mytimes+Long.toString(((endtime - starttime)/1000));
				// Second field is the grid loop time, giving e.g. "4,37".
				return mytimes;
			} 
			catch (Exception e) 
			{
				// Any failure outside the per-point handler yields "none,none", which
				// onPostExecute can still split.
				Log.d(TAG,"parse exception "+ e.fillInStackTrace());
				mytimes="none,none";
			}

		}
		

		return mytimes;
	}
}
