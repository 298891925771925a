/*
 * Read by the game screen for orientation, field size and interstitial unit, and by the menu for
 * the app name and the policy page.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.utils.AppInfo;

import org.anddev.andengine.engine.options.EngineOptions;

/**
 * The game's names, ad units and game field, as the engine's screens read them.
 */
public interface GlobalFactoryResourcesInterface {

	String getAppName();

	EngineOptions.ScreenOrientation getOrientation();

	String getUid();

	String getPolicyUrl();

	String getInterstialUid();

	AppInfo getAppInfo();

	int getCameraWidth();

	int getCameraHeight();
}
