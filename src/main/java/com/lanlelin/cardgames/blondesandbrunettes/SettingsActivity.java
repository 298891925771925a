/*
 * Settings activity that installs the factories and gives the base class R.xml.addsettings as an
 * extra preference screen, set in the constructor before any lifecycle call.
 */
package com.lanlelin.cardgames.blondesandbrunettes;

import com.lanlelin.cardgames.blondesandbrunettes.resourcefactory.HolderUtils;
import com.lanlelin.cardgames.engine.GlobalSettingsActivity;

public class SettingsActivity extends GlobalSettingsActivity {
	public SettingsActivity() {
		HolderUtils.setFactories(this);
		addResourceSettings = R.xml.addsettings;
	}
}
