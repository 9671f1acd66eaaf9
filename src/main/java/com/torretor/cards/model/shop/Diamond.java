package com.torretor.cards.model.shop;

import com.torretor.cards.managers.LocalStore;

/**
 * Represents the major currency used by the game. The balance is kept in local storage.
 */
public class Diamond {

	private static final String kDiamondIdKey = "kDiamondIdKey";
	private static final String kDiamondPenaltyIdKey = "kDiamondPenaltyIdKey";

	/**
	 * A player with no stored balance starts with 250.
	 */
	public static int get() {
		return LocalStore.getInteger(kDiamondIdKey, 250);
	}

	/**
	 * Reset the diamond balance.
	 */
	public static void reset() {
		set(25000);
	}

	/**
	 * The result is clamped at 0, so a large negative amount cannot make the balance negative.
	 */
	public static void increase(int amount) {
		set(Math.max(0, get() + amount));
	}

	/**
	 * The balance never drops below 0; spending more than the balance leaves 0 rather than
	 * refusing.
	 */
	public static void decrease(int amount) {
		set(Math.max(0, get() - amount));
	}

	/*
	 * Private methods
	 */

	private static void set(int amount) {
		LocalStore.put(kDiamondIdKey, Integer.valueOf(amount));
	}
}
