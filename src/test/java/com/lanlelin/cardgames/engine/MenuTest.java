/*
 * Checks in Robolectric that the main menu shows its title and ad banner and that every entry
 * opens the right screen or intent. It also checks that the first start sets the card front style
 * only once. The entries are reached only by their visible text. The find helper searches the
 * decor view for an exact text match, and open clicks the match and reads the intent that the
 * click started.
 */
package com.lanlelin.cardgames.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelin.cardgames.blondesandbrunettes.GameActivity;
import com.lanlelin.cardgames.blondesandbrunettes.LoadActivity;
import com.lanlelin.cardgames.blondesandbrunettes.MainActivity;
import com.lanlelin.cardgames.blondesandbrunettes.R;
import com.lanlelin.cardgames.blondesandbrunettes.SettingsActivity;
import com.lanlelin.cardgames.engine.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Searches depth-first, parent before children and children in index order, and returns the
	 * first view whose text equals text exactly, with case counting. Buttons are TextViews, so
	 * they match too. It returns null when nothing matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Intent open(Activity activity, String entry) {
		// Throws NullPointerException if no view shows exactly entry, because find then returns
		// null.
		find(activity.getWindow().getDecorView(), entry).performClick();
		// Gives the next recorded started intent and removes it from Robolectric's record, so each
		// call sees only what its own click started. If the click started nothing, the result is
		// null and the caller's getComponent throws.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void menuOpensEachEntry() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = menu.getWindow().getDecorView();
		assertTrue(find(root, "Blondes and Brunettes Solitaire") != null);
		// Matches the text AdStandIn.banner builds, "Ad: " followed by the unit id.
		assertTrue(find(root, "Ad: banner-unit-id") != null);

		assertEquals(GameActivity.class.getName(), open(menu, "New game").getComponent().getClassName());
		assertEquals(LoadActivity.class.getName(), open(menu, "Continue").getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), open(menu, "Settings").getComponent().getClassName());
		Intent policy = open(menu, "Privacy policy");
		// Privacy policy starts an implicit view intent with the policy_url resource as its data,
		// not a screen of the app, so it has no component to compare.
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals(menu.getString(R.string.policy_url), policy.getDataString());

		Intent help = open(menu, "Help");
		// The help screen is built from the intent the menu sent, so any extras that HelpActivity
		// reads come from the menu.
		HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		assertTrue(find(helpScreen.getWindow().getDecorView(), helpScreen.getString(R.string.help_text)) != null);

		Intent otherGames = open(menu, "Other games");
		MoreAppsActivity store = Robolectric.buildActivity(MoreAppsActivity.class, otherGames).setup().get();
		// MoreAppsActivity starts the store search itself during setup and then finishes, so both
		// the intent and isFinishing are checked.
		Intent storePage = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, storePage.getAction());
		assertEquals("market://search?q=com.lanlelin.cardgames", storePage.getDataString());
		assertTrue(store.isFinishing());
	}

	@Test
	public void firstStartSeedsFrontStyleOnce() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(first.isFirstRun);
		assertEquals("1", Config.get().getString(R.string.pref_frontstyle_key, R.string.pref_frontstyle_def));

		// Overwrites the seeded value so the second start can show that it does not seed again.
		Config.get().putString(R.string.pref_frontstyle_key, "0");
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(second.isFirstRun);
		assertEquals("0", Config.get().getString(R.string.pref_frontstyle_key, R.string.pref_frontstyle_def));
	}
}
