/*
 * Step with no data; its constructor sets shouldWait to false.
 */
package com.torretor.cards.model.board;

public class ShowMessageButton extends BoardAction {

    public ShowMessageButton() {
        shouldWait = false;
    }
}
