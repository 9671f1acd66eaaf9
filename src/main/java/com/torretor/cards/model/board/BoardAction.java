/*
 * Base board step; shouldWait starts true and toString gives the class's simple name.
 */
package com.torretor.cards.model.board;

public abstract class BoardAction {

    public int actionCode;
    public boolean shouldWait = true;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
