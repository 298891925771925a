/*
 * Checks that the save file exists and, if so, starts the factory's game screen with the continue
 * flag set; otherwise it shows a toast. It finishes at once either way, so it never shows a screen
 * of its own.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlelin.cardgames.engine.holders.Holders;

/**
 * Continue: opens the game screen on the saved game, or says that there is none.
 */
public class GlobalLoadActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getFileStreamPath(GlobalGameActivity.SAVE_FILE).exists()) {
			Intent intent = new Intent(this, Holders.ActivityFactoryResourcesInstance.getNewActivityClass());
			startActivity(intent.putExtra(GlobalGameActivity.EXTRA_CONTINUE, true));
		} else {
			Toast.makeText(this, R.string.no_saved_game, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
