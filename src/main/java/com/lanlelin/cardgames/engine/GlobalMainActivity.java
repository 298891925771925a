/*
 * Builds the main menu in code as a scrolling column. There is a title, one button per activity
 * class that the factory supplies, a privacy-policy link opened by ACTION_VIEW, and a banner for
 * the subclass's ad unit. onCreate also records whether this is the first start before marking
 * later starts as not first.
 */
package com.lanlelin.cardgames.engine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlelin.cardgames.engine.holders.Holders;
import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.utils.Config;

import ads.AdStandIn;

/**
 * The menu: the app's name, an entry for each screen that the activity factory names, the
 * privacy policy and an ad banner.
 */
public abstract class GlobalMainActivity extends Activity {

	/**
	 * True only while the app's very first start runs.
	 */
	protected boolean isFirstRun;

	/**
	 * The ad unit that the banner below is made for.
	 */
	protected abstract String getUid();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the write below, so only the first onCreate can see the default; every later
		// start reads the "0" stored here.
		isFirstRun = Config.get().getString(R.string.pref_firstrun_key, R.string.pref_firstrun_def).equals("1");
		Config.get().putString(R.string.pref_firstrun_key, "0");

		ActivityFactoryResourcesInterface activities = Holders.ActivityFactoryResourcesInstance;
		LinearLayout menu = new LinearLayout(this);
		menu.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(Holders.GlobalFactoryResourcesInstance.getAppName());
		title.setTextSize(24);
		menu.addView(title);
		// Each intent is built once here, and its button starts it on every click.
		addEntry(menu, R.string.new_game, new Intent(this, activities.getNewActivityClass()));
		addEntry(menu, R.string.continue_game, new Intent(this, activities.getLoadActivityClass()));
		addEntry(menu, R.string.settings, new Intent(this, activities.getSettingsActivityClass()));
		addEntry(menu, R.string.help, new Intent(this, activities.getHelpGameActivityClass()));
		addEntry(menu, R.string.other_games, new Intent(this, activities.getOtherGamesActivityClass()));
		addEntry(menu, R.string.privacy_policy, new Intent(Intent.ACTION_VIEW,
				Uri.parse(Holders.GlobalFactoryResourcesInstance.getPolicyUrl())));
		menu.addView(AdStandIn.banner(this, getUid()));
		ScrollView scroll = new ScrollView(this);
		scroll.addView(menu);
		setContentView(scroll);
	}

	private void addEntry(LinearLayout menu, int text, final Intent intent) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		menu.addView(button);
	}
}
