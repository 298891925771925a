/*
 * Opens the more_apps_url string with ACTION_VIEW and finishes at once, so Back goes to the menu.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Other games: opens the maker's page in the app store.
 */
public class MoreAppsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps_url))));
		finish();
	}
}
