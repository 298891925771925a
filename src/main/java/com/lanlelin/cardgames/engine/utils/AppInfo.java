package com.lanlelin.cardgames.engine.utils;

/**
 * The app that the engine runs, as its resource factory hands it out.
 */
public abstract class AppInfo {
}
