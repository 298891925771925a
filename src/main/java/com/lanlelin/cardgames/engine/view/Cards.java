/*
 * Maps a suit value and rank value back to a card, filled once for all 52.
 */
package com.lanlelin.cardgames.engine.view;

import java.util.HashMap;

/**
 * Finds a card by its suit and rank values, as a saved game stores them.
 */
public class Cards {

	public static final HashMap<Integer, Card> cardsMap = new HashMap<Integer, Card>();

	static {
		for (Card card : Card.values()) {
			cardsMap.put(getHash(card.mColor.getValue(), card.mValue.getValue()), card);
		}
	}

	public static int getHash(int color, int value) {
		// Matches Card's ordinal; suit 2 and rank 4 give 30, which is DIAMONDS_5.
		return color * 13 + value;
	}
}
