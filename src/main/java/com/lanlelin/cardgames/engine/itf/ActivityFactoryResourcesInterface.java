/*
 * Maps each main-menu entry to the activity class it starts; getNewActivityClass also serves
 * continue in GlobalLoadActivity.
 */
package com.lanlelin.cardgames.engine.itf;

/**
 * The activity class that each menu entry opens.
 */
public interface ActivityFactoryResourcesInterface {

	Class<?> getNewActivityClass();

	Class<?> getLoadActivityClass();

	Class<?> getSettingsActivityClass();

	Class<?> getHelpGameActivityClass();

	Class<?> getOtherGamesActivityClass();
}
