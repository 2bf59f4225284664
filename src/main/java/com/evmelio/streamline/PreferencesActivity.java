/*
 * Inflates its preference screen from the preferences XML resource on creation; the preferences
 * themselves save each change.
 */
package com.evmelio.streamline;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Each checkbox writes the key that ResultsActivity reads from the default
 * shared preferences.
 */
public class PreferencesActivity extends PreferenceActivity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		addPreferencesFromResource( R.xml.preferences );
	}
}
