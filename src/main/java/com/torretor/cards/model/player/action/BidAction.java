/*
 * Carries the bid amount chosen in reply to a BidActionRequest, unchecked against its limits.
 */
package com.torretor.cards.model.player.action;

import com.torretor.cards.model.player.request.BidActionRequest;

public class BidAction extends PlayerAction {
    public int amount;

    public BidAction(BidActionRequest request, int amount) {
        super(request);
        this.amount = amount;
    }
}
