/*
 * Receives one action; Player.notifyAction clears the pending request before calling it.
 */
package com.torretor.cards.model.player.action;

public interface PlayerActionListener {
    void onAction(PlayerAction action);
}
