/*
 * Player step with no data that sets shouldWait to false.
 */
package com.torretor.cards.model.board;

public class HapticAction extends PlayerBoardAction {
    public HapticAction(int player) {
        super(player);
        shouldWait = false;
    }
}
