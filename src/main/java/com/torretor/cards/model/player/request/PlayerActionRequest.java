package com.torretor.cards.model.player.request;

import com.torretor.cards.model.player.Player;

/**
 * A request for one action from a player. The id grows with the game's events, so a newer request
 * has a greater id. The responsible player is the one who answers it (GameActivity sets it).
 */
public abstract class PlayerActionRequest {
    public long id;
    public Player player;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public Player responsiblePlayer;

    public PlayerActionRequest(long id, Player player) {
        this.id = id;
        this.player = player;
    }
}
