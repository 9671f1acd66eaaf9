/*
 * Step with no data that sets shouldWait to false in its constructor.
 */
package com.torretor.cards.model.board;

public class HideButtons extends BoardAction {

    public HideButtons() {
        shouldWait = false;
    }
}
