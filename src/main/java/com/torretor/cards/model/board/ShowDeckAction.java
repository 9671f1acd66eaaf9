/*
 * Step not tied to a player that keeps the given deck reference without copying; toString appends
 * it.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Deck;

public class ShowDeckAction extends BoardAction {
    public Deck deck;

    public ShowDeckAction(Deck deck) {
        this.deck = deck;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + deck;
    }
}
