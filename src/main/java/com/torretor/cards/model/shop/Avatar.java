/*
 * Keeps the avatar catalogue for the shop as one shared map, built on first use and kept for the
 * life of the process. Each avatar either has a diamond price or is tied to a Challenge. The map
 * is filled from the fixed defaults, then saved "id,1;id,0" unlock flags from local storage are
 * laid over it. The unlock and save methods change that map and write it back under a single key.
 */
package com.torretor.cards.model.shop;

import com.torretor.cards.R;
import com.torretor.cards.managers.LocalStore;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Avatar icons available in the shop.
 */
public class Avatar extends ShoppingItem {

	private static final String kAvatarIdKey = "kAvatarIdKey";

	private static HashMap<String, Avatar> avatars;

	/**
	 * A LinkedHashMap keeps insertion order, so getAll lists Avatar12 and Avatar11 before Avatar6,
	 * not in numeric order. An int argument selects the priced constructor, and a Challenge
	 * argument selects the free constructor.
	 */
	private static HashMap<String, Avatar> defaults() {
		HashMap<String, Avatar> defaults = new LinkedHashMap<String, Avatar>();
		defaults.put("Avatar1", new Avatar("Avatar1", R.drawable.avatar1, true, 0));
		defaults.put("Avatar2", new Avatar("Avatar2", R.drawable.avatar2, true, 0));
		defaults.put("Avatar3", new Avatar("Avatar3", R.drawable.avatar3, true, 0));
		defaults.put("Avatar12", new Avatar("Avatar12", R.drawable.avatar12, true, 0));
		defaults.put("Avatar11", new Avatar("Avatar11", R.drawable.avatar11, true, 0));
		defaults.put("Avatar6", new Avatar("Avatar6", R.drawable.avatar6, true, 0));
		defaults.put("Avatar7", new Avatar("Avatar7", R.drawable.avatar7, false, 80));
		defaults.put("Avatar8", new Avatar("Avatar8", R.drawable.avatar8, false, 80));
		defaults.put("Avatar9", new Avatar("Avatar9", R.drawable.avatar9, false, 150));
		defaults.put("Avatar10", new Avatar("Avatar10", R.drawable.avatar10, false, 150));
		defaults.put("Avatar5", new Avatar("Avatar5", R.drawable.avatar5, false, 400));
		defaults.put("Avatar4", new Avatar("Avatar4", R.drawable.avatar4, false, 400));
		// Challenge avatars cost 0, and ShoppingItem.isUnlocked ignores their stored flag. For
		// example, Avatar16 counts as unlocked once matchesWon reaches 10.
		defaults.put("Avatar13", new Avatar("Avatar13", R.drawable.avatar13, false, Challenge.winGame));
		defaults.put("Avatar14", new Avatar("Avatar14", R.drawable.avatar14, false, Challenge.winMatch));
		defaults.put("Avatar15", new Avatar("Avatar15", R.drawable.avatar15, false, Challenge.playWithFriends));
		defaults.put("Avatar16", new Avatar("Avatar16", R.drawable.avatar16, false, Challenge.winTenMatches));
		defaults.put("Avatar17", new Avatar("Avatar17", R.drawable.avatar17, false, Challenge.winOnlineMatch));
		defaults.put("Avatar18", new Avatar("Avatar18", R.drawable.avatar18, false, Challenge.winTenOnlineMatches));
		defaults.put("Avatar19", new Avatar("Avatar19", R.drawable.avatar19, false, Challenge.kot));
		defaults.put("Avatar20", new Avatar("Avatar20", R.drawable.avatar20, false, Challenge.kotTen));
		defaults.put("Avatar21", new Avatar("Avatar21", R.drawable.avatar21, false, Challenge.kotOnline));
		defaults.put("Avatar22", new Avatar("Avatar22", R.drawable.avatar22, false, Challenge.kotOnlineTen));
		defaults.put("Avatar23", new Avatar("Avatar23", R.drawable.avatar23, false, Challenge.karim));
		defaults.put("Avatar24", new Avatar("Avatar24", R.drawable.avatar24, false, Challenge.hakemKotTen));
		return defaults;
	}

	/**
	 * Wipe out any saved state and start over.
	 */
	public static void clear() {
		// Only the stored string is removed. A map already built by getAvatars keeps its current
		// flags until the process restarts.
		LocalStore.put(kAvatarIdKey, (String) null);
	}

	private static HashMap<String, Avatar> getAvatars() {
		// Later calls return the same map, so an unlock through any method is seen by every
		// caller.
		if (avatars == null) {
			avatars = defaults();
			String avatarIds = LocalStore.getString(kAvatarIdKey);
			updateItems(avatars, avatarIds);
		}
		return avatars;
	}

	public static Avatar[] getAll() {
		// Uses the map's order, which is the order of the defaults.
		return getAvatars().values().toArray(new Avatar[getAvatars().size()]);
	}

	private static Avatar get(String avatarId) {
		return getAvatars().get(avatarId);
	}

	/**
	 * Mark the given avatar as unlocked.
	 */
	public static void unlock(String id) {
		Avatar avatar = get(id);
		// An unknown id is ignored, and nothing is written.
		if (avatar != null) {
			avatar.setUnlocked(true);
			save();
		}

	}

	/**
	 * Save the states of the avatars to local storage.
	 */
	public static void save() {
		// Writes every avatar's flag as isUnlocked reports it, so challenge avatars store their
		// progress-derived state.
		LocalStore.put(kAvatarIdKey, getUpdateString(getAvatars().values()));
	}

	/**
	 * Returns the first match in map order, or null if no avatar has that challenge. For example,
	 * hakemKot returns null, and noChallenge returns Avatar1.
	 */
	public static Avatar get(Challenge challenge) {
		for (Avatar avatar: getAvatars().values()) {
			if (avatar.getChallenge() == challenge) {
				return avatar;
			}
		}
		return null;
	}

	/*
	 * Private constructors.
	 */

	private Avatar(String id, int resourceId, boolean isUnlocked, int price) {
		super(id, resourceId, isUnlocked, price, Challenge.noChallenge);
	}

	private Avatar(String id, int resourceId, boolean isUnlocked, Challenge challenge) {
		super(id, resourceId, isUnlocked, 0, challenge);
	}
}
