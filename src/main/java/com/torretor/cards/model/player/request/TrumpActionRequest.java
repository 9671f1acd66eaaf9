/*
 * Asks a player to choose trump; it adds no fields to the base request.
 */
package com.torretor.cards.model.player.request;

import com.torretor.cards.model.player.Player;

public class TrumpActionRequest extends PlayerActionRequest {
    public TrumpActionRequest(long id, Player player) {
        super(id, player);
    }
}
