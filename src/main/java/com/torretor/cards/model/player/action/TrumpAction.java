/*
 * Carries the Trump a player picked in reply to a TrumpActionRequest, alongside that request.
 */
package com.torretor.cards.model.player.action;

import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.player.request.TrumpActionRequest;

public class TrumpAction extends PlayerAction {
    public Trump trump;
    public TrumpAction(TrumpActionRequest request, Trump trump) {
        super(request);
        this.trump = trump;
    }
}
