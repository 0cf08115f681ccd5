/*
 * Stores at most one hazard summary row per grid point in the grid_points table of NDFD_Grid.db
 * and reads it back for a map area. insertHazard reduces a parsed grid point to one row. That row
 * holds the earliest and latest hazard start times and the fields of the last hazard with a code.
 * It inserts the row, or updates the existing row when gridPointPresent finds one. getHazards
 * first deletes rows whose latest start has passed, then returns those inside the map bounds.
 */
package com.evrotro.ndfd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class dbHelper extends SQLiteOpenHelper {
	static final String TAG = "DbHelper";
  
	static final String TABLE = "grid_points";
	static final String C_ID = BaseColumns._ID;
	static final String C_SOURCE = "source";
	static final String C_USER = "user";
	static final String C_TEXT = "txt";
	static final String C_CREATED_AT = "created_at";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored row.
	 */
	static final int DB_VERSION = 1;
	static final String DB_NAME = "NDFD_Grid.db";
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or unique constraint exists. The one-row-per-point rule is kept only by the check
		// in insertHazard.
		String sql =
				" create table " + TABLE 
				+ " ("
				+ " lat6" + " int,"
				+ " lon6" + " int,"
				+ " svt" + " datetime,"
				+ " evt" + " datetime,"
				+ " svtu" + " int,"
				+ " evtu" + " int,"
				+ " layoutkey" + " text,"
				+ " hazardcode" + " text,"
				+ " hazardphenomena" + " text,"
				+ " hazardsignificance" + " text,"
				+ " hazardtype" + " text,"
				+ " hazardurl" + " text"
				+ ")"
				;// TODO is NULL allowed.
				
		
		Log.d(TAG,"onCreated");
		db.execSQL(sql);
	}


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Keep it simple...  Drop it and it's data and recreate it.
            db.execSQL("drop table if exists " + TABLE);
            Log.d(TAG,"onUpdated");
            onCreate(db);
    }  
  

	Context context;

	
	public dbHelper(Context context) {
		super(context,DB_NAME,null,DB_VERSION);
		this.context=context;
  	}
	
	public void insertHazard(SQLiteDatabase db, DataSet_ndfd.Grid_Point gridpoint) throws ParseException {
		DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		// Seeds both bounds with the first start time of the first layout. A time that doesn't
		// match the pattern throws ParseException out of the method.
		Date mindate = dfm.parse(gridpoint.GetTimeLayout(0).GetStartValidTime(0));
		Date maxdate = mindate;
		String tmp_layoutkey = "";
		String tmp_hazardcode = "";
		String tmp_hazardphenomena = "";
		String tmp_hazardsignificance = "";
		String tmp_hazardtype = "";
		String tmp_hazardurl = "";
		Boolean hazard=false;
		for (int i=0; i<gridpoint.SizeHazard() ; i++) {
			if (gridpoint.GetHazard(i).code!=null) {
				// Hazard i is timed by the i-th start time of the first time layout, not of the
				// layout the hazard names.
				Date curdate = dfm.parse(gridpoint.GetTimeLayout(0).GetStartValidTime(i));
				if (curdate.before(mindate)) {
					mindate = curdate;
				}
				if (curdate.after(maxdate)) {
					maxdate = curdate;
				}
				tmp_layoutkey = gridpoint.GetHazard(i).time_layout;
				tmp_hazardcode = gridpoint.GetHazard(i).code;
				tmp_hazardphenomena = gridpoint.GetHazard(i).phenomena;
				tmp_hazardsignificance = gridpoint.GetHazard(i).significance;
				tmp_hazardtype = gridpoint.GetHazard(i).type;
				tmp_hazardurl = gridpoint.GetHazard(i).url;
				hazard=true;
			}
		}	
        
		if (hazard) {
	    	ContentValues myContentValue = new ContentValues();

	    	myContentValue.put("lat6", gridpoint.lat6);
	    	myContentValue.put("lon6", gridpoint.lon6);
			// svt and evt keep the Date text. svtu and evtu keep whole epoch seconds, for example
			// 1700000000500 ms becoming 1700000000. getHazards sorts and purges by these numbers.
			myContentValue.put("svt", mindate.toString());
			myContentValue.put("svtu", mindate.getTime() / 1000);
			// evt and evtu hold the latest hazard start time, not an end time.
			myContentValue.put("evt", maxdate.toString());
			myContentValue.put("evtu", maxdate.getTime() / 1000);
	    	myContentValue.put("layoutkey", tmp_layoutkey);
	    	myContentValue.put("hazardcode", tmp_hazardcode);
	    	myContentValue.put("hazardphenomena", tmp_hazardphenomena);
	    	myContentValue.put("hazardsignificance", tmp_hazardsignificance);
	    	myContentValue.put("hazardtype", tmp_hazardtype);
	    	myContentValue.put("hazardurl", tmp_hazardurl);

			Boolean update = false;
	    	Cursor localquery=gridPointPresent(db,gridpoint.lat6,gridpoint.lon6);
	    	// Any existing row at the same lat6 and lon6 makes this an update, so the point keeps
	    	// one row. insertOrThrow throws SQLException if the insert fails.
	    	if(localquery.getCount()>=1) {
	    		update = true;
	    	}
	    	localquery.close();
	    	
	    	if (!update) {
	    		Log.d(TAG,"Inserting....");
	    		db.insertOrThrow(TABLE, null, myContentValue);
	    	} else { 
	    		Log.d(TAG,"Updating....");
	    		db.update(TABLE, myContentValue, "lat6=? and lon6=?", new String[] {Integer.toString(gridpoint.lat6),Integer.toString(gridpoint.lon6)});
	    	}
		}
		
	}
	public Cursor getHazards(SQLiteDatabase db, GeoPoint mapLB, GeoPoint mapRU) {
		Log.d(TAG,"Deleting old hazards....");
		// Runs on every call and compares evtu with the current epoch seconds from SQLite. A point
		// whose latest hazard start is past is deleted, so db must be writable.
		db.execSQL("delete from grid_points where evtu<strftime('%s','now')");
		// Latitude bounds are inclusive; a view across the antimeridian (left edge east of the right
		// one) takes both of its sides. Results are ordered by latest start first and capped at
		// 150 rows.
		Cursor cursor = db.query(TABLE, null, "lat6<="+mapRU.getLatitudeE6()+" and lat6>="+mapLB.getLatitudeE6()+" and ((lon6>="+mapLB.getLongitudeE6()+" and lon6<="+mapRU.getLongitudeE6()+")or ("+mapLB.getLongitudeE6()+">"+mapRU.getLongitudeE6()+" and (lon6>="+mapLB.getLongitudeE6()+" or lon6<="+mapRU.getLongitudeE6()+")))" , null, null, null, "svtu desc limit 150");
		return cursor;
	}

	/**
	 * Matches exact micro-degree values. The caller must close the cursor, as insertHazard does.
	 */
	public Cursor gridPointPresent(SQLiteDatabase db, int lat6,int lon6) {
		Cursor cursor = db.query(TABLE, new String[] { "lat6","lon6","svt","evt"}, "lat6="+lat6+" and lon6="+lon6 , null, null, null, null);
		return cursor;
	}
	
}
