/*
 * Asks a player to play a card; it adds no fields to the base request.
 */
package com.torretor.cards.model.player.request;

import com.torretor.cards.model.player.Player;

public class PlayActionRequest extends PlayerActionRequest {
    public PlayActionRequest(long id, Player player) {
        super(id, player);
    }
}
