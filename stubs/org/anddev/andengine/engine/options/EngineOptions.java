/*
 * Stand-in for AndEngine's EngineOptions, only its ScreenOrientation enum. AndEngine's renderer is
 * not rebuilt: the engine draws with Android's own views and Canvas.
 */
package org.anddev.andengine.engine.options;

public class EngineOptions {

	public enum ScreenOrientation {
		LANDSCAPE, PORTRAIT
	}
}
