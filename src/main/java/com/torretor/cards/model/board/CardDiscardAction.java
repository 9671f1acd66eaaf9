/*
 * Player step holding a new Deck built from the given deck's cards; toString appends that deck.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Deck;

public class CardDiscardAction extends PlayerBoardAction {

    public Deck deck;

    public CardDiscardAction(int player, Deck deck) {
        super(player);
        this.deck = new Deck(deck.cards);
    }

    @Override
    public String toString() {
        return super.toString() + ", " + deck;
    }
}
