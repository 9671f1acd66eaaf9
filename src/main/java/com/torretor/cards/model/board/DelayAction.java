/*
 * Step carrying only a delay amount and keeping shouldWait true.
 */
package com.torretor.cards.model.board;

public class DelayAction extends BoardAction {
    public int delay;

    public DelayAction(int delay) {
        this.delay = delay;
    }
}
