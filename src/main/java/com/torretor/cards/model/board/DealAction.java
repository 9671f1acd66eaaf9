/*
 * Deal step for toPlayer holding deck.copy() rather than the given deck; toString appends the
 * stored deck.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Deck;

public class DealAction extends PlayerBoardAction {
    public Deck deck;

    public DealAction(int toPlayer, Deck deck) {
        super(toPlayer);
        this.deck = deck.copy();
    }

    @Override
    public String toString() {
        return super.toString() + ", " + deck;
    }
}
