/*
 * Holds static fields that the game fills before any engine screen opens. The engine's activities
 * call them without null checks, and one shared controller serves every game screen.
 */
package com.lanlelin.cardgames.engine.holders;

import com.lanlelin.cardgames.engine.itf.ActivityFactoryResourcesInterface;
import com.lanlelin.cardgames.engine.itf.GameControllerInterface;
import com.lanlelin.cardgames.engine.itf.GlobalFactoryResourcesInterface;

/**
 * Where the game hands the engine its classes, strings and rules.
 */
public class Holders {

	public static GlobalFactoryResourcesInterface GlobalFactoryResourcesInstance;
	public static ActivityFactoryResourcesInterface ActivityFactoryResourcesInstance;
	public static GameControllerInterface GameController;
}
