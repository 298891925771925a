/*
 * Wraps the default SharedPreferences in one shared instance whose keys and defaults are string
 * resource IDs, resolved against the application context on each call.
 */
package com.lanlelin.cardgames.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tiny.lib.misc.ExApplication;

/**
 * The app's settings: the default shared preferences that the settings screen writes, keyed by
 * string resources. It works from the application's context, so it serves code that runs before
 * an activity has one.
 */
public class Config {

	private static final Config instance = new Config();

	public static Config get() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		// Fetched on every call, so no reference is held before the application exists.
		return PreferenceManager.getDefaultSharedPreferences(ExApplication.getContext());
	}

	public String getString(int keyId, int defaultId) {
		Context ctx = ExApplication.getContext();
		// The default applies only while the key is absent from the preferences.
		return getPreferences().getString(ctx.getString(keyId), ctx.getString(defaultId));
	}

	public void putString(int keyId, String value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		getPreferences().edit().putString(ExApplication.getContext().getString(keyId), value).apply();
	}
}
