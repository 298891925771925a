/*
 * Shows the help_text string in a padded TextView inside a ScrollView, so long rules can scroll.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * How the game is played.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.help_text);
		text.setPadding(16, 16, 16, 16);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
