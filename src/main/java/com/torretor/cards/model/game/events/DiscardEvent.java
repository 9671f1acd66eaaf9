/*
 * Encodes a discarded deck as "_", then a letter giving the card count ('A' for none), then the
 * deck's own text. Parsing uses the count letter to work out how much of the string belongs to
 * this event, so text for later events is left alone. Example: six cards, letter 'G', take 6 * 2 +
 * 2 = 14 characters.
 */
package com.torretor.cards.model.game.events;

import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.player.action.DiscardAction;

public class DiscardEvent extends GameEvent {
    public Deck deck;

    public static boolean canParse(String str) {
        return str.length() >= 2 && str.charAt(0) == '_';
    }

    public DiscardEvent(String str) {
        int len = (str.charAt(1) - 65)*2+2; // two characters per card plus the two-character header
        eventString = str.substring(0, len);
        String deckStr = str.substring(2, len);
        deck = new Deck(deckStr);
    }

    public DiscardEvent(DiscardAction discard) {
        eventString = "_" + (char)(discard.deck.size()+65) + discard.deck.toString();
        deck = discard.deck.copy();
    }
}
