/*
 * Carries the single Card a player chose to play in reply to a PlayActionRequest.
 */
package com.torretor.cards.model.player.action;

import com.torretor.cards.model.card.Card;
import com.torretor.cards.model.player.request.PlayActionRequest;

public class PlayAction extends PlayerAction {
    public Card card;
    public PlayAction(PlayActionRequest request, Card card) {
        super(request);
        this.card = card;
    }
}
