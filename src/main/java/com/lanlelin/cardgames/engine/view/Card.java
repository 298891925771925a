/*
 * Declares the pack in suit blocks of thirteen, ace first, and each card derives its suit and rank
 * from its position. Reordering the constants would change every card's suit and rank, and with
 * them the Cards map and the saved games.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * The 52 cards of a pack, suit by suit, each rank from ace to king.
 */
public enum Card {
	HEARTS_A, HEARTS_2, HEARTS_3, HEARTS_4, HEARTS_5, HEARTS_6, HEARTS_7,
	HEARTS_8, HEARTS_9, HEARTS_10, HEARTS_J, HEARTS_Q, HEARTS_K,
	SPADES_A, SPADES_2, SPADES_3, SPADES_4, SPADES_5, SPADES_6, SPADES_7,
	SPADES_8, SPADES_9, SPADES_10, SPADES_J, SPADES_Q, SPADES_K,
	DIAMONDS_A, DIAMONDS_2, DIAMONDS_3, DIAMONDS_4, DIAMONDS_5, DIAMONDS_6, DIAMONDS_7,
	DIAMONDS_8, DIAMONDS_9, DIAMONDS_10, DIAMONDS_J, DIAMONDS_Q, DIAMONDS_K,
	CLUBS_A, CLUBS_2, CLUBS_3, CLUBS_4, CLUBS_5, CLUBS_6, CLUBS_7,
	CLUBS_8, CLUBS_9, CLUBS_10, CLUBS_J, CLUBS_Q, CLUBS_K;

	/**
	 * Red and black suits alternate, so an even value is red and an odd one black.
	 */
	public enum Suit {
		HEARTS, SPADES, DIAMONDS, CLUBS;

		public int getValue() {
			return ordinal();
		}
	}

	public enum Rank {
		ACE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, JACK, QUEEN, KING;

		public int getValue() {
			return ordinal();
		}
	}

	/**
	 * Ordinal over 13 is the suit and ordinal modulo 13 the rank; SPADES_10 has ordinal 22, giving
	 * suit 1 (SPADES) and rank 9 (TEN).
	 */
	public final Suit mColor = Suit.values()[ordinal() / 13];
	public final Rank mValue = Rank.values()[ordinal() % 13];
}
