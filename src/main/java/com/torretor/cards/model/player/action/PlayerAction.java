/*
 * Base action that links a player's reply back to the request it answers.
 */
package com.torretor.cards.model.player.action;

import com.torretor.cards.model.player.request.PlayerActionRequest;

public class PlayerAction {
    public PlayerActionRequest request;
    public PlayerAction(PlayerActionRequest request) {
        this.request = request;
    }
}
