/*
 * Carries the Deck a player chose to discard in reply to a DiscardActionRequest.
 */
package com.torretor.cards.model.player.action;

import com.torretor.cards.model.card.Deck;
import com.torretor.cards.model.player.request.DiscardActionRequest;

public class DiscardAction extends PlayerAction {
    public Deck deck;
    public DiscardAction(DiscardActionRequest request, Deck deck) {
        super(request);
        this.deck = deck;
    }
}
