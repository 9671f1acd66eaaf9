package com.torretor.cards.model.shop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for all the entities in the shop.
 */
public abstract class ShoppingItem {

	private String id;
	private int resourceId;
	private boolean isUnlocked;
	private int price;
	private Challenge challenge;

	ShoppingItem(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		this.id = id;
		this.resourceId = resourceId;
		this.isUnlocked = isUnlocked;
		this.price = price;
		this.challenge = challenge;
	}

	@Override
	public String toString() {
		// Uses the effective unlock state and the challenge ordinal, so the output changes when
		// challenge progress or enum order changes.
		return id + "," + resourceId + "," + (isUnlocked() ? "1" : "0") + "," + price + "," + challenge.ordinal();
	}

	public String getId() {
		return id;
	}

	public int getResourceId() {
		return resourceId;
	}

	/**
	 * For challenge items the stored flag is ignored: once progress reaches the limit the item
	 * counts as unlocked, and setUnlocked has no visible effect.
	 */
	public boolean isUnlocked() {
		if (challenge != null && challenge != Challenge.noChallenge) {
			return challenge.getProgress() >= challenge.getLimit();
		}
		return isUnlocked;
	}
	
	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}

	public int getPrice() {
		return price;
	}

	public Challenge getChallenge() {
		return challenge;
	}

	public boolean hasChallenge() {
		return challenge != Challenge.noChallenge;
	}

	/**
	 * Apply saved unlock states to the given items.
	 * @param items
	 *            The items to update, keyed by id.
	 * @param cardBackIds
	 *            of the form "ShoppingItemId1,1;ShoppingItemId2,0"
	 */
	static void updateItems(HashMap<String, ? extends ShoppingItem> items, String cardBackIds) {
		// Nothing stored leaves every item at its default state.
		if (cardBackIds == null) {
			return;
		}
		String[] updateCardBacks = cardBackIds.split(";");
		for (String updateCardBack : updateCardBacks) {
			String[] updateItems = updateCardBack.split(",");
			// Entries without a comma are skipped; unknown ids are ignored, so removed items do
			// not break loading.
			if (updateItems.length > 1) {
				ShoppingItem cardBack = items.get(updateItems[0]);
				if (cardBack != null) {
					cardBack.update(updateCardBack);
				}
			}
		}
	}

	/**
	 * Update the item with the id, and if it should be unlocked or not.
	 * @param unlockedCardString
	 *            "ShoppingItemId,1"
	 */
	private void update(String unlockedCardString) {
		String[] updateCardBack = unlockedCardString.split(",");
		if (updateCardBack.length <= 1) {
			return;
		}
		// Only "1" unlocks; any other number locks the item. A non-number flag throws
		// NumberFormatException.
		boolean unlocked = Integer.parseInt(updateCardBack[1]) == 1;
		setUnlocked(unlocked);
	}

	/**
	 * @return A string that can be used to
	 *         {@link ShoppingItem#updateItems(HashMap, String)} ,
	 *         "ShoppingItemId1,0"
	 */
	private String getUpdateString() {
		// Writes the effective state, so a completed challenge item is saved as "1".
		return getId() + "," + (isUnlocked() ? "1" : "0");
	}

	/**
	 * A string representing all the given items update strings, where the items
	 * are separated by a semicolon.
	 * @param items
	 *            The items to serialize.
	 * @return The combined update string, or null if items is null.
	 */
	static String getUpdateString(Collection<? extends ShoppingItem> items) {
		// An empty collection gives an empty string, not null.
		if (items == null) {
			return null;
		}
		StringBuilder updateString = new StringBuilder();
		for (Iterator<? extends ShoppingItem> iterator = items.iterator(); iterator.hasNext();) {
			ShoppingItem item = iterator.next();
			updateString.append(item.getUpdateString());
			if (iterator.hasNext()) {
				updateString.append(";");
			}
		}
		return updateString.toString();
	}

}
