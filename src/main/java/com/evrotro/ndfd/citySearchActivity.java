/*
 * Lets the user search a bundled city database and move the shared map to the chosen city.
 * onCreate opens the database, lists cities through findCity in a SearchCityAdapter, and wires the
 * search button and the list. onClick reruns the query with the typed text. An item click reads
 * that row's lat6 and lon6, moves the map, closes the cursor and database, and finishes.
 */
package com.evrotro.ndfd;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotro.ndfs.R;
import com.google.android.maps.GeoPoint;

public class citySearchActivity extends Activity implements View.OnClickListener {
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		
		myButton = (Button) findViewById(R.id.searchButton);
		myListView = (ListView)findViewById(R.id.list);
		myTextView = (TextView)findViewById(R.id.searchEditText);

		// The application object holds the mapView that an item click moves. The cast requires the
		// app's application class to be NDFDApplication.
		ndfdApplication = (NDFDApplication) getApplicationContext();
		
		
		dbhelper = new dbHelper2(getApplicationContext());
		db = dbhelper.getReadableDatabase();
		// An empty search becomes LIKE '%%', which matches every city. findCity still returns at
		// most 100 rows, ordered by city.
		mycursor=dbhelper.findCity(db,"");
		adapter = new SearchCityAdapter(this,mycursor);
		myListView.setAdapter(adapter);

		
		
		myButton.setOnClickListener(this);
	
		// Clicking a city centers the map on it and closes the search
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The position indexes the cursor directly, since the adapter is built on this
				// same cursor. Column 2 is zipcode, from findCity's select list.
				mycursor.moveToPosition(position);
				Log.d(TAG,"zipcode: "+mycursor.getInt(2)+
						" state: "+mycursor.getString(mycursor.getColumnIndex("state"))+
						" city: "+mycursor.getString(mycursor.getColumnIndex("city"))+
						" lat,lon: "+mycursor.getInt(mycursor.getColumnIndex("lat6"))+
						","+mycursor.getInt(mycursor.getColumnIndex("lon6")));
				
				GeoPoint point = new GeoPoint(mycursor.getInt(mycursor.getColumnIndex("lat6")),
												mycursor.getInt(mycursor.getColumnIndex("lon6")));
		        // lat6 and lon6 are stored as micro-degrees, the unit GeoPoint takes.
		        ndfdApplication.mapView.getController().animateTo(point);
		        ndfdApplication.mapView.getController().setZoom(10);
				
			    mycursor.close();
			    db.close();
			    
				finish();
			}
	    });
	}
    NDFDApplication ndfdApplication;

	
    static final String TAG = "citySearchActivity";
    SQLiteDatabase db;
    dbHelper2 dbhelper;
	ListView myListView;
    SearchCityAdapter adapter;
    Button myButton;
    TextView myTextView;
    Cursor mycursor;
	private static String[] cities = new String [] {
		"cities.city"
	};
	
	@Override
	public void onClick(View arg0) {
		// Replacing mycursor also changes what item clicks read. The old one is closed first.
		mycursor.close();
		mycursor=dbhelper.findCity(db,myTextView.getText().toString());
		adapter = new SearchCityAdapter(this,mycursor);
		myListView.setAdapter(adapter);
	}

	// Leaving with back closes what the item click path would have closed.
	@Override
	protected void onDestroy() {
		mycursor.close();
		db.close();
		super.onDestroy();
	}
	
}
