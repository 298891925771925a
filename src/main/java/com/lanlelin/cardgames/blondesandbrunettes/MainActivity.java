/*
 * Main menu activity that installs this game's factories when constructed, stores a default front
 * style on first run, and reports the app's uid from the global resource factory.
 */
package com.lanlelin.cardgames.blondesandbrunettes;

import android.os.Bundle;

import com.lanlelin.cardgames.blondesandbrunettes.resourcefactory.HolderUtils;
import com.lanlelin.cardgames.engine.GlobalMainActivity;
import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.utils.Config;

public class MainActivity extends GlobalMainActivity {
	public MainActivity() {
		HolderUtils.setFactories(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isFirstRun comes from the base activity, and only on that run is the front style
		// preference written as "1", so later runs keep whatever value is stored.
		if (isFirstRun) {
			Config.get().putString(R.string.pref_frontstyle_key, "1");
		}
	}

	@Override
	protected String getUid() {
		// Reads the uid string resource through the GlobalFactoryResources that setFactories
		// installed in this activity's constructor.
		return Holders.GlobalFactoryResourcesInstance.getUid();
	}
}
