package com.torretor.cards.model.shop;

import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Theme for the game. Sets the colors and background of the game.
 */
public class Theme extends ShoppingItem {

	private static final String kThemeIdKey = "kThemeIdKey";

	private static final String kDefaultThemeIdKey = "kDefaultThemeIdKey";

	private static HashMap<String, Theme> themes;

	/**
	 * Colors are ARGB ints; for example 0xFF35706C is fully opaque.
	 */
	private int backgroundResourceId, backgroundColor, textColor;

	/**
	 * Caches the resolved selected theme; set() clears it so the next get() resolves the theme
	 * again.
	 */
	private static Theme instance;

	private static HashMap<String, Theme> defaults() {
		HashMap<String, Theme> defaults = new LinkedHashMap<String, Theme>();
		// The first entry, Theme1, is the fallback selection and the only free theme.
		defaults.put("Theme1", new Theme("Theme1", R.drawable.theme1thumbnail, true, 0, R.drawable.theme1bg, 0xFF35706C, 0xFFF6F6F6));
		defaults.put("Theme2", new Theme("Theme2", R.drawable.theme2thumbnail, false, 200, R.drawable.theme2bg, 0xFFE8E4E2, 0xFF1F1F1F));
		defaults.put("Theme3", new Theme("Theme3", R.drawable.theme3thumbnail, false, 400, R.drawable.theme3bg, 0xFFD8C9AE, 0xFF31302E));
		defaults.put("Theme4", new Theme("Theme4", R.drawable.theme4thumbnail, false, 800, R.drawable.theme4bg, 0xFF3E1643, 0xFFE6E6E6));
		defaults.put("Theme5", new Theme("Theme5", R.drawable.theme5thumbnail, false, 1600, R.drawable.theme5bg, 0xFF181818, 0xFFD8D8D8));
		defaults.put("Theme6", new Theme("Theme6", R.drawable.theme6thumbnail, false, 3200, R.drawable.theme6bg, 0xFF183638, 0xFFE6E6E6));
		defaults.put("Theme7", new Theme("Theme7", R.drawable.theme7thumbnail, false, 6400, R.drawable.theme7bg, 0xFF20282F, 0xFFE6E6E6));
		return defaults;
	}

	/**
	 * Wipe out any saved state and start over.
	 */
	public static void clear() {
		// Clears only the stored unlock states; the cached selection and the in-memory catalog are
		// kept.
		LocalStore.put(kThemeIdKey, (String) null);
	}

	private static HashMap<String, Theme> getThemes() {
		if (themes == null) {
			themes = defaults();
			String themeIds = LocalStore.getString(kThemeIdKey);
			updateItems(themes, themeIds);
		}
		return themes;
	}

	public static Theme[] getAll() {
		return getThemes().values().toArray(new Theme[getThemes().size()]);
	}

	private static String defaultThemeId;

	/**
	 * Retrieve the selected theme model.
	 * @return The theme that the user has selected.
	 */
	public static Theme get() {
		// Once resolved, the cached theme is returned without reading storage again.
		if (instance != null) {
			return instance;
		}
		// Need to figure out which theme is the default
		if (defaultThemeId == null) {
			defaultThemeId = LocalStore.getString(kDefaultThemeIdKey);
			if (defaultThemeId == null) {
				defaultThemeId = defaults().keySet().iterator().next();
			}
		}
		Theme theme = get(defaultThemeId);
		// A stored id missing from the catalog falls back to the first theme, so the result is
		// never null.
		if (theme == null) {
			theme = getThemes().values().iterator().next();
		}
		instance = theme;
		return theme;
	}

	private static Theme get(String themeId) {
		return getThemes().get(themeId);
	}

	/**
	 * Set the theme that should be used by the game.
	 * @param themeId The id of the selected theme.
	 */
	public static void set(String themeId) {
		defaultThemeId = themeId;
		LocalStore.put(kDefaultThemeIdKey, themeId);
		// Dropping the cache makes the next get() resolve the new id instead of returning the old
		// theme.
		instance = null;
	}

	/**
	 * Mark the given theme as unlocked.
	 * @param themeId The id of the theme to unlock.
	 */
	public static void unlock(String themeId) {
		Theme theme = get(themeId);
		if (theme != null) {
			theme.setUnlocked(true);
			save();
		}
	}

	/**
	 * Save the states of the themes to local storage.
	 */
	public static void save() {
		LocalStore.put(kThemeIdKey, getUpdateString(getThemes().values()));
	}

	/*
	 * Private constructors.
	 */

	private Theme(String id, int resourceId, boolean isUnlocked, int price, int backgroundResourceId, int backgroundColor, int textColor) {
		// Themes never carry a challenge, so only the stored flag unlocks them.
		super(id, resourceId, isUnlocked, price, Challenge.noChallenge);
		this.backgroundResourceId = backgroundResourceId;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	@Override
	public String toString() {
		return super.toString() + "," + backgroundResourceId + "," + backgroundColor + "," + textColor;
	}

	public int getBackgroundResourceId() {
		return backgroundResourceId;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
