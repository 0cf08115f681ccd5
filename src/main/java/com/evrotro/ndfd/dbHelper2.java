package com.evrotro.ndfd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class dbHelper2 extends SQLiteOpenHelper {
	static final String TAG = "DbHelper2";
	static final int DB_VERSION = 1;
	/**
	 * Must be the directory where SQLiteOpenHelper keeps DB_NAME for this app. Otherwise the
	 * helper would open a different file from the one copied here. The constructor takes it from
	 * the context, as that directory differs between devices.
	 */
	private static String DB_PATH;
	private static String DB_NAME = "NDFD_cities.db.jpeg";
	Context context;



	public void createDataBase() throws IOException{
		boolean dbExist = checkDatabase();
		if(!dbExist){
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase();
			// Closed before the copy, so that no journal file of the empty database outlives it.
			this.close();
			try {
				Log.d(TAG,"Copy database....");
				copyDatabase();
			} catch (IOException e) {
				// Rethrown as an unchecked Error, so callers cannot catch it as IOException.
				throw new Error("Error copying database");
			}
		}
	}
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDatabase() {
		SQLiteDatabase checkDb = null;
		try{
			String myPath = DB_PATH + DB_NAME;
			// Opening read-only throws SQLiteException when the file is missing. That exception is
			// the "does not exist" signal.
			checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		} catch(SQLiteException e){
			//database does't exist yet.
		}
		if(checkDb != null){
			checkDb.close();
		}
		return checkDb != null ? true : false;
	}
	/**
	 * Copies your database from your local assets to the default database onto the phone.
	 * */
	private void copyDatabase() throws IOException{
		//Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);
		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}

	public void openDatabase() throws SQLiteException{
		//Open the database
		String myPath = DB_PATH + DB_NAME;
		myDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);

	}

	@Override
	public synchronized void close() {

		if(myDatabase != null)
			myDatabase.close();

		super.close();

	}

	public dbHelper2(Context context) {
		super(context,DB_NAME,null,DB_VERSION);
		this.context=context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	private SQLiteDatabase myDatabase;

	/**
	 * The schema comes from the copied asset file, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor findCity(SQLiteDatabase db, String city) {
		Cursor mycursor;
		// Every row gets the same literal string in _id; the column exists only by name. zipcode
		// is column 2, which citySearchActivity reads by index. The search matches substrings, and
		// % or _ typed by the user act as wildcards.
		mycursor = db.rawQuery("select \'_id\' as _id,stateid,zipcode,state,city,lon6,lat6 from cities where city" +
				" like ? order by city limit 100", new String[] {"%"+city+"%"});
		return mycursor;
	}
}
