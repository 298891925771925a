/*
 * The game screen checks IsCanClicked before onSingleClick and IsCanSelected before starting a
 * drag.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * Whether a slot takes a tap and whether it may be picked up.
 */
public class CardSlotSelectParams {

	public boolean IsCanClicked;
	public boolean IsCanSelected;
}
