/*
 * Supplies app-wide settings to the engine. The name, uid, policy link and interstitial id are
 * read from string resources through the stored Context, and it also fixes a landscape orientation
 * and a 720 by 480 camera. It is its own AppInfo, so getAppInfo returns the same object.
 */
package com.lanlelin.cardgames.blondesandbrunettes.resourcefactory;

import android.content.Context;

import com.lanlelin.cardgames.blondesandbrunettes.R;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.utils.AppInfo;

import org.anddev.andengine.engine.options.EngineOptions;

public class GlobalFactoryResources extends AppInfo implements
		GlobalFactoryResourcesInterface {
	private final Context ctx;

	/**
	 * Camera size returned to the engine, wider than tall (720 by 480, a 3:2 ratio), which fits
	 * the landscape orientation below.
	 */
	private static final int CAMERA_HEIGHT = 480;
	private static final int CAMERA_WIDTH = 720;

	public GlobalFactoryResources(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public String getAppName() {
		// Each getter reads its resource at call time, so the Context given to the constructor has
		// to stay usable for as long as Holders keeps this object.
		return ctx.getResources().getString(R.string.app_fullname);
	}

	@Override
	public EngineOptions.ScreenOrientation getOrientation() {
		return EngineOptions.ScreenOrientation.LANDSCAPE;
	}

	@Override
	public String getUid() {
		return ctx.getResources().getString(R.string.uid);
	}

	@Override
	public String getPolicyUrl() {
		return ctx.getResources().getString(R.string.policy_url);
	}

	@Override
	public String getInterstialUid() {
		return ctx.getResources().getString(R.string.interstial_uid);
	}

	@Override
	public AppInfo getAppInfo() {
		return this;
	}

	@Override
	public int getCameraHeight() {
		return CAMERA_HEIGHT;
	}

	@Override
	public int getCameraWidth() {
		return CAMERA_WIDTH;
	}
}
