/*
 * Builds the preference screen from the XML resource in onCreate, after the superclass call, and
 * holds no other logic.
 */
package com.evrotro.ndfd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evrotro.ndfs.R;

/**
 * Shows the preferences in R.xml.prefs. NDFDApplication applies each change as it is made.
 */
public class PrefsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}
}
