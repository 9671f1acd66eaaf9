package com.torretor.cards.model.shop;

/**
 * Represents a generic setting item offered through the shopping interface.
 */
public class SettingItem extends ShoppingItem {

	/**
	 * Package-private, so only classes in this package can build setting items.
	 */
	SettingItem(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		super(id, resourceId, isUnlocked, price, challenge);
	}

}
