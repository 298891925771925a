/*
 * Tells the engine which activity class opens for each screen. New game, settings and load map to
 * this package's activities, while help and other games use the engine's shared activities.
 * HolderUtils builds the instances and stores them in Holders.
 */
package com.lanlelin.cardgames.blondesandbrunettes.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.blondesandbrunettes.GameActivity;
import com.lanlelin.cardgames.blondesandbrunettes.LoadActivity;
import com.lanlelin.cardgames.blondesandbrunettes.SettingsActivity;
import com.lanlelin.cardgames.engine.HelpActivity;
import com.lanlelin.cardgames.engine.MoreAppsActivity;
import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;

public class ActivityFactoryResources implements ActivityFactoryResourcesInterface {

	private final Context ctx;

	/**
	 * Package-private, so only code in this package, such as HolderUtils, can create instances.
	 */
	ActivityFactoryResources(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public Class<?> getNewActivityClass() {
		return GameActivity.class;
	}

	@Override
	public Class<?> getSettingsActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public Class<?> getOtherGamesActivityClass() {
		return MoreAppsActivity.class;
	}

	@Override
	public Class<?> getHelpGameActivityClass() {
		return HelpActivity.class;
	}

	@Override
	public Class<?> getLoadActivityClass() {
		return LoadActivity.class;
	}
}
