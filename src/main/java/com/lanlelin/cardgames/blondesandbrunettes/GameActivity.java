/*
 * Game screen activity whose constructor installs this game's resource factories and a new Game as
 * the global controller, all before the engine's base activity runs onCreate.
 */
package com.lanlelin.cardgames.blondesandbrunettes;

import android.os.Bundle;

import com.lanlelin.cardgames.blondesandbrunettes.game.Game;
import com.lanlelin.cardgames.blondesandbrunettes.resourcefactory.HolderUtils;
import com.lanlelin.cardgames.engine.GlobalGameActivity;
import com.lanlelin.cardgames.engine.holders.Holders;

public class GameActivity extends GlobalGameActivity {

	public GameActivity() {
		HolderUtils.setFactories(this);
		// This is a static field, so each new GameActivity replaces the controller, and the most
		// recently constructed one's Game is the one in use.
		Holders.GameController = new Game(this);
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
	}
}
