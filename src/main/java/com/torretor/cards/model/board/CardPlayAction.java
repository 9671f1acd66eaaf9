/*
 * Player step holding the card passed in, kept as the same reference; toString appends it.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Card;

public class CardPlayAction extends PlayerBoardAction {

    public Card card;

    public CardPlayAction(int player, Card card) {
        super(player);
        this.card = card;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + card;
    }
}
