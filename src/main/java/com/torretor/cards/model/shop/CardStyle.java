package com.torretor.cards.model.shop;

/**
 * Represents a style that can be applied to cards. The user can choose which card style to play with.
 */
public abstract class CardStyle extends ShoppingItem {
	
	/**
	 * Package-private, so only classes in this package can build styles.
	 */
	CardStyle(String id, int resourceId, boolean isUnlocked, int price, Challenge challenge) {
		super(id, resourceId, isUnlocked, price, challenge);
	}
}
