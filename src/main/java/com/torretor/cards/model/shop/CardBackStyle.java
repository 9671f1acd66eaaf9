package com.torretor.cards.model.shop;

import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Represents the style of the cards when they are face down. The user gets to choose which card style they want to use.
 */
public class CardBackStyle extends CardStyle {

	/**
	 * Unlock states are stored under one key and the selected style under another, so clearing the
	 * states keeps the selection.
	 */
	private static final String kCardBackStyleIdKey = "kCardBackStyleIdKey";
	private static final String kDefaultCardStyleIdKey = "kDefaultCardStyleIdKey";
	private static HashMap<String, CardBackStyle> styles;
	private static String defaultCardStyleId;

	/**
	 * Insertion order matters: the first entry, Card1, is the fallback selection and the only one
	 * unlocked from the start.
	 */
	private static HashMap<String, CardBackStyle> defaults() {
		HashMap<String, CardBackStyle> defaults = new LinkedHashMap<String, CardBackStyle>();
		defaults.put("Card1", new CardBackStyle("Card1", R.drawable.theme1cb, true, 0));
		defaults.put("Card6", new CardBackStyle("Card6", R.drawable.theme6cb, false, 100));
		defaults.put("Card2", new CardBackStyle("Card2", R.drawable.theme2cb, false, 200));
		defaults.put("Card4", new CardBackStyle("Card4", R.drawable.theme4cb, false, 400));
		defaults.put("Card5", new CardBackStyle("Card5", R.drawable.theme5cb, false, 800));
		defaults.put("Card3", new CardBackStyle("Card3", R.drawable.theme3cb, false, 1000));
		return defaults;
	}

	/**
	 * Wipe out any saved state and start over.
	 */
	public static void clear() {
		// Only the unlock states are wiped; the selected style id, both stored and cached, is
		// kept.
		LocalStore.put(kCardBackStyleIdKey, (String) null);
	}

	private static HashMap<String, CardBackStyle> getStyles() {
		if (styles == null) {
			styles = defaults();
			String cardStyleIds = LocalStore.getString(kCardBackStyleIdKey);
			updateItems(styles, cardStyleIds);
		}
		return styles;
	}

	public static CardBackStyle[] getAll() {
		return getStyles().values().toArray(new CardBackStyle[getStyles().size()]);
	}

	/**
	 * Retrieve the currently selected card style.
	 * @return The card style model that the user has chosen.
	 */
	public static CardBackStyle get() {
		// The selection is cached in a static field after the first read; with nothing stored, it
		// falls back to the first default id.
		if (defaultCardStyleId == null) {
			defaultCardStyleId = LocalStore.getString(kDefaultCardStyleIdKey);
			if (defaultCardStyleId == null) {
				defaultCardStyleId = defaults().keySet().iterator().next();
			}
		}
		CardBackStyle cardStyle = get(defaultCardStyleId);
		// A stored id that is no longer in the catalog falls back to the first style, so this
		// method never returns null.
		if (cardStyle == null) {
			cardStyle = getStyles().values().iterator().next();
		}
		return cardStyle;
	}

	private static CardBackStyle get(String cardStyleId) {
		return getStyles().get(cardStyleId);
	}

	/**
	 * Set the card style that should be used by the game.
	 * @param cardStyleId The id of the selected card style.
	 */
	public static void set(String cardStyleId) {
		// The id is not checked against the catalog here; get() copes with an unknown id by using
		// the first style.
		CardBackStyle.defaultCardStyleId = cardStyleId;
		LocalStore.put(kDefaultCardStyleIdKey, cardStyleId);
	}

	/**
	 * Mark the given card style as unlocked.
	 * @param cardStyleId The id of the card style to unlock.
	 */
	public static void unlock(String cardStyleId) {
		CardBackStyle cardBackStyle = get(cardStyleId);
		if (cardBackStyle != null) {
			cardBackStyle.setUnlocked(true);
			save();
		}

	}

	/**
	 * Save the states of the card styles to local storage.
	 */
	public static void save() {
		LocalStore.put(kCardBackStyleIdKey, getUpdateString(getStyles().values()));
	}

	/*
	 * Private constructors.
	 */

	private CardBackStyle(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		super(id, resourceId, isUnlocked, price, challenge);
	}

	private CardBackStyle(String id, int resourceId, boolean isUnlocked, int price) {
		this(id, resourceId, isUnlocked, price, Challenge.noChallenge);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
