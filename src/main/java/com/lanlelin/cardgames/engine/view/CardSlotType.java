/*
 * The game screen chooses a slot's look from its type and uses ordinals as rank offsets, so
 * SLOT_A_CARDS to SLOT_K_CARDS must stay contiguous.
 */
package com.lanlelin.cardgames.engine.view;

/**
 * What a slot shows. SLOT_A_CARDS and the twelve ranks after it, in rank order, mark an empty
 * foundation that takes that rank.
 */
public enum CardSlotType {
	SLOT_NONE, SLOT_CARD, SLOT_EMPTY, SLOT_DECK_EMPTY,
	SLOT_A_CARDS, SLOT_2_CARDS, SLOT_3_CARDS, SLOT_4_CARDS, SLOT_5_CARDS, SLOT_6_CARDS, SLOT_7_CARDS,
	SLOT_8_CARDS, SLOT_9_CARDS, SLOT_10_CARDS, SLOT_J_CARDS, SLOT_Q_CARDS, SLOT_K_CARDS;

	public int getValue() {
		return ordinal();
	}
}
