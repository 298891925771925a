/*
 * Lists the calls the game screen makes on the rules: setup, deals, a step after each event, moves
 * and buttons, the clock, and saving and loading.
 */
package com.lanlelin.cardgames.engine.itf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * A game's rules, as the game screen drives them.
 */
public interface GameControllerInterface {

	void setCallbacks(GameCallbacksInterface callbacks);

	float getCardCoef();

	void setCardInitSize(int cw, int ch);

	void setGameFieldSize(int width, int height);

	void newGame(boolean isForce);

	void continueGame();

	ArrayList<HolderInterface> getHolders();

	void actionPerformed();

	/**
	 * Both are indexes into getHolders; the screen passes -1 as the target when a drag ends over
	 * no slot.
	 */
	boolean tryToMove(int parent, int parentToMove);

	void buttonClicked(String button);

	void increaseTime();

	ByteBuffer save() throws IOException;

	void load(ByteBuffer bb) throws IOException;

	void closeGame();
}
