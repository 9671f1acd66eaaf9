/*
 * Player step carrying a Trump value, with shouldWait set to false; toString appends the trump.
 */
package com.torretor.cards.model.board;

import com.torretor.cards.model.card.Trump;

public class HokmAction extends PlayerBoardAction {

    public Trump hokm;

    public HokmAction(int player, Trump hokm) {
        super(player);
        this.hokm = hokm;
        shouldWait = false;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + hokm;
    }
}
