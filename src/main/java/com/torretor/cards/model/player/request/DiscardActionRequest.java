/*
 * Asks a player to discard, carrying the number of cards exactly as the caller passed it.
 */
package com.torretor.cards.model.player.request;

import com.torretor.cards.model.player.Player;

public class DiscardActionRequest extends PlayerActionRequest {
    public int numberOfCards;

    public DiscardActionRequest(long id, Player player, int numberOfCards) {
        super(id, player);
        this.numberOfCards = numberOfCards;
    }
}
