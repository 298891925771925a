/*
 * Board.layoutSlots walks each holder's slots in list order, so later slots are drawn over earlier
 * ones and are hit first.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.HolderOrientationType;

import java.util.List;

/**
 * A pile of slots at a place of the game field; index 0 is its base slot.
 */
public interface HolderInterface {

	int getKey();

	int getX();

	int getY();

	float getWidth();

	float getHeight();

	boolean isCanMove();

	HolderOrientationType getOrientation();

	/**
	 * The fan's step: [0] across for LANDSCAPE, [1] down for PORTRAIT.
	 */
	int[] getOffsetOrientation();

	List<CardSlotInterface> getCardSlots();
}
