/*
 * Shows the engine's common preferences and then one screen of preferences that a subclass
 * supplies.
 */
package com.lanlelin.cardgames.engine;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The engine's settings, then the game's own screen that a subclass names in addResourceSettings.
 */
public class GlobalSettingsActivity extends PreferenceActivity {

	protected int addResourceSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// A subclass must set addResourceSettings before calling super.onCreate, since it is read
		// here.
		addPreferencesFromResource(addResourceSettings);
	}
}
