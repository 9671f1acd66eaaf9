/*
 * Converts a bid to and from a two-character event string: "**" stands for 95, and any other
 * amount is "*" plus a letter counting 5-point steps above 95 from 'A'. Example: 110 gives (110 -
 * 95) / 5 + 65 = 68, which is 'D', and "*D" parses back to 3 * 5 + 95 = 110.
 */
package com.torretor.cards.model.game.events;

import com.torretor.cards.model.player.action.BidAction;

public class BidEvent extends GameEvent {
    public int amount = 0;
    public BidEvent(BidAction bidAction) {
        super();
        if (bidAction.amount == 95) {
            eventString = "**";
        } else {
            eventString = "*" + (char)((bidAction.amount-95)/5+65);
        }
        amount = bidAction.amount;
    }

    public BidEvent(String str) {
        super();
        eventString = str.substring(0, 2);
        int c = eventString.charAt(1);
        if (c == '*') {
            amount = 95;
        } else {
            c = c - 65;
            amount = c * 5 + 95;
        }
    }

    public static boolean canParse(String str) {
        return str.length() >= 2 && str.charAt(0) == '*';
    }
}
