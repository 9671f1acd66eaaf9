/*
 * Step with no data; its constructor turns shouldWait off.
 */
package com.torretor.cards.model.board;

public class ShowHistoryButton extends BoardAction {

    public ShowHistoryButton() {
        shouldWait = false;
    }
}
