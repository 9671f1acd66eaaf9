/*
 * Step with no data, known only by its class; shouldWait stays true.
 */
package com.torretor.cards.model.board;

public class HideBidCardsAction extends BoardAction {
}
