/*
 * Shares one java.util.Random across the engine; random(n) needs n above zero, since nextInt
 * throws otherwise.
 */
package com.lanlelin.cardgames.engine.utils;

public class Random {

	private static final java.util.Random random = new java.util.Random();

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n) {
		return random.nextInt(n);
	}
}
