/*
 * Wraps one played card as its two-character text, built either from a PlayAction or cut from the
 * front of a longer move string; canParse checks only that two characters remain.
 */
package com.torretor.cards.model.game.events;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.player.action.PlayAction;

public class PlayEvent extends GameEvent {
    public Card card;

    public static boolean canParse(String str) {
        return str.length() >= 2;
    }

    public PlayEvent(String str) {
        eventString = str.substring(0, 2);
        card = new Card(eventString);
    }

    public PlayEvent(PlayAction playAction) {
        eventString = playAction.card.toString();
        card = playAction.card;
    }
}
