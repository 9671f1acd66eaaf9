/*
 * Wraps the trump choice as two characters, "A" followed by the trump's text; parsing reads only
 * the second character, so the first is never checked.
 */
package com.torretor.cards.model.game.events;

import com.torretor.cards.model.card.Trump;
import com.torretor.cards.model.player.action.TrumpAction;

public class TrumpEvent extends GameEvent {
    public Trump trump;

    public static boolean canParse(String str) {
        return str.length() >= 2;
    }

    public TrumpEvent(String str) {
        eventString = str.substring(0, 2);
        trump = new Trump(eventString.charAt(1));
    }

    public TrumpEvent(TrumpAction trumpAction) {
        eventString = "A" + trumpAction.trump.toString();
        trump = trumpAction.trump;
    }
}
