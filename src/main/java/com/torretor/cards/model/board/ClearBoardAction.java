/*
 * Player step storing the result of deck.copy() instead of the caller's deck; toString appends the
 * stored deck.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Deck;

public class ClearBoardAction extends PlayerBoardAction {

    public Deck deck;

    public ClearBoardAction(int player, Deck deck) {
        super(player);
        this.deck = deck.copy();
    }

    @Override
    public String toString() {
        return super.toString() + ", " + deck;
    }
}
