/*
 * Implemented by GlobalGameActivity, which repaints on the card updates, queues another
 * actionPerformed after moveCardEnd and undoredo, and opens its end dialog on winGame and
 * gameOver.
 */
package com.lanlelin.cardgames.engine.itf;

import java.util.List;

/**
 * What the rules tell the game screen.
 */
public interface GameCallbacksInterface {

	void initHolders();

	void moveCardBegin(int from, int to);

	void moveCardEnd(int from, int to);

	void updateCards(List<CardSlotInterface> slots);

	void updateTopCards(boolean isUpdate);

	void undoredo();

	void updateButtonEnabled(String button, boolean isEnabled);

	void backlightCards(int from, int to);

	void setTotalMoves(int moves);

	void setTotalTime(int seconds);

	void winGame();

	void gameOver();
}
