/*
 * Player step carrying an integer bid amount, which toString appends; shouldWait stays true.
 */
package com.torretor.cards.model.board;

public class ShowBidAction extends PlayerBoardAction {
    public int amount;

    public ShowBidAction(int player, int amount) {
        super(player);
        this.amount = amount;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + amount;
    }
}
