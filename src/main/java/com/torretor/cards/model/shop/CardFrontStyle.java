package com.torretor.cards.model.shop;

import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Represents the style of the cards when they are turned face up. The user gets to choose which card style they want to
 * use.
 */
public class CardFrontStyle extends CardStyle {

	/**
	 * The key for the selected front style differs from the back style's key, so both selections
	 * are stored apart.
	 */
	private static final String kCardFrontStyleIdKey = "kCardFrontStyleIdKey";
	private static final String kDefaultCardStyleIdKey = "kDefaultCardFrontStyleIdKey";
	private static HashMap<String, CardFrontStyle> styles;
	private static String defaultCardStyleId;

	/**
	 * The first entry, Nations, is the fallback selection and the only one unlocked from the
	 * start.
	 */
	private static HashMap<String, CardFrontStyle> defaults() {
		HashMap<String, CardFrontStyle> defaults = new LinkedHashMap<String, CardFrontStyle>();
		defaults.put("Nations", new CardFrontStyle("Nations", R.drawable.cardsnations, true, 0));
		defaults.put("Light", new CardFrontStyle("Light", R.drawable.cardslight, false, 300));
		defaults.put("Dark", new CardFrontStyle("Dark", R.drawable.cardsdark, false, 300));
		defaults.put("Comic", new CardFrontStyle("Comic", R.drawable.cardscomic, false, 600));
		defaults.put("Modern", new CardFrontStyle("Modern", R.drawable.cardsmodern, false, 1000));
		defaults.put("Math", new CardFrontStyle("Math", R.drawable.cardsmath, false, 2000));
		return defaults;
	}

	/**
	 * Wipe out any saved state and start over.
	 */
	public static void clear() {
		// Clears only the unlock states; the selection stays.
		LocalStore.put(kCardFrontStyleIdKey, (String) null);
	}
	
	private static HashMap<String, CardFrontStyle> getStyles() {
		if (styles == null) {
			styles = defaults();
			String cardStyleIds = LocalStore.getString(kCardFrontStyleIdKey);
			updateItems(styles, cardStyleIds);
		}
		return styles;
	}

	public static CardFrontStyle[] getAll() {
		return getStyles().values().toArray(new CardFrontStyle[getStyles().size()]);
	}

	/**
	 * Retrieve the currently selected card style.
	 * @return The card style model that the user has chosen.
	 */
	public static CardFrontStyle get() {
		// The selection is cached after the first read and falls back to the first default id when
		// none is stored.
		if (defaultCardStyleId == null) {
			defaultCardStyleId = LocalStore.getString(kDefaultCardStyleIdKey);
			if (defaultCardStyleId == null) {
				defaultCardStyleId = defaults().keySet().iterator().next();
			}
		}
		CardFrontStyle cardStyle = get(defaultCardStyleId);
		// An unknown stored id falls back to the first style, so the result is never null.
		if (cardStyle == null) {
			cardStyle = getStyles().values().iterator().next();
		}
		return cardStyle;
	}

	private static CardFrontStyle get(String cardStyleId) {
		return getStyles().get(cardStyleId);
	}

	/**
	 * Set the card style that should be used by the game.
	 * @param cardStyleId The id of the selected card style.
	 */
	public static void set(String cardStyleId) {
		// Updates the cache and storage together so get() reflects the change right away.
		CardFrontStyle.defaultCardStyleId = cardStyleId;
		LocalStore.put(kDefaultCardStyleIdKey, cardStyleId);
	}

	/**
	 * Mark the given card style as unlocked.
	 * @param cardStyleId The id of the card style to unlock.
	 */
	public static void unlock(String cardStyleId) {
		CardFrontStyle cardFrontStyle = get(cardStyleId);
		if (cardFrontStyle != null) {
			cardFrontStyle.setUnlocked(true);
			save();
		}

	}

	/**
	 * Save the states of the card styles to local storage.
	 */
	public static void save() {
		LocalStore.put(kCardFrontStyleIdKey, getUpdateString(getStyles().values()));
	}

	/*
	 * Private constructors.
	 */

	private CardFrontStyle(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		super(id, resourceId, isUnlocked, price, challenge);
	}

	private CardFrontStyle(String id, int resourceId, boolean isUnlocked, int price) {
		this(id, resourceId, isUnlocked, price, Challenge.noChallenge);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
