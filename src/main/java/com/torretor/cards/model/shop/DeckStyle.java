package com.torretor.cards.model.shop;

import android.content.Context;

import com.torretor.cards.R;
import com.torretor.cards.model.config.Settings;

/**
 * Represents how the deck is displayed on the screen. The user can choose to display the deck in one row or two rows.
 */
public class DeckStyle extends ShoppingItem {

	/**
	 * Both deck styles are always unlocked and free; the choice is stored in Settings, not in
	 * LocalStore.
	 */
	static DeckStyle oneRow = new DeckStyle("OneRow", R.drawable.one_row, true, 0);
	static DeckStyle twoRows = new DeckStyle("TwoRows", R.drawable.two_rows, true, 0);

	/**
	 * Wipe out any saved state and start over.
	 */
	public static void clear(Context context) {
		// Resetting goes back to the one-row layout.
		Settings.setDoubleRowEnabled(context, false);
	}

	public static DeckStyle[] getAll() {
		return new DeckStyle[] { oneRow, twoRows };
	}

	public static boolean isDoubleRow(Context context) {
		return Settings.isDoubleRowEnabled(context);
	}

	/**
	 * Retrieve the currently selected deck style.
	 * @return The two-row style if double rows are enabled, otherwise the one-row style.
	 */
	public static DeckStyle get(Context context) {
		if (Settings.isDoubleRowEnabled(context)) {
			return twoRows;
		}
		return oneRow;
	}

	/**
	 * Set the deck style that should be used by the game.
	 * @param id The id of the selected deck style.
	 */
	public static void set(Context context, String id) {
		// Any id other than the one-row id, unknown ids included, turns on double rows. A null id
		// throws.
		if (id.equals(oneRow.getId())) {
			Settings.setDoubleRowEnabled(context, false);
		} else {
			Settings.setDoubleRowEnabled(context, true);
		}
	}

	/**
	 * Does nothing; deck styles are always unlocked.
	 * @param id The id of the style.
	 */
	public static void unlock(String id) {
	}

	/**
	 * Does nothing; deck styles have no stored unlock state.
	 */
	public static void save() {
	}

	/**
	 * Private constructor.
	 */
	private DeckStyle(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		super(id, resourceId, isUnlocked, price, challenge);
	}

	private DeckStyle(String id, int resourceId, boolean isUnlocked, int price) {
		this(id, resourceId, isUnlocked, price, Challenge.noChallenge);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
