/*
 * Targets toPlayer and stores deck.copy() rather than the caller's deck; toString appends the
 * stored deck.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Deck;

public class ClearFloorAction extends PlayerBoardAction {

    public Deck deck;

    public ClearFloorAction(int toPlayer, Deck deck) {
        super(toPlayer);
        this.deck = deck.copy();
    }

    @Override
    public String toString() {
        return super.toString() + ", " + deck;
    }
}
