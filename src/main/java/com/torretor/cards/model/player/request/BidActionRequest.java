/*
 * Asks a player to bid, carrying min and max as given; Player.takeAction accepts it only for a new
 * id.
 */
package com.torretor.cards.model.player.request;

import com.torretor.cards.model.player.Player;

public class BidActionRequest extends PlayerActionRequest {
    public int minBid;
    public int maxBid;

    public BidActionRequest(long id, Player player, int min, int max) {
        super(id, player);
        this.minBid = min;
        this.maxBid = max;
    }
}
