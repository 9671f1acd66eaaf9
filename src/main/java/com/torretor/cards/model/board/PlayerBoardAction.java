package com.torretor.cards.model.board;

public class PlayerBoardAction extends BoardAction {

    /**
     * Index of the player the action belongs to
     */
    public int playerIndex;

    /**
     * Package-private so only board action subclasses are created with a player index.
     */
    PlayerBoardAction(int player) {
        playerIndex = player;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + playerIndex;
    }
}
