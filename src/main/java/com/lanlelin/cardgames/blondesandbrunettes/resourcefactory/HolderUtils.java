/*
 * Puts new global and activity resource factories into the static Holders fields for the given
 * Context. Each activity shown calls this from its constructor, so the latest activity's Context
 * backs both factories.
 */
package com.lanlelin.cardgames.blondesandbrunettes.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.engine.holders.Holders;

public abstract class HolderUtils {
	public static void setFactories(Context context) {
		Holders.GlobalFactoryResourcesInstance = new GlobalFactoryResources(
				context);
		Holders.ActivityFactoryResourcesInstance = new ActivityFactoryResources(
				context);
	}
}
