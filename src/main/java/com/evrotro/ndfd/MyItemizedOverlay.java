/*
 * Keeps the hazard markers in a list that backs the map overlay. addOverlay and clear change the
 * list and then call populate, so the overlay reads it again through size and createItem. A tap
 * looks up the same index in that list and builds an alert dialog from the item's title and
 * snippet. The dialog's buttons act through the context given at construction.
 */
package com.evrotro.ndfd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evrotro.ndfs.R;
import com.google.android.maps.ItemizedOverlay;

import java.util.ArrayList;

/**
 * Hazard markers of the map. A tap on a marker opens a dialog with the hazard's title and times,
 * whose Report button views the hazard's URL.
 */
public class MyItemizedOverlay extends ItemizedOverlay<MyOverlayItem> {

	private ArrayList<MyOverlayItem> mOverlays = new ArrayList<MyOverlayItem>();
	Context mContext;

	public MyItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom sets the marker's bounds so that the bottom middle of the drawable
		// sits on the item's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
	}

	public void addOverlay(MyOverlayItem overlay) {
		mOverlays.add(overlay);
		// populate must follow every change to the list. Without it, the overlay keeps its old
		// item count and indices.
		populate();
	}

	public void clear() {
		mOverlays.clear();
		populate();
	}

	@Override
	protected MyOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		final MyOverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		dialog.setPositiveButton(R.string.buttonReport, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// item is final, so the listener can still read it when the button is pressed
				// after onTap has returned.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.hazardurl)));
			}
		});
		dialog.setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog.show();
		// Returning true marks the tap as handled.
		return true;
	}
}
