/*
 * Binds each row of a city cursor to a two-line list item. newView inflates the row layout, and
 * bindView fills it from the cursor's current row.
 */
package com.evrotro.ndfd;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evrotro.ndfs.R;

/**
 * Rows of the city search: the city, then its state and zip code, from dbHelper2.findCity.
 */
public class SearchCityAdapter extends CursorAdapter {

	public SearchCityAdapter(Context context, Cursor c) {
		// Flags of 0 set no automatic requery and no content observer, so the adapter does not
		// watch the cursor for changes.
		super(context, c, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false, so the list adds the row view itself.
		return LayoutInflater.from(context).inflate(R.layout.itemlist, parent, false);
	}

	/**
	 * Columns are looked up by name, so the cursor must have city, state and zipcode columns.
	 * State and zip code share the second line, separated by one space.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.textView1)).setText(cursor.getString(cursor.getColumnIndex("city")));
		((TextView) view.findViewById(R.id.textView2)).setText(cursor.getString(cursor.getColumnIndex("state")) + " " + cursor.getString(cursor.getColumnIndex("zipcode")));
	}
}
