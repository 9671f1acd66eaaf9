package com.torretor.cards.model.game.events;

import java.io.Serializable;

/**
 * Event that can be handled by the Game class to process a game move and update the Game's state
 * (Trump is chosen, a card is played, etc.).
 */
public abstract class GameEvent implements Serializable {
    /**
     * Encoded form of the event as it appears in the game move string, two characters per card or
     * marker.
     */
    public String eventString;
}
