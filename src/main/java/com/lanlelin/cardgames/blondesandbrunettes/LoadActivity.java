/*
 * Loading screen activity whose only work of its own is to install this game's resource factories
 * into Holders when it is constructed.
 */
package com.lanlelin.cardgames.blondesandbrunettes;

import com.lanlelin.cardgames.blondesandbrunettes.resourcefactory.HolderUtils;
import com.lanlelin.cardgames.engine.GlobalLoadActivity;

public class LoadActivity extends GlobalLoadActivity {

	public LoadActivity() {
		HolderUtils.setFactories(this);
	}
}
