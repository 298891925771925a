/*
 * NONE stacks every slot at the holder's place; the other two fan by getOffsetOrientation.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * How a holder lays out its cards: stacked, fanned down or fanned across.
 */
public enum HolderOrientationType {
	NONE, PORTRAIT, LANDSCAPE
}
