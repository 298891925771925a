/*
 * Declares the slot that Board positions, draws and hit-tests and whose tap handlers it calls.
 * Board reads getSelectParams to decide between a tap and a drag, and passes getParentHolder to
 * tryToMove.
 */
package com.lanlelin.cardgames.engine.itf;

import com.lanlelin.cardgames.engine.view.Card;
import com.lanlelin.cardgames.engine.view.CardSlotSelectParams;
import com.lanlelin.cardgames.engine.view.CardSlotType;

/**
 * One place in a holder: a card, or a base slot with no card. The engine draws it, hit-tests it
 * and sends it taps.
 */
public interface CardSlotInterface {

	float getWidth();

	float getHeight();

	/**
	 * A slot for which this is false is not drawn, but it can still be hit by a touch.
	 */
	boolean isDraw();

	boolean isHideCard();

	CardSlotType getType();

	Card getCard();

	void setParent(HolderInterface parent);

	HolderInterface getParentHolderInstance();

	/**
	 * The holder's index in getHolders, as tryToMove takes it.
	 */
	int getParentHolder();

	int getIndex();

	void setIndex(int index);

	CardSlotSelectParams getSelectParams();

	boolean isCanMoveHolder();

	/**
	 * A slot may be dragged unless it says otherwise; base slots do.
	 */
	default boolean isCanMove() {
		return true;
	}

	void onSingleClick();

	void onDoubleClick();
}
